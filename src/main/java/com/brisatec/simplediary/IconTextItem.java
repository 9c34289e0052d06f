package com.brisatec.simplediary;

import android.graphics.drawable.Drawable;

/**
 * One row of the diary list, holding text, time, date and database id. The adapter strips dots
 * from the date and reads it as yyyyMMdd.
 */
public class IconTextItem {
    private String diary;   //일기
    private String time;    //시간
    private String date;    //날짜
    private int id;
    private Drawable mIcon;

    private String[] mData;

    public IconTextItem(String diary, String time, String date, int id) {    //생성자. 멤버 변수에 값을 설정한다.
        this.diary = diary;
        this.time = time;
        this.date = date;
        this.id = id;
    }

    public String getDiary(){
        return this.diary;
    }

    public String getTime(){
        return this.time;
    }

    public String getDate(){
        return this.date;
    }

    public int getId(){
        return this.id;
    }

    public String[] getData() {
        return mData;  // 데이터 값을 반환한다.
    }

    /**
     * Returns null for null data or an index past the end. A negative index still throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getData(int index) {
        if(mData == null || index >= mData.length) {
            return null;  // index 값이 잘못될 경우 null 을 반환한다.
        }

        return mData[index];  // index 값이 문제 없으면 index번째 문자열을 반환한다.
    }

    public void setData(String[] data) {
        mData = data;  // 새로운 데이터 값을 설정한다.
    }

    public void setIcon(Drawable icon) {
        mIcon = icon ;
    }

    public Drawable getIcon() {
        return this.mIcon ;
    }
}
