/*
 * Locks the app behind the stored 4-digit password, reusing the setup keypad layout with its
 * cancel button hidden. Digits collect in inputPasswd, and at four they are compared with the
 * "password" preference. A match clears MainActivity.isPasswdSceen and closes the screen, while a
 * miss shakes the dots and starts over. If the device has fingerprint hardware and enrolled
 * fingerprints, and the "isFingerPassword" preference is FINGER_PASSWD_ON, a non-cancelable
 * fingerprint dialog is also shown. It reports back through success() and fail(). The back key
 * closes the whole task rather than revealing the screen underneath.
 */
package com.brisatec.simplediary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

/**
 * Implements SecretAuthorize so the fingerprint dialog can unlock this screen through the same
 * path as a correct keypad entry.
 */
public class PasswdConfirmActivity extends Activity implements FingerprintAuthenticationDialogFragment.SecretAuthorize {
    StringBuffer inputPasswd;       // 패스워드 판에서 입력받은 문자를 합치는 StringBuffer
    String completePasswd;          // 비밀번호를 4자리 모두 입력했을때의 비밀번호
    LinearLayout llPasswdImg;       // Passwd의 LinearLayout (이 레이아웃 자체를 흔들기 위해서)
    ImageView imgvPasswd1, imgvPasswd2, imgvPasswd3, imgvPasswd4;       // 각각의 패스워드 이미지뷰
    TextView txvTitle;           // 비밀번호화면의 타이틀 텍스트 뷰
    Button btnNumber0, btnNumber1, btnNumber2, btnNumber3, btnNumber4, btnNumber5, btnNumber6, btnNumber7, btnNumber8, btnNumber9, btnCancel, btnBack;
    /**
     * Read once in onCreate. The default "0" is one character long, so with no stored password no
     * 4-digit entry can ever match it.
     */
    String passwd;                  // Shared Preference BRISATEC_DIARY에서 가져온 비밀번호

