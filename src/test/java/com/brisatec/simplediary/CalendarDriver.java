package com.brisatec.simplediary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import org.robolectric.Robolectric;

/** Drives MainActivity as a user does: opens the calendar, finds a day's cell, writes an entry. */
final class CalendarDriver {
    private CalendarDriver() {
    }

    static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The grid position of day {@code day} in the month shown. */
    static int cell(MainActivity main, int day) {
        GridView grid = main.findViewById(R.id.gridview);
        for (int i = 7; i < grid.getAdapter().getCount(); i++) {
            if (String.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** Long-presses the day's cell, types the text, sets the star if asked and presses write. */
    static void write(MainActivity main, int day, String text, boolean favourite) {
        GridView grid = main.findViewById(R.id.gridview);
        int position = cell(main, day);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        main.memoDialog.edtMemo.setText(text);
        if (favourite != (main.memoDialog.isFavorite == 43)) {
            main.memoDialog.imgbFavorite.performClick();
        }
        main.memoDialog.btnWrite.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
