/*
 * Shows a full-screen splash tinted with the saved theme colour and animates the two intro texts.
 * A background thread opens MainActivity after 1.3 seconds and then finishes this activity, so
 * pressing back does not return to the splash.
 */
package com.brisatec.simplediary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IntroActivity extends Activity implements Runnable{

    TextView intro1;
    TextView intro2;
    RelativeLayout rlIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title and fullscreen flags are set before super.onCreate and setContentView, since
        // window features cannot be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        intro1 = findViewById(R.id.txv_intro1);
        intro2 = findViewById(R.id.txv_intro2);
        rlIntro = findViewById(R.id.rl_intro);

        SharedPreferences pref = getSharedPreferences("brisatec_diary", MODE_PRIVATE);
        int saveTheme = pref.getInt("saveTheme", Define.DEFAULT_THEME);

        // A saved value that matches no case leaves the layout's own background.
        switch(saveTheme) {
            case Define.THEME1:
                rlIntro.setBackgroundResource(R.color.theme1);
                break;
            case Define.THEME2:
                rlIntro.setBackgroundResource(R.color.theme2);
                break;
            case Define.THEME3:
                rlIntro.setBackgroundResource(R.color.theme3);
                break;
            case Define.THEME4:
                rlIntro.setBackgroundResource(R.color.theme4);
                break;
            case Define.THEME5:
                rlIntro.setBackgroundResource(R.color.theme5);
                break;
        }

        // The wait runs on its own thread so the animations below start without blocking the UI
        // thread.
        Thread t = new Thread(this);
        t.start();

        Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro1);
        intro1.startAnimation(anim1);

        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro2);
        intro2.startAnimation(anim2);

    }


    @Override
    public void run() {
        try{
            // An interruption is swallowed, so it only shortens the wait.
            Thread.sleep(1300);

        }catch(Exception e) {}

        // Back on the splash has finished it already, so the calendar is not opened after all.
        if(isFinishing()) return;
        // Starts the calendar from the worker thread with this activity as context, then finishes
        // the splash.
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

}