    int passwdIndex = 0;        // 비밀번호를 입력하면 1씩 증가, 백스페이스를 누르면 1씩 감소
    /**
     * Receives this activity as its callback before it is shown, so success() and fail() land
     * here.
     */
    private FingerprintAuthenticationDialogFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwd);

        inputPasswd = new StringBuffer();

        llPasswdImg = findViewById(R.id.ll_passwd_img);
        imgvPasswd1 = findViewById(R.id.imgv_passwd1);
        imgvPasswd2 = findViewById(R.id.imgv_passwd2);
        imgvPasswd3 = findViewById(R.id.imgv_passwd3);
        imgvPasswd4 = findViewById(R.id.imgv_passwd4);
        btnNumber0 = findViewById(R.id.btn_number0);
        btnNumber1 = findViewById(R.id.btn_number1);
        btnNumber2 = findViewById(R.id.btn_number2);
        btnNumber3 = findViewById(R.id.btn_number3);
        btnNumber4 = findViewById(R.id.btn_number4);
        btnNumber5 = findViewById(R.id.btn_number5);
        btnNumber6 = findViewById(R.id.btn_number6);
        btnNumber7 = findViewById(R.id.btn_number7);
        btnNumber8 = findViewById(R.id.btn_number8);
        btnNumber9 = findViewById(R.id.btn_number9);
        btnCancel = findViewById(R.id.btn_pass_cancel);
        btnBack = findViewById(R.id.btn_pass_back);
        txvTitle = findViewById(R.id.txv_passwd_title);

        // 비밀번호 화면에서는 취소버튼을 꺼버린다.
        btnCancel.setVisibility(View.INVISIBLE);
        SharedPreferences prefs = getSharedPreferences("brisatec_diary", Context.MODE_PRIVATE);
        passwd = prefs.getString("password", "0");

        // 메인 화면을 보기 위한 비밀번호 화면에서만 지문 인증을 시작한다.
        mFragment = new FingerprintAuthenticationDialogFragment();
        mFragment.setCallback(this);

        // 지문인식 관련작업
        FingerprintManager fgManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        Log.i("sinwhod", "지문 지원 여부 = " + (fgManager != null && fgManager.isHardwareDetected()));
        // device support fingerprint hardware ?
        if(fgManager == null || !fgManager.isHardwareDetected()) {
            Log.i("sinwhod", "지문인식 기능 지원하지 않음");
        }
        // has enrolled fingerprints ?
        else if(!fgManager.hasEnrolledFingerprints()) {
            Log.i("sinwhod", "지문 기능 꺼 놓음");
        }
        else{
            if(prefs.getInt("isFingerPassword", Define.FINGER_PASSWD_OFF) == Define.FINGER_PASSWD_ON){
                // Made non-cancelable so tapping outside the dialog cannot dismiss it and leave
                // the app apparently unlocked.
                mFragment.setCancelable(false);
                mFragment.show(getFragmentManager(), "my_fragment");
            }
            Log.i("sinwhod", "지문 인증을 위한 준비 완료");
        }
        // ~ 끝 지문인식 관련작업
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last digit. passwdIndex - 1 is both the buffer position and the dot
                // slot. For example, index 2 deletes char 1 and empties the second dot.
                if(passwdIndex > 0){           // 비밀번호 입력중일 때
                    inputPasswd.deleteCharAt(passwdIndex - 1);
                    passwdRemoveMark(passwdIndex - 1);
                    --passwdIndex;
                    Log.i("sinwhod", "inputPasswd length = " + inputPasswd.length());
                }
            }
        });

        // Each digit button passes its character to checkPasswd, which does all the counting and
        // comparison.
        btnNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("0");
            }
        });

        btnNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("1");
            }
        });

        btnNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("2");
            }
        });

        btnNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("3");
            }
        });

        btnNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("4");
            }
        });

        btnNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("5");
            }
        });

        btnNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("6");
            }
        });

        btnNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("7");
            }
        });

        btnNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("8");
            }
        });

        btnNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswd("9");
            }
        });
    }
    /**
     * Fills the dot for slot 0 to 3; any other index is ignored.
     */
    public void passwdAddMark(int idx){
        switch(idx) {
            case 0 :
                imgvPasswd1.setImageResource(R.drawable.passwd_maked);
                break;
            case 1 :
                imgvPasswd2.setImageResource(R.drawable.passwd_maked);
                break;
            case 2 :
                imgvPasswd3.setImageResource(R.drawable.passwd_maked);
                break;
            case 3 :
                imgvPasswd4.setImageResource(R.drawable.passwd_maked);
                break;
        }
    }
    /**
     * Empties the dot for slot 0 to 3; backspace passes passwdIndex - 1.
     */
    public void passwdRemoveMark(int idx){
        switch(idx) {
            case 0 :
                imgvPasswd1.setImageResource(R.drawable.passwd);
                break;
            case 1 :
                imgvPasswd2.setImageResource(R.drawable.passwd);
                break;
            case 2 :
                imgvPasswd3.setImageResource(R.drawable.passwd);
                break;
            case 3 :
                imgvPasswd4.setImageResource(R.drawable.passwd);
                break;
        }
    }
    /**
     * Example: with "1234" stored, pressing 1,2,3,4 moves passwdIndex 0→4 and unlocks. Pressing
     * 1,2,3,5 instead shakes the dots and resets to 0. After a match passwdIndex stays at 4, so
     * further presses are ignored.
     */
    public void checkPasswd(String number){
        if(passwdIndex < 4){
            passwdAddMark(passwdIndex);
            inputPasswd.append(number);
            ++passwdIndex;
            if(passwdIndex == 4){
                completePasswd = inputPasswd.toString();
                Log.i("sinwhod", "패스워드 입력 완료");
                if(completePasswd.equals(passwd)){
                    Log.i("sinwhod", "비밀번호 일치");
                    // Cleared before finish so MainActivity knows the lock was passed.
                    MainActivity.isPasswdSceen = false;
                    finish();
                }
                else {
                    Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wrong_passwd);
                    llPasswdImg.startAnimation(myAnim);
                    // On a miss the buffer, the counter and all four dots are reset together, so
                    // the next attempt starts from an empty entry.
                    inputPasswd.delete(0, inputPasswd.length());
                    Log.i("sinwhod", "비밀번호 다름");
                    passwdIndex = 0;
                    imgvPasswd1.setImageResource(R.drawable.passwd);
                    imgvPasswd2.setImageResource(R.drawable.passwd);
                    imgvPasswd3.setImageResource(R.drawable.passwd);
                    imgvPasswd4.setImageResource(R.drawable.passwd);
                }
            }
            Log.i("sinwhod", "inputPasswd length = " + inputPasswd.length());
        }
    }
    @Override
    public void onBackPressed() {
        // super finishes this activity. finishAffinity then closes the rest of the task, so
        // backing out never exposes the diary behind the lock.
        super.onBackPressed();
        ActivityCompat.finishAffinity(PasswdConfirmActivity.this);
    }

    @Override
    public void success() {
        // Same unlock path as a correct keypad entry.
        MainActivity.isPasswdSceen = false;
        Log.i("sinwhod", "인증 성공");
        finish();
    }

    @Override
    public void fail() {
        // Only logs. The lock stays up and the keypad state is unchanged.
        Log.i("sinwhod", "인증 실패");
    }
}
