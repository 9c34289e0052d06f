/*
 * Shows a month calendar grid for a diary, where each day cell can be marked as checked and can
 * hold a memo, both stored in the SQLite table brisatecDiary as 50 rows per month keyed by a
 * yyyyMM date. The grid list holds 7 weekday headers, then blank cells up to the first weekday,
 * then the day numbers. dbCheck loads or creates the shown month's rows into readData and
 * readMemo, whose indices equal grid positions. Arrow buttons and horizontal swipes rebuild the
 * list for another month through monthState, and taps select a cell that the memo dialog or the
 * check buttons then change. Check and uncheck actions wait in checkFlag until GridAdapter.getView
 * redraws the selected cell and writes them to the database.
 */
package com.brisatec.simplediary;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    static final int dragArea = 50;
    /**
     * Full display size in pixels, filled by getDisplaySize; the touch handler uses realWidth to
     * tell left-half from right-half presses.
     */
    static int realWidth;
    static int realHeight;

    Toolbar toolbar;
    private TextView txvDateDisplay;
    private GridView gridView;
    private GridAdapter gridAdapter;
    private ArrayList<String> dayList;
    private Calendar mCal;
    NavigationView navigationView;
    private AdView mAdView;
    private FrameLayout adContainerView;

    SimpleDateFormat curYearFormat;
    SimpleDateFormat curMonthFormat;
    SimpleDateFormat curDayFormat;
    Date date;
    String currentDate;
    static int listAddBackButton_flag;
    static int addRefresh_flag;

    /**
     * Filled in onResume from preferences when a password is enabled, before the confirm screen is
     * started.
     */
    static String password = "";
    static boolean isPassword;
    static boolean isMonSatColorFlag;
    /**
     * Set true on every pause, so the next onResume shows the password screen again if a password
     * is enabled.
     */
    static boolean isPasswdSceen = true;


    LinearLayout customGridViewItemLinear;
    TextView customGridViewItem;
    ImageButton btnCancle;
    ImageButton btnComplete;
    LinearLayout llMemoUnderline;
    View existMemo;
    TextView txvMemoPreview;

    /**
     * db is opened once in onCreate and used by every query and update in this class, including
     * the ones GridAdapter.getView runs while drawing cells.
     */
    MySQLiteOpenHelper helper;
    SQLiteDatabase db;
    Cursor cursor;

    String listDb = "brisatecDiary";

    MemoDialog memoDialog;




    /**
     * Taken from the launching intent's "_id" extra; it reads as 0 when the extra is missing.
     */
    static int inputIndex;
    ImageButton iBtnLeftMonth;
    ImageButton iBtnRightMonth;
    ImageButton iBtnDiaryAdd;
    ImageButton iBtnDiaryList;
    /**
     * Month offset used as currentMonth - monthState, so 1 is the current month, 0 the next one
     * and 2 the previous one. The today highlight in getView is drawn only while it is 1.
     */
    int monthState = 1;

    String inputTitle;
    String inputStartDay;
    String inputStartDayMonth;
    String inputLastDay;
    String inputLastDayMonth;

    /**
     * Grid position of the selected cell. 0 is the Sunday header, which can never be selected, so
     * 0 also means nothing is selected.
     */
    int checkPosition = 0;
    /**
     * Pending action for the selected cell. getView applies CHECK_COMPLETE or CHECK_DELETE to it
     * on the next redraw and then resets this to CHECK_IDLE.
     */
    int checkFlag = 0;

    final int CHECK_IDLE = 0;
    final int CHECK_DELETE = 1;
    final int CHECK_COMPLETE =2;

    /**
     * Grid index of day 1 and the number of days in the shown month; dbCheck reads both when it
     * creates a new month's rows.
     */
    int firstDayPosition = 0;
    int daysOfMonth = 0;

    /**
     * Per grid position: readData holds the row's flag (1 means checked), readMemo holds the memo
     * text or null, and cannotWriteMemo marks header and blank cells. The 50 slots match the 50
     * rows each month gets.
     */
    int[] readData = new int[50];
    String[] readMemo = new String[50];
    boolean[] cannotWriteMemo = new boolean[50];
    /**
     * Set to 1 by dbCheck when the shown month already has rows. dbCheck resets it to 0, together
     * with readDataIndex, before it returns.
     */
    int dbDateisExist = 0;
    int firstRead = 0;
    int readDataIndex = 0;
    /**
     * _id of the last row of the shown month that dbCheck read. Grid position p is mapped to row
     * _id currentDbIndex - 49 + p, which treats the month's 50 rows as having consecutive ids.
     */
    int currentDbIndex = 0;
    /**
     * Count of checked days in the shown month: dbCheck recounts it and getView raises it when a
     * new cell is checked.
     */
    int checkedSum = 0;
    /**
     * x and y where the current touch began. tX is compared against later moves to detect a
     * horizontal swipe.
     */
    float tX;
    float tY;
    int touchLeft;
    int touchRight;
    /**
     * Set to 1 once a swipe has changed the month, so one gesture flips only one month; ACTION_UP
     * clears it.
     */
    int touchXFlag = 0;

    @Override
    protected void onPause() {
        super.onPause();
        isPasswdSceen = true;
        Log.i("sinwhod","Main onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("sinwhod","Main onResume");

        // The stored isPassword value shadows the static boolean of the same name and is compared
        // against Define.PASSWD_ON. A missing key reads as 0.
        SharedPreferences pref = getSharedPreferences("brisatec_diary",MODE_PRIVATE);
        int isPassword = pref.getInt("isPassword",0);
        if(isPassword == Define.PASSWD_ON && isPasswdSceen){
            password = pref.getString("password","0");
            Log.i("sinwhod","비밀번호 설정됨");
            Intent intent = new Intent(getApplicationContext(), PasswdConfirmActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("sinwhod","Main onCreate");
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);

        // Asks for storage permissions right away if either one is missing; the result is only
        // logged.
        checkPermission();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        txvDateDisplay = findViewById(R.id.txv_date_display);
        gridView = findViewById(R.id.gridview);
        iBtnLeftMonth = findViewById(R.id.imgbtn_left);
        iBtnRightMonth = findViewById(R.id.imgbtn_right);
        iBtnDiaryAdd = findViewById(R.id.imgbtn_add);
        iBtnDiaryList = findViewById(R.id.imgbtn_list);
        btnCancle = findViewById(R.id.btn_cancle);
        btnComplete = findViewById(R.id.btn_complete_day);
        txvMemoPreview = findViewById(R.id.txv_memo_preview);
        txvMemoPreview.setMovementMethod(new ScrollingMovementMethod());
        // One dialog instance is reused for every memo edit; addDiary attaches its result listener
        // before each show.
        memoDialog = new MemoDialog(this, MainActivity.this);
        memoDialog.setCanceledOnTouchOutside(false);// 다이얼로그 밖에 touch시 dismiss하지 않도록 설정



        for(int i = 0; i < 50; i++){
            readData[i] = 0;
            cannotWriteMemo[i] = false;
        }

        //배너광고
        if(isRemoveAd() == false) {
            //배너광고
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // The banner is added to the container only when ads are not removed, and loadBanner
            // needs mAdView set up first.
            adContainerView = findViewById(R.id.ad_view_container);

            // Create an AdView and set the ad unit ID on it.
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adContainerView.addView(mAdView);
            loadBanner();
        }

        // Both settings must run after the toolbar, navigation view and add button have been
        // found, since setMainThemeSetting styles those views.
        setMainThemeSetting();
        setColorDay();


        //주,월 Font Type 먼저 적용
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/louis_george_cafe.ttf");
        txvDateDisplay.setTypeface(type);



        Intent intent = getIntent();
        // Extras from the launching intent; missing string extras read as null.
        inputTitle = intent.getStringExtra("title");
        inputStartDay = intent.getStringExtra("startday");
        inputLastDay = intent.getStringExtra("lastday");
        inputIndex = intent.getIntExtra("_id",0);

        long currentTimeMillis = System.currentTimeMillis();
        date = new Date(currentTimeMillis);
        curYearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        curMonthFormat = new SimpleDateFormat("MM", Locale.getDefault());
        curDayFormat = new SimpleDateFormat("dd", Locale.getDefault());
        // The header shows year and month as, for example, "2024.03", and currentDate joins the
        // same parts into the yyyyMM key "202403" that the database rows carry.
        txvDateDisplay.setText(curYearFormat.format(date) + "." + curMonthFormat.format(date));

        currentDate = curYearFormat.format(date)+curMonthFormat.format(date);
        Log.i("sinwhod", "currentDate1 = " + currentDate);



        Log.i("sinwhod","Main onCreate3");
        getDisplaySize();

        // If opening the database throws SQLiteException, the trace is printed and db stays null.
        helper = new MySQLiteOpenHelper(this,"brisatecDiary.db",null,1);
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


        // 요일 붙이기 sun mon tue wed thu fri sat
        dayList = new ArrayList<>();
        dayList.add(getString(R.string.gdv_sun));
        dayList.add(getString(R.string.gdv_mon));
        dayList.add(getString(R.string.gdv_tue));
        dayList.add(getString(R.string.gdv_wen));
        dayList.add(getString(R.string.gdv_thu));
        dayList.add(getString(R.string.gdv_fri));
        dayList.add(getString(R.string.gdv_sat));


        mCal = Calendar.getInstance();
        // Calendar months are 0-based, so the 1-based "MM" value is reduced by 1; for March 2024
        // this sets 2024, index 2, day 1.
        mCal.set(Integer.parseInt(curYearFormat.format(date)),Integer.parseInt(curMonthFormat.format(date))-1,1);
        // 이번달 1일 무슨요일인지 판단
        int day_num = mCal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so day_num - 1 blanks are added. A month starting
        // on Sunday gets none and day 1 lands at position 7.
        for (int i = 1; i < day_num; i++) {
            dayList.add("");
        }

        // firstDayPosition is the grid index of day 1: the 7 headers plus the blank cells. It must be set
        // before dbCheck, which numbers the days from it.
        firstDayPosition = dayList.size();
        daysOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        dbCheck();

        // 이번달 1일과 빈공간의 날짜를 더해줌
        setCalendarDate(mCal.get(Calendar.MONTH) + 1);

        // The adapter keeps a reference to dayList itself, so the month methods can clear and
        // refill the list and then only need to notify the adapter.
        gridAdapter = new GridAdapter(getApplicationContext(), dayList);
        gridView.setAdapter(gridAdapter);

        Log.i("sinwhod","Main onCreate4");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // dayList = 1~31은 숫자
                // 특정 날짜만 작용할 수 있게 숫자가 아닌 것들은 deactive
                if (!Pattern.matches("^[0-9]+$",dayList.get(position))) { // 특정 날짜에만 작용하게 하는 것
                        return;
                    }

                checkPosition = position;
                Log.i("sinwhod","checkPosition = "+checkPosition);
                // Selecting another cell drops any pending check or uncheck, so it is not applied
                // to the newly chosen cell.
                if(checkFlag!=CHECK_IDLE){
                    checkFlag = CHECK_IDLE;
                }
                // Shows the selected day's memo, or clears the preview, and redraws so the
                // selection border moves to the new cell.
                if(readMemo[checkPosition] != null){
                    txvMemoPreview.setText(readMemo[checkPosition]);
                    gridAdapter.notifyDataSetChanged();
                }else {
                    txvMemoPreview.setText("");
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getView sets cannotWriteMemo true for header and blank cells, so those cells
                // open no memo dialog and leave the selection as it was.
                if(cannotWriteMemo[position] == true){
                    return false;
                }
                checkPosition = position;
                Log.i("sinwhod","Longclick checkPosition = "+checkPosition);
                // addDiary only registers the dialog listener, and that listener reads
                // checkPosition when a button is pressed. The dialog is then preloaded with this
                // cell's memo and flag.
                addDiary();
                memoDialog.setMemo(readMemo[checkPosition]);
                memoDialog.setFav(readData[checkPosition]);
                memoDialog.show();




                return false;
            }
        });


        //기록된 일기를 보는 View
        iBtnDiaryList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ViewActivity.class);
                startActivityForResult(intent, Define.VIEW_LIST);
                overridePendingTransition(R.anim.anim_slide_out_left, R.anim.anim_slide_in_right);
            }
        });

        iBtnDiaryAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkPosition is 0 when no day is selected, including right after a month
                // change, so the user is asked to pick a date first.
                if(checkPosition == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_select_date), Toast.LENGTH_SHORT).show();
                }else{
                    addDiary();
                    memoDialog.setMemo(readMemo[checkPosition]);
                    memoDialog.setFav(readData[checkPosition]);
                    memoDialog.show();
                }
            }
        });

        iBtnLeftMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveLeftMonth();
            }
        });

        iBtnRightMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveRightMonth();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only queues the uncheck; getView writes flag 0 for the selected cell when the
                // grid redraws.
                checkFlag = CHECK_DELETE;
                gridAdapter.notifyDataSetChanged();

            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only queues the check; getView writes flag 1 for the selected cell when the grid
                // redraws.
                checkFlag = CHECK_COMPLETE;
                gridAdapter.notifyDataSetChanged();
            }
        });
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float touchX = event.getX();
                float touchY = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tX = touchX;
                        // Records which half of the screen the press started in, split at half the
                        // real display width.
                        if(touchX < realWidth/2){
                            Log.i("brisatec","Left CLICK");
                            tY = touchY;
                            touchLeft = 1;
                        }else{
                            Log.i("brisatec","Right CLICK");
                            tY = touchY;
                            touchRight = 1;
                        }
                        Log.i("brisatec","ACTION DOWN");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX();

                        // A move more than 200 px left of the press point shows the next month,
                        // and more than 200 px right shows the previous one. For example, a press
                        // at x=600 that moves to x=390 passes 600-200=400 > 390 and goes forward
                        // one month.
                        if(touchXFlag == 0 && tX-200 > moveX){
                            Log.i("sinwhod","Flip Touch1");
                            touchXFlag = 1;
                            tX = 0;
                            moveRightMonth();

                        }else if(touchXFlag == 0 && tX+200 < moveX){
                            Log.i("sinwhod","Flip Touch2");
                            touchXFlag = 1;
                            tX = 0;
                            moveLeftMonth();

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchLeft = touchRight = 0;
                        touchXFlag = 0;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the grid still gets its normal
                // click and long-click handling.
                return false;
            }
        });

    }

    public void setColorDay(){
        SharedPreferences prefs;
        prefs = getSharedPreferences("brisatec_diary",MODE_PRIVATE);
        // Reads the saved day-color setting into the static flag; when it equals Define.COLOR_DAY,
        // getView colors the position 0 and position 6 headers.
        int saveColorDay = prefs.getInt("saveColorDay",0);

        if(saveColorDay == Define.COLOR_DAY){
            isMonSatColorFlag = true;
        }else{
            isMonSatColorFlag =false;
        }

    }


    public void setMainThemeSetting(){
        SharedPreferences prefs;
        prefs = getSharedPreferences("brisatec_diary",MODE_PRIVATE);
        // Applies one of five color sets to the toolbar, the drawer header and the add button. A
        // stored value that matches no case leaves the views as the layout drew them.
        int saveTheme = prefs.getInt("saveTheme",Define.DEFAULT_THEME);
        Log.i("sinwhod","Main onCreate2");
        LinearLayout headerViewLinear = navigationView.getHeaderView(0).findViewById(R.id.ll_nav_header);
        Log.i("sinwhod","Main onCreate21");
        switch (saveTheme) {
            case Define.THEME1:
                toolbar.setBackgroundResource(R.color.theme1);
                headerViewLinear.setBackgroundResource(R.color.theme1);
                iBtnDiaryAdd.setBackgroundResource(R.drawable.button_add_theme1);
                iBtnDiaryAdd.setImageResource(R.drawable.plus1);
                break;
            case Define.THEME2:
                toolbar.setBackgroundResource(R.color.theme2);
                headerViewLinear.setBackgroundResource(R.color.theme2);
                iBtnDiaryAdd.setBackgroundResource(R.drawable.button_add_theme2);
                iBtnDiaryAdd.setImageResource(R.drawable.plus6);
                break;
            case Define.THEME3:
                toolbar.setBackgroundResource(R.color.theme3);
                headerViewLinear.setBackgroundResource(R.color.theme3);
                iBtnDiaryAdd.setBackgroundResource(R.drawable.button_add_theme3);
                iBtnDiaryAdd.setImageResource(R.drawable.plus3);
                break;
            case Define.THEME4:
                toolbar.setBackgroundResource(R.color.theme4);
                headerViewLinear.setBackgroundResource(R.color.theme4);
                iBtnDiaryAdd.setBackgroundResource(R.drawable.button_add_theme4);
                iBtnDiaryAdd.setImageResource(R.drawable.plus4);
                break;
            case Define.THEME5:
                toolbar.setBackgroundResource(R.color.theme5);
                headerViewLinear.setBackgroundResource(R.color.theme5);
                iBtnDiaryAdd.setBackgroundResource(R.drawable.button_add_theme5);
                iBtnDiaryAdd.setImageResource(R.drawable.plus5);
                break;

        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 4 comes from the diary list, 6 from settings, and 8 from both backup
        // screens. Results 5 and 9 reload the month from the database, and an OK result from
        // settings also reapplies the theme. A missing result extra reads as 0 and matches no case.
        switch (requestCode) {
            case Define.VIEW_LIST:
                if (resultCode == RESULT_OK && data.getIntExtra("result", 0) == Define.DATA_CHANGED) {
                    Log.i("sinwhod","메인으로 데이터 변화있음");
                    dbCheck();
                    gridAdapter.notifyDataSetChanged();
                    gridView.setAdapter(gridAdapter);
                }
                break;
            case Define.SETTING:
                // Settings reports only its last change, 7 or 10, so both are applied.
                if(resultCode == RESULT_OK){
                    Log.i("sinwhod","brisatec");
                    setMainThemeSetting();
                    dbCheck();
                    gridAdapter.notifyDataSetChanged();
                    gridView.setAdapter(gridAdapter);
                }
                break;
            case Define.BACKUP:     //불러오기, 내보내기 등 백업 액티비티 결과값을 받기위함
                if(resultCode == RESULT_OK){
                    //불러오기를 통해 데이터에 변화가 생겼을 때 처리
                    if(data.getIntExtra("result",0) == Define.BACKUP_CHANGED){
                        Log.i("sinwhod","brisatec");
                        dbCheck();
                        gridAdapter.notifyDataSetChanged();
                        gridView.setAdapter(gridAdapter);
                    }
                }
                break;
        }

    }



    public void addDiary(){



        // Replaces any listener from an earlier call, so only the latest listener receives the
        // dialog result.
        memoDialog.setDialogListener(new MyDialogListener() {
            @Override
            public void onPositiveClicked(String memoText, int flag) {
                Log.i("sinwhod","onPositiveClicked = "+memoText);

                // The old memo is kept so the confirm dialog can put it back; readMemo is updated
                // before the null check.
                String tmpMemo = readMemo[checkPosition];
                readMemo[checkPosition] = memoText;

                // A null memo means the memo is being deleted. readMemo already holds null at this
                // point. The "no" button and a cancelled dialog restore the previous text, and the
                // "yes" button clears memo and flag in the database.
                if(memoText == null){   //메모를 삭제할 경우

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle(getString(R.string.file_delete_title)); // Let's add the title
                    alertDialog.setMessage(getString(R.string.file_delete_message));
                    alertDialog.setNegativeButton(getString(R.string.file_delete_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i("sinwhod","yes");
                                    // Clears the flag and the memo of the selected day's row. With
                                    // currentDbIndex 150 and checkPosition 10, the targeted _id is
                                    // 10+150-49 = 111, and the date must also match the shown
                                    // month.
                                    String tmp = "UPDATE brisatecDiary SET flag = 0 WHERE _id = "+String.valueOf(checkPosition+currentDbIndex-49)+" AND date = "+currentDate+" ;";
                                    db.execSQL(tmp);
                                    tmp = "UPDATE brisatecDiary SET memo = null WHERE _id = "+String.valueOf(checkPosition+currentDbIndex-49)+" AND date = "+currentDate+" ;";
                                    Log.i("sinwhod","tmp = "+tmp);
                                    db.execSQL(tmp);
                                    // Queues an uncheck so the next redraw also clears this cell's
                                    // check mark and its readData entry.
                                    checkFlag = CHECK_DELETE;
                                    txvMemoPreview.setText("");
                                    gridAdapter.notifyDataSetChanged();
                                }
                            }
                    ); // 알림창의 부정 버튼 (negative)

                    alertDialog.setPositiveButton(getString(R.string.file_delete_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("sinwhod","no");
                            readMemo[checkPosition] = tmpMemo;
                        }
                    });
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            readMemo[checkPosition] = tmpMemo;
                        }
                    });
                    alertDialog.show();
                }else{
                    // The formatted current time is only written to the log.
                    long currentTimeMillis = System.currentTimeMillis();
                    Date date = new Date(currentTimeMillis);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Log.i("sinwhod", "현재 날짜,시간 : "+dateFormat.format(date));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("memo", memoText);
                    // Define.DIALOG_TRUE stores flag 1 and queues a check, and Define.DIALOG_FALSE
                    // stores flag 0 and queues an uncheck. Any other value updates only the memo
                    // and leaves checkFlag as it was.
                    if(flag == Define.DIALOG_TRUE){
                        contentValues.put("flag", 1);
                        checkFlag = CHECK_COMPLETE;
                    }else if(flag == Define.DIALOG_FALSE){
                        contentValues.put("flag", 0);
                        checkFlag = CHECK_DELETE;
                    }
                    // Writes to the same row that the _id formula above selects.
                    db.update(listDb, contentValues,
                            "_id = " +  String.valueOf(checkPosition+currentDbIndex-49) +" AND date = "+currentDate, null);
                    Log.i("sinwhod","db.update()");
                    txvMemoPreview.setText(readMemo[checkPosition]);
                    gridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNegativeClicked() {
                Log.i("sinwhod","onNegativeClicked");
            }
        });
    }

    void moveRightMonth(){
        // Blank positions differ between months, so the marks are cleared here and getView sets
        // them again for the new layout. The selection is reset as well.
        Arrays.fill(cannotWriteMemo,false);
        checkPosition = 0;
        dayList.clear();
        // 요일 붙이기 sun mon tue wed thu fri sat
        dayList.add(getString(R.string.gdv_sun));
        dayList.add(getString(R.string.gdv_mon));
        dayList.add(getString(R.string.gdv_tue));
        dayList.add(getString(R.string.gdv_wen));
        dayList.add(getString(R.string.gdv_thu));
        dayList.add(getString(R.string.gdv_fri));
        dayList.add(getString(R.string.gdv_sat));

        mCal = Calendar.getInstance();
        // Decreasing the offset moves forward one month. Calendar is lenient by default, so from
        // December (MM 12) an offset of 0 gives month index 12, which rolls over to January of the
        // next year.
        monthState--;
        mCal.set(Integer.parseInt(curYearFormat.format(date)), Integer.parseInt(curMonthFormat.format(date))-monthState, 1);
        // 이번달 1일 무슨요일인지 판단
        txvDateDisplay.setText(String.format("%02d",(mCal.get(Calendar.YEAR))) + "." + String.format("%02d",(mCal.get(Calendar.MONTH)+1)));
        // The key is the 4-digit year plus a 2-digit month, for example "2025" + "01" = "202501",
        // matching how dbCheck compares row dates.
        currentDate = String.valueOf(mCal.get(Calendar.YEAR)) + String.format("%02d",(mCal.get(Calendar.MONTH)+1));
        Log.i("sinwhod", "currentDate3 = " + currentDate);

        int day_num = mCal.get(Calendar.DAY_OF_WEEK);
        for (int i = 1; i < day_num; i++) {
            dayList.add("");
        }
        // These must be set before dbCheck, which uses them when it creates the rows for a month
        // seen for the first time.
        firstDayPosition = dayList.size();
        daysOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        dbCheck();
        // Reads every row of the table and writes each one to the log; the grid does not use this
        // read.
        cursor = db.rawQuery("SELECT date, flag, _id, memo, day, memoflag FROM brisatecDiary",null);
        while(cursor.moveToNext()){
            int dbToDate = cursor.getInt(0);
            int dbFlag = cursor.getInt(1);
            Log.i("sinwhod", "DB ID = " + cursor.getInt(2) + " date = " + dbToDate + ", memo = " + cursor.getString(3)+", day = "+cursor.getInt(4) + ", dbMemoFlag = " +cursor.getInt(5)+", dbFlag = " +dbFlag);
        }
        cursor.close();

        Log.i("sinwhod", "dayList = " + dayList.size());
        // 이번달 1일과 빈공간의 날짜를 더해줌
        Log.i("sinwhod", "해당 달의 일수 = " + mCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The day numbers are added after dbCheck; dbCheck does not read dayList.
        setCalendarDate(mCal.get(Calendar.MONTH) + 1);

        // The adapter shares dayList, so notifying it and setting it again redraws the grid with
        // the new month.
        gridAdapter.notifyDataSetChanged();
        gridView.setAdapter(gridAdapter);
    }

    void moveLeftMonth(){
        Arrays.fill(cannotWriteMemo,false);
        checkPosition = 0;
        dayList.clear();
        // 요일 붙이기 sun mon tue wed thu fri sat
        dayList.add(getString(R.string.gdv_sun));
        dayList.add(getString(R.string.gdv_mon));
        dayList.add(getString(R.string.gdv_tue));
        dayList.add(getString(R.string.gdv_wen));
        dayList.add(getString(R.string.gdv_thu));
        dayList.add(getString(R.string.gdv_fri));
        dayList.add(getString(R.string.gdv_sat));

        mCal = Calendar.getInstance();
        Log.i("sinwhod","mCAL1 = "+mCal);
        // Increasing the offset moves back one month. From January (MM 1) an offset of 2 gives
        // month index -1, which the lenient Calendar turns into December of the previous year.
        monthState++;
        mCal.set(Integer.parseInt(curYearFormat.format(date)), Integer.parseInt(curMonthFormat.format(date))-monthState, 1);
        Log.i("sinwhod","mCAL2 = "+mCal);

        // 이번달 1일 무슨요일인지 판단
        txvDateDisplay.setText(String.format("%02d",(mCal.get(Calendar.YEAR))) + "." + String.format("%02d",(mCal.get(Calendar.MONTH)+1)));
        currentDate = String.valueOf(mCal.get(Calendar.YEAR)) + String.format("%02d",(mCal.get(Calendar.MONTH)+1));
        Log.i("sinwhod", "currentDate2 = " + currentDate);

        // Same layout rebuild as moveRightMonth: blanks up to the first weekday, then
        // firstDayPosition and daysOfMonth set before dbCheck.
        int day_num = mCal.get(Calendar.DAY_OF_WEEK);
        for (int i = 1; i < day_num; i++) {
            dayList.add("");
        }
        firstDayPosition = dayList.size();
        daysOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        dbCheck();

        Log.i("sinwhod","mCAL3 = "+(mCal.get(Calendar.MONTH)-monthState));
        Log.i("sinwhod","mCAL4 = "+mCal.get(Calendar.MONTH));
        Log.i("sinwhod","mCAL5 = "+monthState);

        // 이번달 1일과 빈공간의 날짜를 더해줌
        setCalendarDate(mCal.get(Calendar.MONTH) + 1);

        gridAdapter.notifyDataSetChanged();
        gridView.setAdapter(gridAdapter);

    }

    /**
     * Loads the shown month's rows (date equal to currentDate) into readData and readMemo in row
     * order, so an array index equals a grid position. If the month has no rows yet, they are
     * created first. firstDayPosition and daysOfMonth must already describe the new month before this
     * runs, since the inserted day numbers come from them.
     */
    void dbCheck(){
        // checkedSum is recounted from the rows, and both arrays are cleared so a month with fewer
        // stored memos leaves no text from the month shown before.
        checkedSum = 0;
        cursor = db.rawQuery("SELECT date, flag, _id, memo, memoflag FROM brisatecDiary",null);

        for(int i = 0; i < 50;i++) {
            readData[i] = 0;
            readMemo[i] = null;
        }
        while(cursor.moveToNext()) {
            int dbToDate = cursor.getInt(0);
            int dbFlag = cursor.getInt(1);
            // Row dates are read as integers and compared through their string form, so a stored
            // 202403 matches currentDate "202403".
            if(String.valueOf(dbToDate).equals(currentDate)){
                // Ends as the _id of the last matching row the cursor returns, which the _id
                // formula elsewhere counts back from by 49.
                currentDbIndex = cursor.getInt(2);
                readMemo[readDataIndex] = cursor.getString(3);
                readData[readDataIndex++] = dbFlag;
                dbDateisExist = 1;
                // Counts the checked days as they are loaded; the flag just stored is at
                // readDataIndex-1 because of the post-increment.
                if(readData[readDataIndex-1] ==1){
                    checkedSum++;
                }
            }

        }
        cursor.close();

        if(dbDateisExist == 0 ){
            // The 50 inserts run in one transaction, so they are committed together.
            db.beginTransaction();
            Log.i("sinwhod", "dbDateisExist == 0");
            int num = 1;

            String tmp;
            // A month always gets 50 rows: enough for 7 header cells, up to 6 blanks and 31 days
            // (44 cells). Only cells from firstDayPosition to firstDayPosition + daysOfMonth - 1 get a day
            // number counting from 1. For a 30-day month starting on a Wednesday (3 blanks,
            // firstDayPosition 10), cells 10 to 39 get days 1 to 30.
            for(int i = 0; i < 50; i++){
                if(i>=firstDayPosition && i<firstDayPosition+daysOfMonth) {
                    // readData was zeroed above, so every new row starts with flag 0. Only day
                    // cells get a day number, which is the sixth value of the insert.
                    tmp = "INSERT INTO "+listDb+" VALUES (null, '" + currentDate + "','" + String.valueOf(readData[i]) + "',null,null, '"+num+"' ,null );";
                    ++num;
                }else{
                    tmp = "INSERT INTO "+listDb+" VALUES (null, '" + currentDate + "','" + String.valueOf(readData[i]) + "',null,null,null,null );";
                }
                db.execSQL(tmp);
            }
            db.setTransactionSuccessful();
            db.endTransaction();


            // Reads the new rows back to set currentDbIndex from their generated ids.
            // readDataIndex is still 0 here because the first loop matched nothing, and readMemo
            // stays all null for a new month.
            cursor = db.rawQuery("SELECT date, flag, _id FROM brisatecDiary",null);
            while(cursor.moveToNext()) {

                int dbToDate = cursor.getInt(0);
                int dbFlag = cursor.getInt(1);
                if(String.valueOf(dbToDate).equals(currentDate)){
                    currentDbIndex = cursor.getInt(2);
                    readData[readDataIndex++] = dbFlag;
                    dbDateisExist = 1;
                }
            }
            cursor.close();
        }
        // The counters are reset so the next call starts at index 0 and does not assume that the
        // next month exists.
        dbDateisExist = 0;
        readDataIndex = 0;
        txvMemoPreview.setText("");
    }


    private void setCalendarDate(int month) {
        // Sets the month that mCal already holds and uses its real length, so a February in a leap
        // year gets 29 entries, "1" to "29".
        mCal.set(Calendar.MONTH, month - 1);
        for (int i = 0; i < mCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            dayList.add("" + (i + 1));
        }
    }

    public void getDisplaySize(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        // Android 4.2(API 17)이상부터
        display.getRealMetrics(outMetrics);
        realWidth = outMetrics.widthPixels;
        realHeight = outMetrics.heightPixels;
        Log.i("brisatec","SDK >=17 RealWdith = "+realWidth+" RealHeight = "+realHeight);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_diaryList) {
            Intent intent = new Intent(getApplicationContext(), ViewActivity.class);
            // Each screen is opened for a result, which onActivityResult uses to decide whether to
            // reload. Both backup items share the BACKUP request code.
            startActivityForResult(intent, Define.VIEW_LIST);
            overridePendingTransition(R.anim.anim_slide_out_left, R.anim.anim_slide_in_right);
        } else if (id == R.id.nav_setting) {
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            startActivityForResult(intent,Define.SETTING);
            overridePendingTransition(R.anim.anim_slide_out_left, R.anim.anim_slide_in_right);
        }else if (id == R.id.nav_backup){
            Intent intent = new Intent(getApplicationContext(), BackupActivity.class);
            startActivityForResult(intent,Define.BACKUP);
            overridePendingTransition(R.anim.anim_slide_out_left, R.anim.anim_slide_in_right);
        }else if (id == R.id.nav_icloud) {
            Intent intent = new Intent(getApplicationContext(), BackupGoogleActivityRestAPI.class);
            startActivityForResult(intent,Define.BACKUP);
            overridePendingTransition(R.anim.anim_slide_out_left, R.anim.anim_slide_in_right);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private class GridAdapter extends BaseAdapter {
        private final List<String> list;
        private final LayoutInflater inflater;

        public GridAdapter(Context context, List<String> list) {
            this.list = list;
            // The constructor keeps the list it is given without copying it, so changes the
            // activity makes to dayList appear after notifyDataSetChanged.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for(int i = 0; i < list.size(); i++){
                if(list.get(i).equals("")){

                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_calendar_gridview, parent, false);
            }

            // These activity fields are pointed at the views of the cell being drawn, so they
            // refer to whichever cell getView handled last.
            customGridViewItemLinear = view.findViewById(R.id.linear);
            customGridViewItem = view.findViewById(R.id.custom_gridview_item);
            llMemoUnderline = view.findViewById(R.id.ll_memo_underline);
            existMemo = view.findViewById(R.id.v_write_memo);

            customGridViewItem.setText("" + getItem(position));

            // mCal is replaced with the current date and time so the today check below can read
            // today's day of month; this also overwrites the activity's calendar field.
            mCal = Calendar.getInstance();
            Typeface type = Typeface.createFromAsset(getAssets(),"fonts/louis_george_cafe.ttf");
            customGridViewItem.setTypeface(type);


            // A queued check or uncheck is applied only to the selected cell, and only if it is a
            // day cell: position 7 or higher with a non-empty label.
            if(position!=0 && position >=7){
                if(position == checkPosition && checkFlag == CHECK_COMPLETE && !getItem(position).equals("")){
                    try{
                        Log.i("sinwhod", "monthState = "+monthState);
                        Log.i("sinwhod", "체크1");
                        // checkedSum grows only when the cell was not already checked, so checking
                        // the same day twice counts once.
                        if(readData[position] != 1 ){
                            ++checkedSum;
                        }
                        readData[position] = 1;
                        Log.i("sinwhod", "체크11");
                        // Stores the check in the row mapped from the grid position, then shows
                        // the checked background and resets checkFlag so later redraws do not
                        // repeat the write.
                        String tmp = "UPDATE "+listDb+" SET flag = 1 WHERE _id = "+String.valueOf(currentDbIndex+position-49)+" AND date = "+currentDate+" ;";
                        db.execSQL(tmp);
                        customGridViewItem.setBackgroundResource(R.drawable.checked_day);
                        customGridViewItem.setTextColor(Color.WHITE);
                        checkFlag = CHECK_IDLE;
                        Log.i("sinwhod", "체크12");
                    } catch (Exception e){
                        Log.i("sinwhod", "exception = "+e);
                    }

                }else if(position == checkPosition && checkFlag == CHECK_DELETE && !getItem(position).equals("")){
                    // Clears the flag in the database and in readData. checkedSum is only kept
                    // from going below 0 here.
                    String tmp = "UPDATE brisatecDiary SET flag = 0 WHERE _id = "+String.valueOf(currentDbIndex+position-49)+" AND date = "+currentDate+" ;";
                    db.execSQL(tmp);
                    readData[position] = 0;

                    if(checkedSum <= 0){
                        checkedSum = 0;
                    }
                    Log.i("sinwhod", "삭제버튼1");
                    // 투명한 흰색 배경
                    customGridViewItem.setBackgroundColor(0x00FFFFFF);
                    customGridViewItem.setTextColor(0xFF646464);
                    checkFlag = CHECK_IDLE;
                }

            }

            // The selected cell gets a border and all others a white frame; the header and blank
            // rules below repaint the frame white again.
            if (position == checkPosition) {
                customGridViewItemLinear.setBackgroundResource(R.drawable.select_border1);
            }else{
                customGridViewItemLinear.setBackgroundColor(Color.WHITE);
            }


            // Header cells are marked as not writable and drawn smaller and in black, except the
            // cell at position 1, which is drawn red.
            if (position < 7) {
                cannotWriteMemo[position] = true;
                customGridViewItem.setBackgroundColor(Color.WHITE);
                customGridViewItemLinear.setBackgroundColor(Color.WHITE);
                customGridViewItem.setTextColor(Color.BLACK);
                customGridViewItem.setTextSize(11);
                if(position == 1){
                    customGridViewItem.setTextColor(Color.parseColor("#FF0000"));
                }
            }else{
                customGridViewItem.setTextSize(14);
            }
            // Blank cells before day 1 are marked as not writable, so a long press on them opens
            // no memo dialog.
            if(getItem(position).equals("")){
                cannotWriteMemo[position] = true;
                customGridViewItem.setBackgroundColor(Color.WHITE);
                customGridViewItemLinear.setBackgroundColor(Color.WHITE);
            }

            // While firstRead is 0, each cell's check background is drawn from readData. This also
            // repaints cells handled above, and it shows the same result because readData was
            // updated there.
            if(firstRead == 0){
                if(readData[position] == 1){
                    customGridViewItem.setBackgroundResource(R.drawable.checked_day);
                    customGridViewItem.setTextColor(Color.WHITE);
                }else{
                    customGridViewItem.setBackgroundColor(0x00FFFFFF);
                    customGridViewItem.setTextColor(0xFF646464);
                }
            }

            // Today is highlighted only in the current month (monthState 1) and only when the day
            // is not checked, since the checked background wins.
            if(monthState == 1 && String.valueOf(mCal.get(Calendar.DATE)).equals(getItem(position)) && readData[position] != 1){
                customGridViewItem.setBackgroundResource(R.drawable.today);
                customGridViewItem.setTextColor(Color.WHITE);
                customGridViewItem.setPaintFlags(customGridViewItem.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

            }

            // A marker view is shown on cells that have a memo.
            if(readMemo[position] != null){
                existMemo.setVisibility(View.VISIBLE);
            }else{
                existMemo.setVisibility(View.INVISIBLE);
            }

            // When the day-color option is on, the position 0 header is drawn red and the position
            // 6 header blue.
            if(isMonSatColorFlag){
                if(position == 0){
                    customGridViewItem.setTextColor(Color.parseColor("#FF0000"));
                }else if(position == 6){
                    customGridViewItem.setTextColor(Color.parseColor("#0000FF"));
                }
            }

            return view;
        }
    }

    public boolean checkPermission() {
        Log.i("sinwhod", "APIVersion = "+Build.VERSION.SDK_INT);
        // If either storage permission is denied, both are requested together and false is
        // returned; the result only reaches onRequestPermissionsResult.
        int permiseionCheck1 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permiseionCheck2 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permiseionCheck1 != PackageManager.PERMISSION_DENIED && permiseionCheck2 != PackageManager.PERMISSION_DENIED) {        // 이미 퍼미션을 가지고 있는 경우
            Log.i("sinwhod", "Permission is granted");
            return true;
        } else {        // 퍼미션 요청을 허용한 적이 없는 경우
            Log.i("sinwhod", "Permission is revoked");

            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
            requestPermissions(permissions,Define.PERMISSION_REQUEST_CODE);

            return false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Define.PERMISSION_REQUEST_CODE) {
            // Only the first grant result is checked, and both outcomes are only logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {    // 권한 허용됨
                Log.i("sinwhod", "퍼미션 권한 얻음 = "+grantResults.length);

            } else {
                Log.i("sinwhod", "퍼미션 권한 얻지 못함");

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public boolean isRemoveAd(){
        SharedPreferences prefs;
        prefs = getSharedPreferences("brisatec_diary",MODE_PRIVATE);
        // Defaults to false, so the banner is shown unless the "remove_ad" preference has been
        // set.
        return prefs.getBoolean("remove_ad",false);
    }


    /**
     * Builds a confirm dialog with yes and no buttons whose handlers do nothing.
     */
    private void showDeleteDialog(final int position) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle(getString(R.string.file_delete_title)); // Let's add the title

        alertDialog.setMessage(getString(R.string.file_delete_message));
        alertDialog.setNegativeButton(getString(R.string.file_delete_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                }
            }
        ); // 알림창의 부정 버튼 (negative)

        alertDialog.setPositiveButton(getString(R.string.file_delete_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }


    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the ad size with screen width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        mAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Adaptive banners take their width in density-independent pixels; for example, 1080 px at
        // density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }




}
