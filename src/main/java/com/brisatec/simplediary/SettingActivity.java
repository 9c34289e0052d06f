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

    boolean isFingerPrint = false;

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen re-arms the password check, so the next onResume (returning from
        // background) shows PasswdConfirmActivity when the lock is on.
        MainActivity.isPasswdSceen = true;
        Log.i("sinwhod", "SettingActivity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("sinwhod", "SettingActivity onResume");

        SharedPreferences pref = getSharedPreferences("brisatec_diary", 0);
        int isPassword = pref.getInt("isPassword", 0);
        // Only code 41 counts as the lock being on; the default 0 means a missing key never
        // prompts.
        if (isPassword == 41 && MainActivity.isPasswdSceen) {
            MainActivity.password = pref.getString("password", "0");
            startActivity(new Intent(getApplicationContext(), PasswdConfirmActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Cleared here so the first onResume right after creation does not ask for the password
        // again.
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

        // init runs before any listener is attached, so its setChecked calls restore the widgets
        // without rewriting preferences or launching PasswdActivity.
        init();

        rgDateFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences pref = getSharedPreferences("brisatec_diary", 0);
                SharedPreferences.Editor editor = pref.edit();

                // Codes 91, 92 and 93 match the three radio buttons; init reads the same codes,
                // with 91 as default.
                if(checkedId == R.id.rb_date_format1) {
                    editor.putInt("dateFormat", 91);
                    editor.commit();
                } else if(checkedId == R.id.rb_date_format2) {
                    editor.putInt("dateFormat", 92);
                    editor.commit();
                } else if(checkedId == R.id.rb_date_format3) {
                    editor.putInt("dateFormat", 93);
                    editor.commit();
                }
            }
        });

        swWeekendColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Log.i("sinwhod", "Switch ColorDay ON");
                    saveSharedPreferences(20, "saveColorDay");
                    MainActivity.isMonSatColorFlag = true;

                } else {
                    Log.i("sinwhod", "Switch ColorDay OFF");
                    saveSharedPreferences(21, "saveColorDay");
                    MainActivity.isMonSatColorFlag = false;
                }

                // Result 10 marks a weekend-colour change. Only the last setResult before
                // finishing reaches the caller, so a later theme pick replaces 10 with 7.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", 10);
                setResult(RESULT_OK, returnIntent);
            }
        });

        swPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Log.i("sinwhod", "Switch passwd ON");
                    Intent intent = new Intent(getApplicationContext(), PasswdActivity.class);
                    // Request code 40 is matched in onActivityResult. The switch stays checked
                    // until that result arrives, and a result of 42 unchecks it.
                    startActivityForResult(intent, 40);

                    overridePendingTransition(R.anim.anim_slide_out_left, R.anim.anim_slide_in_right);

                } else {
                    SharedPreferences pref = getSharedPreferences("brisatec_diary", 0);
                    SharedPreferences.Editor editor = pref.edit();

                    // 42 is the "off" code; init and onResume treat 41 as on.
                    editor.putInt("isPassword", 42);
                    editor.commit();
                    Log.i("sinwhod", "Switch passwd OFF");

                    // Turning the password off also turns the fingerprint switch off. That
                    // listener stores 47 only when isFingerPrint is true.
                    swFingerPasswd.setChecked(false);
                }
            }
        });

        swFingerPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isFingerPrint is set only by init when the hardware is present and a fingerprint
                // is enrolled. Otherwise toggling stores nothing.
                if(!isFingerPrint)
                    return;

                SharedPreferences pref = getSharedPreferences("brisatec_diary", 0);
                // A missing key defaults to 42 (off), so fingerprint cannot be enabled before a
                // password exists.
                int isPassword = pref.getInt("isPassword", 42);

                if(isChecked) {
                    // setChecked(false) re-enters this listener with isChecked false, which stores
                    // 47.
                    if(isPassword == 42) { //지문 인식 설정은 계정암호 설정이 되면 활성화된다. 아니면 아래와 같이 처리하자.
                        Log.i("sinwhod", "지문 인식을 위해 비밀번호 설정 해야 됨");
                        Toast.makeText(getApplicationContext(), getString(R.string.setting_finger_noti), Toast.LENGTH_SHORT).show();
                        swFingerPasswd.setChecked(false);
                    } else {
                        SharedPreferences.Editor editor = pref.edit();
                        // 46 is fingerprint on, 47 is off.
                        editor.putInt("isFingerPassword", 46);
                        editor.commit();
                    }
                } else {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("isFingerPassword", 47);
                    editor.commit();
                }
            }
        });

        btn_theme1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset every button first so only the chosen theme shows the checked drawable.
                themeAllUnchecked();
                btn_theme1.setBackgroundResource(R.drawable.theme1checked);

                // Theme codes 11 to 15 map to theme1 to theme5; init falls back to 13.
                saveSharedPreferences(11, "saveTheme");
                changeCurrentPage(11);
                alertChangedTheme();
            }
        });
        btn_theme2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme2.setBackgroundResource(R.drawable.theme2checked);

                saveSharedPreferences(12, "saveTheme");
                changeCurrentPage(12);
                alertChangedTheme();
            }
        });
        btn_theme3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme3.setBackgroundResource(R.drawable.theme3checked);

                saveSharedPreferences(13, "saveTheme");
                changeCurrentPage(13);
                alertChangedTheme();
            }
        });
        btn_theme4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme4.setBackgroundResource(R.drawable.theme4checked);

                saveSharedPreferences(14, "saveTheme");
                changeCurrentPage(14);
                alertChangedTheme();
            }
        });
        btn_theme5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme5.setBackgroundResource(R.drawable.theme5checked);

                saveSharedPreferences(15, "saveTheme");
                changeCurrentPage(15);
                alertChangedTheme();
            }
        });

        imgbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Restores every widget from the stored codes. Must run before the listeners are attached in
     * onCreate.
     */
    public void init() {
        SharedPreferences pref = getSharedPreferences("brisatec_diary", 0);

        int saveColorDay = pref.getInt("saveColorDay", 0);
        if(saveColorDay == 20) {
            swWeekendColor.setChecked(true);
        } else {
            swWeekendColor.setChecked(false);
        }

        int dateFormat = pref.getInt("dateFormat", 91);
        // An unrecognised code leaves no radio button checked.
        if(dateFormat == 91) {
            rbDateFormat1.setChecked(true);
        } else if(dateFormat == 92) {
            rbDateFormat2.setChecked(true);
        } else if(dateFormat == 93) {
            rbDateFormat3.setChecked(true);
        }

        int isPassword = pref.getInt("isPassword", 42);
        Log.i("sinwhod", "비밀번호 = " + isPassword);
        if(isPassword == 41) {
            swPasswd.setChecked(true);
        }

        int finger = pref.getInt("isFingerPassword", 47);
        // The stored fingerprint state is shown even on devices without fingerprint support; the
        // switch is only enabled in the last branch below.
        if(finger == 46)
            swFingerPasswd.setChecked(true);

        // 하드웨어 지원하고, 지문 등록 되었는지 체크하자.
        FingerprintManager fingerManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // The switch is enabled only when the hardware is detected and at least one fingerprint is
        // enrolled.
        if(fingerManager == null || !fingerManager.isHardwareDetected()) {
            Log.i("sinwhod", "지문인식 기능 지원하지 않음");
        } else if(!fingerManager.hasEnrolledFingerprints()) {
            Log.i("sinwhod", "지문 기능 꺼 놓음");
        } else {
            swFingerPasswd.setEnabled(true);
            isFingerPrint = true;
        }

        int saveTheme = pref.getInt("saveTheme", 13);
        switch(saveTheme) {
            case 11:
                toolbar.setBackgroundResource(R.color.theme1);
                btn_theme1.setBackgroundResource(R.drawable.theme1checked);
                break;
            case 12:
                toolbar.setBackgroundResource(R.color.theme2);
                btn_theme2.setBackgroundResource(R.drawable.theme2checked);
                break;
            case 13:
                toolbar.setBackgroundResource(R.color.theme3);
                btn_theme3.setBackgroundResource(R.drawable.theme3checked);
                break;
            case 14:
                toolbar.setBackgroundResource(R.color.theme4);
                btn_theme4.setBackgroundResource(R.drawable.theme4checked);
                break;
            case 15:
                toolbar.setBackgroundResource(R.color.theme5);
                btn_theme5.setBackgroundResource(R.drawable.theme5checked);
                break;
            // An unknown code highlights theme3 but leaves the toolbar colour unchanged.
            default:
                btn_theme3.setBackgroundResource(R.drawable.theme3checked);
                break;
        }
    }

    /**
     * Recolours only the toolbar. Codes outside 11 to 15 change nothing.
     */
    public void changeCurrentPage(int appTheme) { // appTheme 에 따라 화면 변경하자.
        switch(appTheme) {
            case 11:
                toolbar.setBackgroundResource(R.color.theme1);
                break;
            case 12:
                toolbar.setBackgroundResource(R.color.theme2);
                break;
            case 13:
                toolbar.setBackgroundResource(R.color.theme3);
                break;
            case 14:
                toolbar.setBackgroundResource(R.color.theme4);
                break;
            case 15:
                toolbar.setBackgroundResource(R.color.theme5);
                break;
            default:
                break;
        }
    }

    /**
     * Result 7 tells the caller the theme changed.
     */
    public void alertChangedTheme() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", 7);
        setResult(RESULT_OK, returnIntent);
    }

    public void themeAllUnchecked() {
        btn_theme1.setBackgroundResource(R.drawable.theme1);
        btn_theme2.setBackgroundResource(R.drawable.theme2);
        btn_theme3.setBackgroundResource(R.drawable.theme3);
        btn_theme4.setBackgroundResource(R.drawable.theme4);
        btn_theme5.setBackgroundResource(R.drawable.theme5);
    }

    /**
     * commit writes synchronously, so the value is stored before this returns.
     */
    public void saveSharedPreferences(int data, String name) {
        SharedPreferences pref = getSharedPreferences("brisatec_diary", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(name, data);
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 40) { //passwd
            if(resultCode == Activity.RESULT_OK) {
                int result = intent.getIntExtra("result", 0);

                // 42 means no password was set. Unchecking the switch fires its listener, which
                // stores 42 and clears the fingerprint switch.
                if(result == 42) {
                    swPasswd.setChecked(false);
                    MainActivity.isPassword = false;
                } else if(result == 40){
                    MainActivity.isPassword = true;
                }
            }
        }
    }
}
