/*
 * Sets a new 4-digit password from an on-screen keypad. The user enters it once, then again to
 * confirm. A single counter, passwdIndex, drives both rounds. Values 0 to 3 fill inputPasswd and
 * values 4 to 7 fill reInputPasswd, while the same four dot images show progress for whichever
 * round is active. If both entries match, the password and the PASSWD_ON flag are committed to the
 * "brisatec_diary" preferences and the screen closes. A mismatch shakes the dots and restarts only
 * the confirmation round. The cancel button and the back key both end in cancelPasswd.
 */
package com.brisatec.simplediary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sets a new 4-digit password by entering it twice. A match is saved under "brisatec_diary"; cancel
 * stores isPassword 42 instead.
 */
public class PasswdActivity extends Activity {
    StringBuffer inputPasswd;       // 패스워드 판에서 입력받은 문자를 합치는 StringBuffer
    StringBuffer reInputPasswd;     // 패스워드 재입력시 입력받은 문자를 합치는 StringBuffer
    String firstInputPasswd;        // 첫번째 입력받은 패스워드를 저장하는 변수
    String secondInputPasswd;       // 재입력받은 패스워드를 저장하는 변수
    LinearLayout llPasswdImg;       // Passwd의 LinearLayout (이 레이아웃 자체를 흔들기 위해서)
    ImageView imgvPasswd1, imgvPasswd2, imgvPasswd3, imgvPasswd4;       // 각각의 패스워드 이미지뷰
    TextView txvTitle;           // 비밀번호화면의 타이틀 텍스트 뷰
    Button btnNumber0, btnNumber1, btnNumber2, btnNumber3, btnNumber4, btnNumber5, btnNumber6, btnNumber7, btnNumber8, btnNumber9, btnCancel, btnBack;

