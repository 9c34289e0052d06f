/*
 * Lets the user change the diary's lock, fingerprint unlock, weekend colouring, date format and
 * colour theme. It reads the current values from shared preferences into the controls and writes
 * each change back at once with commit. onCreate binds the views and calls init to show the stored
 * values, and only then attaches listeners, so the first setChecked calls write nothing. Turning
 * the password on goes through PasswdActivity and comes back in onActivityResult, and fingerprint
 * can be turned on only while a password is stored as on. It also sets static flags on
 * MainActivity that control the password confirmation screen and weekend colouring.
 */
package com.brisatec.simplediary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

/**
 * Settings screen. Each choice is stored as an int code in the "brisatec_diary" preferences, and
 * theme and weekend-colour changes are reported back to the caller through setResult.
 */
public class SettingActivity extends Activity {

    ImageButton imgbBack;
    Switch swPasswd, swWeekendColor, swFingerPasswd;
    RadioGroup rgDateFormat;
    RadioButton rbDateFormat1, rbDateFormat2, rbDateFormat3;
    Button btn_theme1, btn_theme2, btn_theme3, btn_theme4, btn_theme5;
    Toolbar toolbar;

    /**
     * Set by init only when the device has fingerprint hardware and at least one enrolled
     * fingerprint; while it is false, the fingerprint switch listener returns before touching
     * preferences.
     */
    boolean isFingerPrint = false;

    @Override
    protected void onStop() {
        super.onStop();
        // Arms the lock check, so the next onResume after this screen stops asks for the password
        // again if it is on.
        MainActivity.isPasswdSceen = true;
        Log.i("sinwhod", "SettingActivity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("sinwhod", "SettingActivity onResume");

        SharedPreferences pref = getSharedPreferences("brisatec_diary", MODE_PRIVATE);
        int isPassword = pref.getInt("isPassword", 0);
        // Both conditions must hold: the password is stored as PASSWD_ON and the static flag is
        // armed. onCreate clears the flag, so the first resume after opening does not prompt, but
        // a resume after onStop does.
        if (isPassword == Define.PASSWD_ON && MainActivity.isPasswdSceen) {
            // Loaded into the static field before PasswdConfirmActivity starts; "0" is used when
            // no password string is stored.
            MainActivity.password = pref.getString("password", "0");
            startActivity(new Intent(getApplicationContext(), PasswdConfirmActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Cleared so that the onResume which follows creation skips the password confirmation.
        MainActivity.isPasswdSceen = false;

        imgbBack = findViewById(R.id.imgbtn_left);
        swPasswd = findViewById(R.id.sw_passwd);
        swWeekendColor = findViewById(R.id.sw_weekend_color);
        swFingerPasswd = findViewById(R.id.sw_finger);
        btn_theme1 = findViewById(R.id.btn_theme1);
        btn_theme2 = findViewById(R.id.btn_theme2);
        btn_theme3 = findViewById(R.id.btn_theme3);
        btn_theme4 = findViewById(R.id.btn_theme4);
        btn_theme5 = findViewById(R.id.btn_theme5);
        rgDateFormat = findViewById(R.id.rg_date_format);
        rbDateFormat1 = findViewById(R.id.rb_date_format1);
        rbDateFormat2 = findViewById(R.id.rb_date_format2);
        rbDateFormat3 = findViewById(R.id.rb_date_format3);
        toolbar = findViewById(R.id.toolbar);

        // Runs before any listener is attached, so the setChecked calls inside it only update the
        // controls; they do not rewrite preferences or set a result.
        init();

        rgDateFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences pref = getSharedPreferences("brisatec_diary", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                // Each radio id maps to one stored code; an id that matches none of them writes
                // nothing.
                if(checkedId == R.id.rb_date_format1) {
                    editor.putInt("dateFormat", Define.DATE_FORMAT1);
                    editor.commit();
                } else if(checkedId == R.id.rb_date_format2) {
                    editor.putInt("dateFormat", Define.DATE_FORMAT2);
                    editor.commit();
                } else if(checkedId == R.id.rb_date_format3) {
                    editor.putInt("dateFormat", Define.DATE_FORMAT3);
                    editor.commit();
                }
            }
        });

        swWeekendColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Log.i("sinwhod", "Switch ColorDay ON");
                    saveSharedPreferences(Define.COLOR_DAY, "saveColorDay");
                    MainActivity.isMonSatColorFlag = true;

                } else {
                    Log.i("sinwhod", "Switch ColorDay OFF");
                    saveSharedPreferences(Define.NO_COLOR_DAY, "saveColorDay");
                    MainActivity.isMonSatColorFlag = false;
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", Define.SETTING_COLORDAY_CHANGED);
                // setResult replaces any earlier result, so only the last change made on this
                // screen reaches the caller; toggling this switch and then picking a theme returns
                // SETTING_THEME_CHANGED.
                setResult(RESULT_OK, returnIntent);
            }
        });

        swPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Log.i("sinwhod", "Switch passwd ON");
                    // The stored flag is not written here; the switch stays checked until
                    // onActivityResult reports the outcome.
                    Intent intent = new Intent(getApplicationContext(), PasswdActivity.class);
                    startActivityForResult(intent, Define.PASSWD);

                    overridePendingTransition(R.anim.anim_slide_out_left, R.anim.anim_slide_in_right);

                } else {
                    SharedPreferences pref = getSharedPreferences("brisatec_diary", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putInt("isPassword", Define.PASSWD_OFF);
                    editor.commit();
                    Log.i("sinwhod", "Switch passwd OFF");

                    // Unchecking fingerprint fires its listener, which stores FINGER_PASSWD_OFF
                    // when fingerprint is usable; otherwise that listener returns early and the
                    // stored fingerprint value stays as it was.
                    swFingerPasswd.setChecked(false);
                }
            }
        });

        swFingerPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips every preference write when the device cannot do fingerprint unlock.
                if(!isFingerPrint)
                    return;

                SharedPreferences pref = getSharedPreferences("brisatec_diary", MODE_PRIVATE);
                // Reads the current lock state, so that fingerprint can only be turned on on top
                // of a password.
                int isPassword = pref.getInt("isPassword", Define.PASSWD_OFF);

                if(isChecked) {
                    if(isPassword == Define.PASSWD_OFF) { //지문 인식 설정은 계정암호 설정이 되면 활성화된다. 아니면 아래와 같이 처리하자.
                        Log.i("sinwhod", "지문 인식을 위해 비밀번호 설정 해야 됨");
                        Toast.makeText(getApplicationContext(), getString(R.string.setting_finger_noti), Toast.LENGTH_SHORT).show();
                        // Setting it back to false re-enters this listener with isChecked false,
                        // which stores FINGER_PASSWD_OFF.
                        swFingerPasswd.setChecked(false);
                    } else {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("isFingerPassword", Define.FINGER_PASSWD_ON);
                        editor.commit();
                    }
                } else {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("isFingerPassword", Define.FINGER_PASSWD_OFF);
                    editor.commit();
                }
            }
        });

        btn_theme1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All five highlights are cleared first; doing it after setting this button's
                // background would remove the new selection.
                themeAllUnchecked();
                btn_theme1.setBackgroundResource(R.drawable.theme1checked);

                // Stores the theme, recolours this screen's toolbar at once, then sets the result
                // so the caller knows to restyle; the other four theme buttons follow the same
                // steps with their own code.
                saveSharedPreferences(Define.THEME1, "saveTheme");
                changeCurrentPage(Define.THEME1);
                alertChangedTheme();
            }
        });
        btn_theme2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme2.setBackgroundResource(R.drawable.theme2checked);

                saveSharedPreferences(Define.THEME2, "saveTheme");
                changeCurrentPage(Define.THEME2);
                alertChangedTheme();
            }
        });
        btn_theme3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme3.setBackgroundResource(R.drawable.theme3checked);

                saveSharedPreferences(Define.THEME3, "saveTheme");
                changeCurrentPage(Define.THEME3);
                alertChangedTheme();
            }
        });
        btn_theme4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme4.setBackgroundResource(R.drawable.theme4checked);

                saveSharedPreferences(Define.THEME4, "saveTheme");
                changeCurrentPage(Define.THEME4);
                alertChangedTheme();
            }
        });
        btn_theme5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme5.setBackgroundResource(R.drawable.theme5checked);

                saveSharedPreferences(Define.THEME5, "saveTheme");
                changeCurrentPage(Define.THEME5);
                alertChangedTheme();
            }
        });

        imgbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The transition override right after finish sets the reverse slide used while
                // this screen closes.
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Same closing path as the toolbar back button, so both exits use the reverse slide.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    public void init() {
        SharedPreferences pref = getSharedPreferences("brisatec_diary", MODE_PRIVATE);

        // Any stored value other than COLOR_DAY, including the default 0 when nothing is stored,
        // shows the switch off.
        int saveColorDay = pref.getInt("saveColorDay", 0);
        if(saveColorDay == Define.COLOR_DAY) {
            swWeekendColor.setChecked(true);
        } else {
            swWeekendColor.setChecked(false);
        }

        int dateFormat = pref.getInt("dateFormat", Define.DATE_FORMAT1);
        // A stored code that matches none of the three leaves every radio button unchecked.
        if(dateFormat == Define.DATE_FORMAT1) {
            rbDateFormat1.setChecked(true);
        } else if(dateFormat == Define.DATE_FORMAT2) {
            rbDateFormat2.setChecked(true);
        } else if(dateFormat == Define.DATE_FORMAT3) {
            rbDateFormat3.setChecked(true);
        }

        int isPassword = pref.getInt("isPassword", Define.PASSWD_OFF);
        Log.i("sinwhod", "비밀번호 = " + isPassword);
        // Only the on case is applied; otherwise the switch keeps whatever state the layout gives
        // it.
        if(isPassword == Define.PASSWD_ON) {
            swPasswd.setChecked(true);
        }

        int finger = pref.getInt("isFingerPassword", Define.FINGER_PASSWD_OFF);
        // The switch can be checked here even if fingerprint turns out to be unavailable below,
        // because the hardware check runs afterwards.
        if(finger == Define.FINGER_PASSWD_ON)
            swFingerPasswd.setChecked(true);

        // 하드웨어 지원하고, 지문 등록 되었는지 체크하자.
        FingerprintManager fingerManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // A null service is treated like missing hardware. The switch is enabled and the listener
        // gate opened only when hardware exists and a fingerprint is enrolled.
        if(fingerManager == null || !fingerManager.isHardwareDetected()) {
            Log.i("sinwhod", "지문인식 기능 지원하지 않음");
        } else if(!fingerManager.hasEnrolledFingerprints()) {
            Log.i("sinwhod", "지문 기능 꺼 놓음");
        } else {
            swFingerPasswd.setEnabled(true);
            isFingerPrint = true;
        }

        int saveTheme = pref.getInt("saveTheme", Define.DEFAULT_THEME);
        // Each known theme sets both the toolbar colour and the highlighted button.
        switch(saveTheme) {
            case Define.THEME1:
                toolbar.setBackgroundResource(R.color.theme1);
                btn_theme1.setBackgroundResource(R.drawable.theme1checked);
                break;
            case Define.THEME2:
                toolbar.setBackgroundResource(R.color.theme2);
                btn_theme2.setBackgroundResource(R.drawable.theme2checked);
                break;
            case Define.THEME3:
                toolbar.setBackgroundResource(R.color.theme3);
                btn_theme3.setBackgroundResource(R.drawable.theme3checked);
                break;
            case Define.THEME4:
                toolbar.setBackgroundResource(R.color.theme4);
                btn_theme4.setBackgroundResource(R.drawable.theme4checked);
                break;
            case Define.THEME5:
                toolbar.setBackgroundResource(R.color.theme5);
                btn_theme5.setBackgroundResource(R.drawable.theme5checked);
                break;
            // For an unknown code the third button is highlighted, but the toolbar colour is left
            // as the layout defines it.
            default:
                btn_theme3.setBackgroundResource(R.drawable.theme3checked);
                break;
        }
    }

    /**
     * Recolours only the toolbar, since the click listeners handle the button highlight; an
     * unknown code changes nothing.
     */
    public void changeCurrentPage(int appTheme) { // appTheme 에 따라 화면 변경하자.
        switch(appTheme) {
            case Define.THEME1:
                toolbar.setBackgroundResource(R.color.theme1);
                break;
            case Define.THEME2:
                toolbar.setBackgroundResource(R.color.theme2);
                break;
            case Define.THEME3:
                toolbar.setBackgroundResource(R.color.theme3);
                break;
            case Define.THEME4:
                toolbar.setBackgroundResource(R.color.theme4);
                break;
            case Define.THEME5:
                toolbar.setBackgroundResource(R.color.theme5);
                break;
            default:
                break;
        }
    }

    /**
     * Called after every theme click, so picking the theme that is already active still reports a
     * change.
     */
    public void alertChangedTheme() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", Define.SETTING_THEME_CHANGED);
        setResult(RESULT_OK, returnIntent);
    }

    /**
     * Resets every theme button to its unselected drawable; callers then mark exactly one as
     * checked.
     */
    public void themeAllUnchecked() {
        btn_theme1.setBackgroundResource(R.drawable.theme1);
        btn_theme2.setBackgroundResource(R.drawable.theme2);
        btn_theme3.setBackgroundResource(R.drawable.theme3);
        btn_theme4.setBackgroundResource(R.drawable.theme4);
        btn_theme5.setBackgroundResource(R.drawable.theme5);
    }

    /**
     * Writes one int under the given key with commit, which saves synchronously before returning;
     * the value comes before the key in the arguments.
     */
    public void saveSharedPreferences(int data, String name) {
        SharedPreferences pref = getSharedPreferences("brisatec_diary", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(name, data);
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only password requests are handled, and only when PasswdActivity returned RESULT_OK; any
        // other result code leaves the switch checked.
        if(requestCode == Define.PASSWD) { //passwd
            if(resultCode == Activity.RESULT_OK) {
                int result = intent.getIntExtra("result", 0);

                // Unchecking the switch here fires its listener, which stores PASSWD_OFF and
                // unchecks the fingerprint switch; a result equal to Define.PASSWD marks the lock
                // as active in MainActivity.
                if(result == Define.PASSWD_OFF) {
                    swPasswd.setChecked(false);
                    MainActivity.isPassword = false;
                } else if(result == Define.PASSWD){
                    MainActivity.isPassword = true;
                }
            }
        }
    }
}
