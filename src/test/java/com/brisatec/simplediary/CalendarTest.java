/*
 * Robolectric tests of the launch screen and the main calendar on a fixed 360 by 640 dp screen.
 * Most tests open the calendar through CalendarDriver and act on the month grid with the helpers
 * below. They then check the rows read straight from main.db, each cell's background resource and
 * memo mark, and the preview text. Grid positions 0 to 6 are weekday headers, and blank cells
 * follow up to day 1, so many positions are computed from the first weekday.
 */
package com.brisatec.simplediary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** Jobs 1 to 9 and 18: the intro, the month calendar, the diary dialog, the drawer and the banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CalendarTest {

    /**
     * Runs queued main-looper work so clicks, dialogs and toasts settle before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The day's row in the month shown, as "memo/flag". */
    private static String entry(MainActivity main, int day) {
        // Matches on main.currentDate and the day number, the same keys the calendar stores under.
        try (Cursor row = main.db.rawQuery("SELECT memo, flag FROM brisatecDiary WHERE date = ? AND day = ?",
                new String[] {main.currentDate, String.valueOf(day)})) {
            assertTrue(row.moveToFirst());
            // Fails the test if the day has no row. A null memo reads back as "null", so a flagged
            // day with no text shows as "null/1".
            return row.getString(0) + "/" + row.getInt(1);
        }
    }

    private static int rows(MainActivity main, String date) {
        // Counts the rows stored for one month; the tests expect 50 for any month the calendar has
        // shown.
        try (Cursor row = main.db.rawQuery("SELECT COUNT(*) FROM brisatecDiary WHERE date = ?", new String[] {date})) {
            row.moveToFirst();
            return row.getInt(0);
        }
    }

    private static View cellView(MainActivity main, int position) {
        return ((GridView) main.findViewById(R.id.gridview)).getChildAt(position);
    }

    private static int background(View view) {
        // Returns the resource id the background drawable was created from, so tests compare
        // against R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void tap(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.gridview);
        // Passes the child view at the same position, so the grid's item click listener sees the
        // arguments a real tap gives.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txv_date_display)).getText().toString();
    }

    private static String month(Calendar month) {
        // Calendar months start at 0, so month index 2 becomes "03" after the year and a dot.
        return String.format("%d.%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
    }

    private static void swipe(MainActivity main, float fromX, float toX) {
        GridView grid = main.findViewById(R.id.gridview);
        long now = SystemClock.uptimeMillis();
        // Sends down, move and up with one timestamp and y fixed at 100. step[1] picks x: fromX
        // for the down event and toX for the other two.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1] == 0 ? fromX : toX, 100, 0));
        }
        idle();
    }

    @Test
    public void introOpensCalendar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).create().get();
        assertEquals(context.getColor(R.color.theme3), ((ColorDrawable) intro.rlIntro.getBackground()).getColor());
        assertTrue(intro.intro1.getAnimation() != null && intro.intro2.getAnimation() != null);
        // Waits with real sleeps, up to 50 times 100 ms or five seconds, for the intro to finish
        // on its own timer.
        for (int i = 0; i < 50 && !intro.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calendarShowsThisMonthAndAsksForStorage() {
        MainActivity main = CalendarDriver.open();
        Calendar today = Calendar.getInstance();
        assertEquals(month(today), header(main));
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals("SUN", grid.getAdapter().getItem(0));
        assertEquals("SAT", grid.getAdapter().getItem(6));
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) has 3 blanks and day
        // 1 at position 7 + 3 = 10.
        int blanks = first.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(7 + blanks, CalendarDriver.cell(main, 1));
        // The adapter holds headers, blanks and days only, with no trailing cells after the last
        // day.
        assertEquals(7 + blanks + today.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
        assertEquals(50, rows(main, main.currentDate));
        View todayCell = cellView(main, CalendarDriver.cell(main, today.get(Calendar.DAY_OF_MONTH)));
        assertEquals(R.drawable.today, background(todayCell.findViewById(R.id.custom_gridview_item)));
        // The launch storage request uses code 100, and read access is its second permission.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void monthsChangeByButtonsAndSwipeAcrossTheYear() {
        MainActivity main = CalendarDriver.open();
        Calendar january = Calendar.getInstance();
        january.set(january.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        Calendar december = Calendar.getInstance();
        december.set(december.get(Calendar.YEAR), Calendar.DECEMBER, 1);
        // Presses next once for each month from the current one through December, landing on next
        // January. From November (index 10), that is two presses.
        for (int i = Calendar.getInstance().get(Calendar.MONTH); i <= Calendar.DECEMBER; i++) {
            click(main, R.id.imgbtn_right);
        }
        assertEquals(month(january), header(main));
        assertEquals(50, rows(main, main.currentDate));
        // Day 1 of next January sits after the 7 headers and that month's leading blanks.
        assertEquals(7 + january.get(Calendar.DAY_OF_WEEK) - 1, CalendarDriver.cell(main, 1));
        click(main, R.id.imgbtn_left);
        assertEquals(month(december), header(main));
        // A 250 px drag to the left moves forward a month, and the same drag to the right moves
        // back.
        swipe(main, 300, 50);
        assertEquals(month(january), header(main));
        swipe(main, 50, 300);
        assertEquals(month(december), header(main));
        // A 150 px drag leaves the month unchanged, so the swipe threshold lies between 150 and
        // 250 px.
        swipe(main, 300, 150);
        assertEquals(month(december), header(main));
    }

    @Test
    public void tapSelectsDayAndShowsItsEntry() {
        MainActivity main = CalendarDriver.open();
        CalendarDriver.write(main, 10, "ten", false);
        TextView preview = main.findViewById(R.id.txv_memo_preview);
        int eleven = CalendarDriver.cell(main, 11);
        tap(main, eleven);
        // Day 11 has no entry, so the preview is empty, yet the cell still takes the selection
        // border.
        assertEquals("", preview.getText().toString());
        assertEquals(R.drawable.select_border1, background(cellView(main, eleven)));
        int ten = CalendarDriver.cell(main, 10);
        tap(main, ten);
        assertEquals("ten", preview.getText().toString());
        assertEquals(R.drawable.select_border1, background(cellView(main, ten)));
        // Position 3 is a header. The cell before day 1 is a blank, or the SAT header when the
        // month starts on Sunday. Neither tap moves the selection or changes the preview.
        tap(main, 3);
        tap(main, CalendarDriver.cell(main, 1) - 1);
        assertEquals(ten, main.checkPosition);
        assertEquals("ten", preview.getText().toString());
    }

    @Test
    public void writingStoresTextAndStarAndShowsTheMark() {
        MainActivity main = CalendarDriver.open();
        // With no day selected, the add button only toasts and leaves the dialog closed.
        click(main, R.id.imgbtn_add);
        assertEquals(main.getString(R.string.toast_select_date), ShadowToast.getTextOfLatestToast());
        assertFalse(main.memoDialog.isShowing());

        CalendarDriver.write(main, 10, "long press", true);
        // Writing with the star on stores flag 1 together with the text.
        assertEquals("long press/1", entry(main, 10));
        assertEquals("long press", ((TextView) main.findViewById(R.id.txv_memo_preview)).getText().toString());
        assertEquals(View.VISIBLE, cellView(main, CalendarDriver.cell(main, 10)).findViewById(R.id.v_write_memo).getVisibility());

        tap(main, CalendarDriver.cell(main, 10));
        click(main, R.id.imgbtn_add);
        assertTrue(main.memoDialog.isShowing());
        assertEquals("long press", main.memoDialog.edtMemo.getText().toString());
        assertEquals(R.drawable.star2, shadowOf(main.memoDialog.imgbFavorite.getDrawable()).getCreatedFromResId());
        // Empty text is refused with a toast; the dialog stays open and the stored row is
        // unchanged.
        main.memoDialog.edtMemo.setText("");
        main.memoDialog.btnWrite.performClick();
        idle();
        assertEquals(main.getString(R.string.input_contents), ShadowToast.getTextOfLatestToast());
        assertTrue(main.memoDialog.isShowing());
        assertEquals("long press/1", entry(main, 10));
        main.memoDialog.edtMemo.setText("plus");
        // Toggling the star off makes the rewrite store flag 0 along with the new text.
        main.memoDialog.imgbFavorite.performClick();
        main.memoDialog.btnWrite.performClick();
        idle();
        assertFalse(main.memoDialog.isShowing());
        assertEquals("plus/0", entry(main, 10));
    }

    @Test
    public void completeAndCancelSetAndClearTheFlag() {
        MainActivity main = CalendarDriver.open();
        int five = CalendarDriver.cell(main, 5);
        tap(main, five);
        click(main, R.id.btn_complete_day);
        // Completing a day with no text writes flag 1 and leaves memo null.
        assertEquals("null/1", entry(main, 5));
        assertEquals(R.drawable.checked_day, background(cellView(main, five).findViewById(R.id.custom_gridview_item)));
        // Cancel sets the flag back to 0.
        click(main, R.id.btn_cancle);
        assertEquals("null/0", entry(main, 5));
    }

    @Test
    public void deleteClearsOnYesAndKeepsOnNo() {
        MainActivity main = CalendarDriver.open();
        CalendarDriver.write(main, 8, "keep", true);
        TextView preview = main.findViewById(R.id.txv_memo_preview);
        // The first pass presses the positive button and the second the negative one. The label
        // asserts show the positive button carries file_delete_no and the negative
        // file_delete_yes. So the first pass keeps the entry, as the next pass's asserts confirm,
        // and only the second deletes.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            tap(main, CalendarDriver.cell(main, 8));
            assertEquals("keep", preview.getText().toString());
            assertEquals("keep/1", entry(main, 8));
            click(main, R.id.imgbtn_add);
            main.memoDialog.btndelete.performClick();
            idle();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            int label = button == DialogInterface.BUTTON_POSITIVE ? R.string.file_delete_no : R.string.file_delete_yes;
            assertEquals(main.getString(label), confirm.getButton(button).getText().toString());
            confirm.getButton(button).performClick();
            idle();
        }
        // Delete sets memo to null and flag to 0 but keeps the row, since entry still finds it.
        assertEquals("null/0", entry(main, 8));
        assertEquals("", preview.getText().toString());
        assertEquals(View.INVISIBLE, cellView(main, CalendarDriver.cell(main, 8)).findViewById(R.id.v_write_memo).getVisibility());
    }

    @Test
    public void backOnTheDeleteConfirmationKeepsTheEntry() {
        MainActivity main = CalendarDriver.open();
        CalendarDriver.write(main, 4, "keep", false);
        click(main, R.id.imgbtn_add);
        main.memoDialog.btndelete.performClick();
        idle();
        // Leaving the confirmation with back deletes nothing.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        tap(main, CalendarDriver.cell(main, 4));
        assertEquals("keep", ((TextView) main.findViewById(R.id.txv_memo_preview)).getText().toString());
        assertEquals(View.VISIBLE, cellView(main, CalendarDriver.cell(main, 4)).findViewById(R.id.v_write_memo).getVisibility());
        // The entry was written without the star, so the flag is 0.
        assertEquals("keep/0", entry(main, 4));
    }

    @Test
    public void longPressOnAHeaderSelectsNothing() {
        MainActivity main = CalendarDriver.open();
        GridView grid = main.findViewById(R.id.gridview);
        // Position 4 is a weekday header. Long-pressing it must neither open the dialog nor select
        // a day, which is why the add button still toasts.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(4), 4, 4);
        idle();
        assertFalse(main.memoDialog.isShowing());
        click(main, R.id.imgbtn_add);
        assertEquals(main.getString(R.string.toast_select_date), ShadowToast.getTextOfLatestToast());
        assertFalse(main.memoDialog.isShowing());
    }

    /** Draws frames until the drawer's slide is done, as the screen does. */
    private static void settle(MainActivity main) {
        // Drawing to an off-screen bitmap lets the drawer's slide advance. 40 steps of 20 ms give
        // it 800 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void drawerOpensEachScreenAndBackClosesItFirst() {
        MainActivity main = CalendarDriver.open();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ArrayList<View> toggle = new ArrayList<>();
        // Finds the toolbar's drawer toggle by its content description.
        main.toolbar.findViewsWithText(toggle, main.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Class<?>[] screens = {ViewActivity.class, SettingActivity.class, BackupActivity.class, BackupGoogleActivityRestAPI.class};
        int[] items = {R.id.nav_diaryList, R.id.nav_setting, R.id.nav_backup, R.id.nav_icloud};
        // Makes one pass per menu item, plus a last pass that closes the open drawer with back
        // instead of picking an item.
        for (int i = 0; i <= items.length; i++) {
            toggle.get(0).performClick();
            settle(main);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            if (i == items.length) {
                // Back while the drawer is open only closes it; the check after the loop shows the
                // activity is not finishing.
                main.onBackPressed();
            } else {
                main.navigationView.getMenu().performIdentifierAction(items[i], 0);
                assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
            settle(main);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // With the drawer closed, back finishes the calendar.
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerShowsUnlessAdsAreRemoved() {
        FrameLayout container = CalendarDriver.open().findViewById(R.id.ad_view_container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // Sets remove_ad in the brisatec_diary preferences, so the next calendar opened adds no ad
        // view.
        RuntimeEnvironment.getApplication().getSharedPreferences("brisatec_diary", Context.MODE_PRIVATE)
                .edit().putBoolean("remove_ad", true).commit();
        container = CalendarDriver.open().findViewById(R.id.ad_view_container);
        assertEquals(0, container.getChildCount());
    }
}