    /**
     * Spans both rounds, so it runs from 0 to 8. In the second round the dot slot and buffer
     * position are passwdIndex % 4, so an index of 6 means slot 2 is next.
     */
    int passwdIndex = 0;        // 비밀번호를 입력하면 1씩 증가, 백스페이스를 누르면 1씩 감소
    /**
     * Set by checkPasswd on each digit press. It stays 0 until the first digit, so backspace does
     * nothing on a fresh screen.
     */
    int isInputMode = 0;        // 30 : 비밀번호 처음 입력하는 중, 31: 비밀번호 두번째 입력하는 중

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared MainActivity flag whenever this screen leaves the foreground, whether
        // it finished or was only covered.
        MainActivity.isPasswdSceen = false;
        Log.i("sinwhod", "passwd onPause");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwd);

        inputPasswd = new StringBuffer();
        reInputPasswd = new StringBuffer();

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

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First round: passwdIndex - 1 is both the last buffer position and the last
                // filled dot. For example, index 3 deletes char 2, empties the third dot and
                // leaves index 2.
                if(isInputMode == Define.FIRST_PASSWD_INPUT && passwdIndex > 0){           // 비밀번호 입력중일 때
                    inputPasswd.deleteCharAt(passwdIndex - 1);
                    passwdRemoveMark(passwdIndex - 1);
                    --passwdIndex;
                    Log.i("sinwhod", "inputPasswd length = " + inputPasswd.length());
                }
                else if(isInputMode == Define.SECOND_PASSWD_INPUT && passwdIndex > 4){      // 비밀번호 재입력 중일 때
                    reInputPasswd.deleteCharAt((passwdIndex % 4 )- 1);
                    passwdRemoveMark((passwdIndex % 4) - 1);
                    --passwdIndex;
                    Log.i("sinwhod", "re inputPasswd length = " + reInputPasswd.length());
                }
            }
        });

        // Each digit button passes its own character to checkPasswd. All counting and round
        // switching happen there.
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

        // Cancel abandons setup entirely; neither partial entry is kept.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPasswd();
            }
        });
    }
    /**
     * Fills the dot for slot 0 to 3. Any other index falls through the switch and changes nothing.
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
     * Empties the dot for slot 0 to 3. Used by backspace with the same slot arithmetic as
     * passwdAddMark.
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
     * Routes a digit by passwdIndex. Example: pressing 1,2,3,4 moves the index 0→4 and stores
     * "1234" as the first entry; pressing 1,2,3,4 again moves it 4→8 and triggers the comparison.
     * At index 8 neither branch runs, so presses after a match are ignored.
     */
    public void checkPasswd(String number){
        if(passwdIndex < 4){
            // Re-asserted on every digit, so backspace works from the first press.
            isInputMode = Define.FIRST_PASSWD_INPUT;
            passwdAddMark(passwdIndex);
            inputPasswd.append(number);
            ++passwdIndex;
            // The fourth digit freezes the first entry and switches to the confirmation round. It
            // then blanks all four dots so they can be reused for the second entry.
            if(passwdIndex == 4){
                firstInputPasswd = inputPasswd.toString();
                isInputMode = Define.SECOND_PASSWD_INPUT;
                Log.i("sinwhod", "첫번째 패스워드 입력 완료");
                txvTitle.setText(getString(R.string.passwd_reinput));
                imgvPasswd1.setImageResource(R.drawable.passwd);
                imgvPasswd2.setImageResource(R.drawable.passwd);
                imgvPasswd3.setImageResource(R.drawable.passwd);
                imgvPasswd4.setImageResource(R.drawable.passwd);
            }
            Log.i("sinwhod", "inputPasswd length = " + inputPasswd.length());
        }
        else if(passwdIndex >= 4 && passwdIndex < 8){
            isInputMode = Define.SECOND_PASSWD_INPUT;
            passwdAddMark(passwdIndex % 4);
            reInputPasswd.append(number);
            ++passwdIndex;
            // Reaching 8 means four confirmation digits are in, so the two strings can be
            // compared.
            if(passwdIndex == 8){
                secondInputPasswd = reInputPasswd.toString();
                Log.i("sinwhod", "두번째 패스워드 입력 완료");
                if(firstInputPasswd.equals(secondInputPasswd)){
                    Log.i("sinwhod", "비밀번호 같음");
                    // The password string is committed before the flag is set to PASSWD_ON. Each
                    // commit writes synchronously before the next step.
                    SharedPreferences prefs = getSharedPreferences("brisatec_diary", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("password", firstInputPasswd);   // 4자리 비밀번호를 String으로 저장하기로함.
                    edit.commit();
                    edit.putInt("isPassword", Define.PASSWD_ON);
                    edit.commit();
                    // This path sets no result Intent, unlike cancelPasswd, so the caller receives
                    // no "result" extra on success.
                    finish();
                }
                else {
                    // On mismatch passwdIndex drops back to 4, not 0. firstInputPasswd is kept and
                    // only reInputPasswd is cleared, so the user retypes just the confirmation.
                    Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wrong_passwd);
                    llPasswdImg.startAnimation(myAnim);
                    Log.i("sinwhod", "비밀번호 다름");
                    passwdIndex = 4;
                    reInputPasswd.delete(0, reInputPasswd.length());
                    imgvPasswd1.setImageResource(R.drawable.passwd);
                    imgvPasswd2.setImageResource(R.drawable.passwd);
                    imgvPasswd3.setImageResource(R.drawable.passwd);
                    imgvPasswd4.setImageResource(R.drawable.passwd);
                }
            }
        }

    }
    /**
     * The back key is treated as cancel. super is not called because cancelPasswd finishes the
     * activity itself.
     */
    @Override
    public void onBackPressed() {
        cancelPasswd();
    }

    /**
     * Commits PASSWD_OFF to the "isPassword" preference and returns it under the "result" extra
     * with RESULT_OK, then closes. The caller therefore gets RESULT_OK even though setup was
     * abandoned.
     */
    public void cancelPasswd(){
        SharedPreferences prefs = getSharedPreferences("brisatec_diary", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("isPassword", Define.PASSWD_OFF);
        edit.commit();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", Define.PASSWD_OFF);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
