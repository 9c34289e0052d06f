/*
 * Binds IconTextItem rows to a ListView, showing each item's date in one of three formats chosen
 * by the saved "dateFormat" preference, with its diary text below. The adapter keeps the list it
 * is given rather than a copy, so the add, remove, modify and clear methods change the caller's
 * list. Callers still need notifyDataSetChanged for the ListView to redraw.
 */
package com.brisatec.simplediary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IconTextListAdapter extends BaseAdapter {
    private Context mContext;
    private List<IconTextItem> mItems = null;   //아이템 데이터를 저장하는 리스트배열

    TextView txtTitle;
    ArrayList<IconTextItem> mData;
    /**
     * Read from preferences only when a row view is inflated; recycled rows use whatever value was
     * read last.
     */
    int dateformat = 0;

    // IconTextListAdapter의 생성자
    public IconTextListAdapter(Context c, ArrayList < IconTextItem > items) {
        mContext = c;
        mItems = items;
    }

    public void addItem(IconTextItem item) {
        mItems.add(item);
    }

    public void addAllItem(ArrayList < IconTextItem > items) {
        mItems.addAll(items);
    }

    public void removeItem(int index) {
        // Removes by object rather than by position, so if the same item sits in the list twice,
        // the first copy is the one removed; an out-of-range index throws from get.
        mItems.remove(mItems.get(index));
    }

    public void removeAllItem() {
        mItems.clear();
    }

    public void modifyItem(int index, IconTextItem item) {
        mItems.set(index, item);
    }

    public void setListItems(List < IconTextItem > list) {
        mItems = list;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift whenever an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        final ViewHolder holder;
        LayoutInflater inflater;

        // Only a new row is inflated and has its views looked up; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_custom_listview, null);

            holder.mDate = convertView.findViewById(R.id.txv_listview_date);
            holder.mDiary = convertView.findViewById(R.id.txv_listview_diary);

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/louis_george_cafe.ttf");
            holder.mDate.setTypeface(tf);

            SharedPreferences pref = mContext.getSharedPreferences("brisatec_diary", Context.MODE_PRIVATE);
             dateformat = pref.getInt("dateFormat", Define.DATE_FORMAT1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The date has its dots removed and its digits at 0-4, 4-6 and 6-8 are read as year, month
        // and day, so a value shorter than eight digits throws. FORMAT2 prints day.month.year and
        // FORMAT3 prints month.day.year. Any other value leaves the recycled row's text as it was.
        if(dateformat == Define.DATE_FORMAT1 ) {
            holder.mDate.setText(Util.dateConvert(mItems.get(pos).getDate().replace(".", "")));
        }else if(dateformat == Define.DATE_FORMAT2 ){
            String tmpYY = mItems.get(pos).getDate().replace(".", "").substring(0,4);
            String tmpMM = mItems.get(pos).getDate().replace(".", "").substring(4,6);
            String tmpDD = mItems.get(pos).getDate().replace(".", "").substring(6,8);
            Log.i("sinwhod","tmpYY = " + tmpYY);
            Log.i("sinwhod","tmpMM = " + tmpMM);
            Log.i("sinwhod","tmpDD = " + tmpDD);
            holder.mDate.setText(tmpDD + "." + tmpMM + "." + tmpYY);

        }else if(dateformat == Define.DATE_FORMAT3) {
            String tmpYY = mItems.get(pos).getDate().replace(".", "").substring(0,4);
            String tmpMM = mItems.get(pos).getDate().replace(".", "").substring(4,6);
            String tmpDD = mItems.get(pos).getDate().replace(".", "").substring(6,8);
            Log.i("sinwhod","tmpYY = " + tmpYY);
            Log.i("sinwhod","tmpMM = " + tmpMM);
            Log.i("sinwhod","tmpDD = " + tmpDD);
            holder.mDate.setText(tmpMM+"."+tmpDD+"."+tmpYY);

        }
        holder.mDiary.setText(mItems.get(position).getDiary());

        return convertView;
    }

    private class ViewHolder{
        public TextView mDate;
        public TextView mDiary;
    }

}
