/*
 * Shows the diary entries stored in the brisatecDiary table as a list, with search, an ascending
 * or descending sort, and modify or delete of a tapped entry. onCreate loads every row with a
 * non-null memo into two parallel lists: searchData holds all loaded entries, and sortedData holds
 * what the adapter displays, which filter() rebuilds from searchData as the search text changes.
 * Tapping an item records its position in sortedData and opens ViewPopup for a result.
 * onActivityResult then either clears the row in the database and both lists, or opens the modify
 * dialog and writes the new memo back, and either change sets a DATA_CHANGED result for the
 * caller. The static MainActivity.isPasswdSceen flag, set true in onStop and false in onCreate,
 * decides whether onResume asks for the password.
 */
package com.brisatec.simplediary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

// 목록화면
public class ViewActivity extends Activity {

    IconTextListAdapter adapter;
    ListView listView;
    ImageButton imgbAling, imgbBack;
    TextView txvEmpty;
    ImageButton imgbCalendar;
    LinearLayout llCalendar;

    LinearLayout llSearch;
    EditText edtSearch;
    ArrayAdapter<String> mAdapter;
    ImageButton ibtnSearch;
    ImageButton ibtnSearchCancle;

    MySQLiteOpenHelper helper;
    SQLiteDatabase db;
    Cursor cursor;

    Toolbar toolbar;

    DiaryModifyDialog modifyDiaryDialog;

    /**
     * Entries shown by the list adapter; positions in it are the positions ListView reports, so
     * clickItemPosition indexes it.
     */
    ArrayList<IconTextItem> sortedData = new ArrayList<>();
    /**
     * Every loaded entry, kept so filter() can rebuild sortedData; deletes and edits are mirrored
     * here by matching id.
     */
    ArrayList<IconTextItem> searchData = new ArrayList<>();

    Date tmpDate;
    /**
     * false means both lists are in sortByDiaryUp order, true means sortByDiaryDown order.
     */
    boolean alignFlag = false;
    /**
     * Set on each tap and read later in onActivityResult and the modify dialog's callback, so it
     * must still point at the same row of sortedData when those run.
     */
    int clickItemPosition = 0;

    boolean changeDataFlag = false;

    SimpleDateFormat getTime;
    SimpleDateFormat transTime;


    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the screen left the foreground, so the next onResume asks for the password
        // again if it is enabled.
        MainActivity.isPasswdSceen = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences savePasswdSp = getSharedPreferences("brisatec_diary", MODE_PRIVATE);

