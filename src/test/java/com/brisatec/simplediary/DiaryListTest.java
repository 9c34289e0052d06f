/*
 * Robolectric tests of the diary list, its per-entry popup and the modify dialog. calendar()
 * writes three entries. list() and drawer() open the list the way the calendar does, and start()
 * builds each screen from the intent recorded by the shadow. popup() chains list, popup and
 * result, handing the popup's result back to the list. Tests compare the shown rows with the raw
 * table. For deletes they also hand the list's result to the calendar and check its marks.
 */
package com.brisatec.simplediary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 10 and 11: the diary list, its entry popup and the modify dialog. */
@RunWith(RobolectricTestRunner.class)
public class DiaryListTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes days 1 to 3 ("Alpha one", "beta two", "Gamma three") in the month shown. */
    private static MainActivity calendar() {
        // Days are written out of order, 2 then 1 then 3, so the list order follows the day, not
        // the writing order; only day 1 gets the star.
        MainActivity main = CalendarDriver.open();
        CalendarDriver.write(main, 2, "beta two", false);
        CalendarDriver.write(main, 1, "Alpha one", true);
        CalendarDriver.write(main, 3, "Gamma three", false);
        return main;
    }

    /** Presses the calendar's list button and starts the screen it asked for. */
    private static ViewActivity list(MainActivity main) {
        main.findViewById(R.id.imgbtn_list).performClick();
        return start(ViewActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Picks the drawer's item and starts the screen it opened. */
    private static <T extends Activity> T drawer(MainActivity main, int item, Class<T> type) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return start(type, shadowOf(main).getNextStartedActivity());
    }

    /** Starts the screen the intent asks for, which must be {@code type}. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails if the button or menu item started a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The rows the list shows, each as "date text". */
    private static List<String> rows(ViewActivity view) {
        ListView list = view.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view fresh from the adapter, so rows are read even if the list has
            // not laid them out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txv_listview_date)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txv_listview_diary)).getText());
        }
        return rows;
    }

    /** Taps the row, presses the popup's button and hands the popup's result back to the list. */
    private static void popup(ViewActivity view, int position, int button) {
        ListView list = view.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = shadowOf(view).getNextStartedActivityForResult().intent;
        ViewPopup popup = start(ViewPopup.class, intent);
        popup.findViewById(button).performClick();
        // Passes the popup's result code and data back to the list, which acts on them.
        shadowOf(view).receiveResult(intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        idle();
    }

    /** The table's rows that hold a text or a flag, as "memo:flag;" in row order. */
    private static String table(ViewActivity view) {
        StringBuilder rows = new StringBuilder();
        // Lists rows with text or a flag in _id order, printing a null memo as empty. Day 1 comes
        // first although day 2 was written first, so the rows already existed and writing updates
        // them in place.
        try (Cursor cursor = view.db.rawQuery("SELECT ifnull(memo, '') || ':' || flag FROM brisatecDiary"
                + " WHERE memo IS NOT NULL OR flag <> 0 ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void listShowsEveryEntryNewestFirstInTheChosenDateFormat() {
        MainActivity main = calendar();
        // Splits the header, year then month, on the dot.
        String[] month = ((TextView) main.findViewById(R.id.txv_date_display)).getText().toString().split("\\.");
        SettingActivity setting = drawer(main, R.id.nav_setting, SettingActivity.class);
        int[] buttons = {R.id.rb_date_format1, R.id.rb_date_format2, R.id.rb_date_format3};
        // Year, month and day arguments in the three orders the radio buttons choose: year first,
        // day first and month first.
        String[] formats = {"%1$s.%2$s.%3$s", "%3$s.%2$s.%1$s", "%2$s.%3$s.%1$s"};
        for (int i = 0; i < 3; i++) {
            setting.findViewById(buttons[i]).performClick();
            List<String> expected = new ArrayList<>();
            // The expected order is newest day first.
            for (String entry : new String[] {"03 Gamma three", "02 beta two", "01 Alpha one"}) {
                String[] dayAndText = entry.split(" ", 2);
                expected.add(String.format(formats[i], month[0], month[1], dayAndText[0]) + " " + dayAndText[1]);
            }
            // Reopens the list after each choice so it reads the new format.
            assertEquals(expected, rows(list(main)));
        }
    }

    @Test
    public void sortButtonReversesTheOrder() {
        ViewActivity view = list(calendar());
        List<String> newestFirst = rows(view);
        List<String> oldestFirst = new ArrayList<>(newestFirst);
        Collections.reverse(oldestFirst);
        // Each press of the sort button flips the current order.
        view.findViewById(R.id.imgbtn_align1).performClick();
        assertEquals(oldestFirst, rows(view));
        view.findViewById(R.id.imgbtn_align1).performClick();
        assertEquals(newestFirst, rows(view));
    }

    @Test
    public void searchFiltersIgnoringCaseAndCancelBringsAllBack() {
        ViewActivity view = list(calendar());
        List<String> all = rows(view);
        view.findViewById(R.id.imgbtn_search).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_search).getVisibility());
        ((EditText) view.findViewById(R.id.edt_search)).setText("ALPHA");
        // Only day 1's "Alpha one" matches the upper-case query, and it is the third row in
        // newest-first order.
        assertEquals(all.subList(2, 3), rows(view));
        view.findViewById(R.id.imgb_search_cancel).performClick();
        assertEquals(all, rows(view));
    }

    @Test
    public void noEntriesShowsTheEmptyMessage() {
        ViewActivity view = drawer(CalendarDriver.open(), R.id.nav_diaryList, ViewActivity.class);
        assertEquals(View.VISIBLE, view.findViewById(R.id.txv_empty).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void popupCancelKeepsAndModifyChangesTheEntry() {
        ViewActivity view = list(calendar());
        List<String> all = rows(view);
        // Row 1 is day 2, "beta two"; cancel leaves both the list and the table as they were.
        popup(view, 1, R.id.btn_cancel_viewlist);
        assertEquals(all, rows(view));
        assertEquals("Alpha one:1;beta two:0;Gamma three:0;", table(view));

        popup(view, 1, R.id.btn_modify_viewlist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.edt_modify_diary);
        assertEquals("beta two", text.getText().toString());
        text.setText("beta changed");
        dialog.findViewById(R.id.btn_modify).performClick();
        idle();
        // Only the text changes; the row keeps its date and position.
        all.set(1, all.get(1).replace("beta two", "beta changed"));
        assertEquals(all, rows(view));
        assertEquals("Alpha one:1;beta changed:0;Gamma three:0;", table(view));
    }

    @Test
    public void deleteInTheListFromTheDrawerReloadsTheCalendar() {
        MainActivity main = calendar();
        ViewActivity view = drawer(main, R.id.nav_diaryList, ViewActivity.class);
        // Row 0 is day 3, the newest entry.
        popup(view, 0, R.id.btn_delete_viewlist);
        // The list was started from the drawer, so its result goes back to the calendar, which
        // must clear the day's mark and its cached text.
        shadowOf(main).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        idle();
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals(View.INVISIBLE, grid.getChildAt(CalendarDriver.cell(main, 3)).findViewById(R.id.v_write_memo).getVisibility());
        // readMemo is indexed by grid position, so the day's cell position is used.
        assertNull(main.readMemo[CalendarDriver.cell(main, 3)]);
    }

    @Test
    public void popupDeleteRemovesTheEntryAndTheCalendarMark() {
        MainActivity main = calendar();
        GridView grid = main.findViewById(R.id.gridview);
        View mark = grid.getChildAt(CalendarDriver.cell(main, 1)).findViewById(R.id.v_write_memo);
        assertEquals(View.VISIBLE, mark.getVisibility());
        ViewActivity view = list(main);
        List<String> left = rows(view).subList(0, 2);
        // Row 2 is day 1, the oldest; the other two rows keep their order.
        popup(view, 2, R.id.btn_delete_viewlist);
        assertEquals(left, rows(view));
        // Deleting clears both the text and the star, so day 1 drops out of the rows with text or
        // a flag.
        assertEquals("beta two:0;Gamma three:0;", table(view));

        shadowOf(main).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        idle();
        mark = grid.getChildAt(CalendarDriver.cell(main, 1)).findViewById(R.id.v_write_memo);
        assertEquals(View.INVISIBLE, mark.getVisibility());
        // Reopening the list from the calendar shows the same two rows.
        assertEquals(left, rows(list(main)));
    }
}