        // The password screen opens only when the stored isPassword equals PASSWD_ON and onStop
        // has set the flag; right after onCreate the flag is false, so the first resume does not
        // prompt.
        if (savePasswdSp.getInt("isPassword", 0) == Define.PASSWD_ON) {
            if (MainActivity.isPasswdSceen) {
                // Copies the saved password into the static field, defaulting to "0" when none is
                // stored.
                MainActivity.password = savePasswdSp.getString("password", "0");
                Intent passwdIntent = new Intent(getApplicationContext(), PasswdConfirmActivity.class);
                startActivity(passwdIntent);
            }
        }
    }


    // onCreate()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("sinwhod", "ViewActivity onCreate");
        setContentView(R.layout.activity_view);
        new Util(this);

        // Cleared so the onResume that follows creation does not open the password screen.
        MainActivity.isPasswdSceen = false;

        helper = new MySQLiteOpenHelper(this, "brisatecDiary.db", null, 1);
        try {
            //Open a new database by creating/openning the corresponding file
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        listView = findViewById(R.id.listview);
        imgbAling = findViewById(R.id.imgbtn_align1);
        imgbBack = findViewById(R.id.imgbtn_left);
        txvEmpty = findViewById(R.id.txv_empty);
        imgbCalendar = findViewById(R.id.imgb_calendar);
        llCalendar = findViewById(R.id.ll_calendar);

        llSearch = findViewById(R.id.ll_search);
        edtSearch = findViewById(R.id.edt_search);
        ibtnSearch = findViewById(R.id.imgbtn_search);
        ibtnSearchCancle = findViewById(R.id.imgb_search_cancel);

        adapter = new IconTextListAdapter(this, sortedData); // Icon + Text 어댑터 객체 생성

        getTime = new SimpleDateFormat("yyyyMMdd");
        transTime = new SimpleDateFormat("yyyy.MM.dd");

        modifyDiaryDialog = new DiaryModifyDialog(ViewActivity.this, ViewActivity.this);
        // Keeps a touch outside the dialog from cancelling it.
        modifyDiaryDialog.setCanceledOnTouchOutside(false); // 주의해야할 부분

        toolbar = findViewById(R.id.toolbar);

        SharedPreferences toolbarSp = getSharedPreferences("brisatec_diary", MODE_PRIVATE);
        // Falls back to DEFAULT_THEME when no theme has been saved; a value matching no THEME case
        // leaves the toolbar's layout background unchanged.
        int theme = toolbarSp.getInt("saveTheme", Define.DEFAULT_THEME);
        Log.i("sinwhod", "theme = " + theme);
        switch (theme) {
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

        // Reads every row; rows whose memo is null, which is how delete marks an entry, are
        // skipped below.
        cursor = db.rawQuery("SELECT date, flag, _id, memo, day FROM brisatecDiary", null);

        while (cursor.moveToNext()) {
            int date = cursor.getInt(0);
            int flag = cursor.getInt(1);
            int _id = cursor.getInt(2);
            String memo = cursor.getString(3);
            int day = cursor.getInt(4);

            if (memo != null) {

                // Appends the day padded to two digits to the date column, e.g. date 202403 and
                // day 5 give "20240305".
                String strDate = String.valueOf(date) + String.format("%02d", day);

                Log.i("sinwhod", "strDate = "+ strDate);

                // Two separate item objects are made per row, so an edit must replace the item in
                // each list.
                sortedData.add(new IconTextItem(memo, "", strDate, _id));
                searchData.add(new IconTextItem(memo, "", strDate, _id));
            }
        }
        cursor.close();
        listView.setAdapter(adapter);

        // Both lists start in ascending order, matching alignFlag false.
        Collections.sort(sortedData, Compare.sortByDiaryUp);

        Collections.sort(searchData, Compare.sortByDiaryUp);
        if (sortedData.size() <= 0) {
            listView.setVisibility(View.GONE);
            txvEmpty.setVisibility(View.VISIBLE);
        }

        imgbCalendar.setOnClickListener(new View.OnClickListener() {          // 달력 영역 표시/숨김
            @Override
            public void onClick(View v) {
                if (llCalendar.getVisibility() == View.VISIBLE) {
                    llCalendar.setVisibility(View.GONE);
                } else {
                    llCalendar.setVisibility(View.VISIBLE);
                }
            }
        });
        imgbBack.setOnClickListener(new View.OnClickListener() {          // 뒤로가기 버튼 클릭 시 종료
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });
        // 정렬버튼 클릭 이벤트 설정
        imgbAling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the order and sorts both lists, so a later filter() copies
                // searchData in the same order as the visible list.
                if (alignFlag == true) {
                    Log.i("sinwhod", "true");
                    alignFlag = false;

                    Collections.sort(sortedData, Compare.sortByDiaryUp);
                    Collections.sort(searchData, Compare.sortByDiaryUp);
                    adapter.notifyDataSetChanged();
                    imgbAling.setImageResource(R.drawable.align1);
                } else {
                    Log.i("sinwhod", "false");
                    alignFlag = true;
                    Collections.sort(sortedData, Compare.sortByDiaryDown);
                    Collections.sort(searchData, Compare.sortByDiaryDown);
                    adapter.notifyDataSetChanged();
                    imgbAling.setImageResource(R.drawable.align2);
                }
            }
        });

        // ListView 클릭 이벤트 설정
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the position is stored; the popup gets no entry data and returns only the
                // chosen action.
                clickItemPosition = i;
                Log.i("sinwhod", "클릭 데이터 position = " + i);
                Log.i("sinwhod", "클릭 데이터 = " + sortedData.get(i).getId());

                Intent intent = new Intent(getApplicationContext(), ViewPopup.class);
                startActivityForResult(intent, Define.VIEW_POPUP);

            }
        });

        // 검색 취소버튼 클릭 이벤트
        ibtnSearchCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the text fires onTextChanged, which calls filter with an empty string
                // and so restores the full list.
                edtSearch.setText("");
            }
        });

        // 검색버튼 클릭 이벤트
        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the search bar leaves its text and the filtered list as they were.
                if (llSearch.getVisibility() == View.GONE)
                    llSearch.setVisibility(View.VISIBLE);
                else
                    llSearch.setVisibility(View.GONE);

            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("brisatec", "onTextChanged");

                // Lowercased so the match in filter ignores case.
                String text = edtSearch.getText().toString().toLowerCase(Locale.getDefault());
                filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancel in the popup finishes without setting a result, so it arrives as RESULT_CANCELED
        // and is ignored here.
        if (requestCode == Define.VIEW_POPUP && resultCode == RESULT_OK) {
            if (data.getIntExtra("result", 0) == Define.DELETE) {

                // Delete keeps the row but sets memo to null, which makes the load query in
                // onCreate skip it; flag is reset to 0 by a second statement.
                String sqlDelete = "UPDATE " + "brisatecDiary" + " SET " + "memo = null WHERE " +
                        "_id" + " = '" + sortedData.get(clickItemPosition).getId() + "';";

                db.execSQL(sqlDelete);

                Log.i("sinwhod", "삭제 db = " + sqlDelete);


                String sqlDeleteFlag = "UPDATE " + "brisatecDiary" + " SET " + "flag = 0 WHERE " +
                        "_id" + " = '" + sortedData.get(clickItemPosition).getId() + "';";

                db.execSQL(sqlDeleteFlag);


                // The matching item in searchData is found by id because its position can differ
                // from the filtered position; it is removed before sortedData so the id lookup
                // still reads the tapped item.
                for (int i = 0; i < searchData.size(); i++) {
                    if (searchData.get(i).getId() == sortedData.get(clickItemPosition).getId()) {
                        searchData.remove(i);
                        break;
                    }
                }
                sortedData.remove(clickItemPosition);

                Intent intentDelete = new Intent();
                intentDelete.putExtra("result", Define.DATA_CHANGED);
                // Tells the activity that started this one that entries changed.
                setResult(RESULT_OK, intentDelete);

                // The empty state is decided by searchData, so deleting the last visible match of
                // a search hides nothing while other entries remain.
                if (searchData.size() <= 0) {
                    listView.setVisibility(View.GONE);
                    txvEmpty.setVisibility(View.VISIBLE);
                }

            } else if (data.getIntExtra("result", 0) == Define.MODIFY) {

                // The callback reads clickItemPosition when the user confirms, not when it is
                // installed.
                modifyDiaryDialog.setDialogListener(new MyDialogListener() {
                    @Override
                    public void onPositiveClicked(String memo, int flag) {
                        Log.i("sinwhod", "onPositiveClicked = " + memo);

                        ContentValues values = new ContentValues();
                        values.put("memo", memo);
                        // Updates only the memo of the row with the tapped item's _id.
                        db.update("brisatecDiary", values, "_id = " + sortedData.get(clickItemPosition).getId(), null);

                        Log.i("sinwhod", "aaa1 = " + searchData.get(clickItemPosition).getDiary());
                        Log.i("sinwhod", "aaa2 = " + sortedData.get(clickItemPosition).getDiary());

                        for (int i = 0; i < searchData.size(); i++) {
                            if (searchData.get(i).getId() == sortedData.get(clickItemPosition).getId()) {
                                // Replaces, rather than edits, the matching items in both lists,
                                // keeping the original date string and id.
                                searchData.set(i, new IconTextItem(memo, "", sortedData.get(clickItemPosition).getDate(), sortedData.get(clickItemPosition).getId()));
                                break;
                            }
                        }

                        sortedData.set(clickItemPosition, new IconTextItem(memo, "", sortedData.get(clickItemPosition).getDate(), sortedData.get(clickItemPosition).getId()));

                        adapter.notifyDataSetChanged();
                        Intent intentModify = new Intent();
                        intentModify.putExtra("result", Define.DATA_CHANGED);
                        setResult(RESULT_OK, intentModify);
                    }

                    @Override
                    public void onNegativeClicked() {
                        Log.i("sinwhod", "onNegativeClicked");
                    }
                });

                // Prefills the dialog with the current text before showing it.
                modifyDiaryDialog.setMemo(sortedData.get(clickItemPosition).getDiary());

                modifyDiaryDialog.show();
            }
            // Refreshes the list after a delete; for modify this runs before the dialog is
            // answered, and the callback refreshes again.
            adapter.notifyDataSetChanged();
        }
    }

    // 리스트 데이터를 생성 및 초기화 (Icon + Text)
    public void addItem() {


        // Rebuilds searchData from sortedData, converting each date with Util.dateConvert and
        // adding each item to the adapter as well; if conversion throws, that item's date is left
        // as an empty string.
        searchData.clear();

        for (int i = 0; i < sortedData.size(); i++) {
            String date = "";
            try {

                date = Util.dateConvert(sortedData.get(i).getDate());

            } catch (Exception e) {
                Log.i("sinwhod", "날짜 포맷 e = " + e);
            }

            adapter.addItem(new IconTextItem(sortedData.get(i).getDiary(), "", date, sortedData.get(i).getId()));
            searchData.add(new IconTextItem(sortedData.get(i).getDiary(), "", date, sortedData.get(i).getId()));
        }
    }

    // Search
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        Log.i("sinwhod", "charText = " + charText);
        // sortedData is rebuilt from searchData: an empty query copies all of it, otherwise only
        // entries whose memo contains the query ignoring case, e.g. "rain" matches "Rainy day";
        // the same objects are shared by both lists and searchData's order is kept.
        sortedData.clear();
        if (charText.length() == 0) {
            Log.i("sinwhod", "length = 0");
            sortedData.clear();
            sortedData.addAll(searchData);
        } else {
            for (IconTextItem wp : searchData) {
                String temp = wp.getDiary();
                Log.i("brisatec", "temp = " + temp);

                if (temp.toLowerCase().contains(charText)) {
                    sortedData.add(wp);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
