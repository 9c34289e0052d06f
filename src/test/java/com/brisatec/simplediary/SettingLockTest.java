/*
 * Drives the settings, password and unlock screens the way the app starts them. open reads the
 * caller's next intent started for a result, checks its target class and builds that activity from
 * it. back checks that a screen finished and hands its result code and intent to its caller.
 * Settings are checked both through the preferences file the app writes and through what later
 * screens show. Passwords are typed on the keypad buttons. The fingerprint tests first turn on the
 * fingerprint feature and one enrolled print, then drive the shadow's callbacks.
 */
package com.brisatec.simplediary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Jobs 12 to 15: settings, setting a password, unlocking with it and with a fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class SettingLockTest {
    /**
     * Indexed by digit, so DIGITS[3] is the button for 3; type relies on this order.
     */
    private static final int[] DIGITS = {R.id.btn_number0, R.id.btn_number1, R.id.btn_number2, R.id.btn_number3,
            R.id.btn_number4, R.id.btn_number5, R.id.btn_number6, R.id.btn_number7, R.id.btn_number8, R.id.btn_number9};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. The tests read and seed the same file whose values the app's screens
     * are asserted to write.
     */
    private final SharedPreferences pref = context.getSharedPreferences("brisatec_diary", 0);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        // Only screens started for a result are found here. If none was started, started is null
        // and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Opens settings from the calendar's drawer. */
    private static SettingActivity settings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        return open(SettingActivity.class, main);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // receiveResult matches the result to the request by intent, so the finished screen's
        // launch intent is passed.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static void type(Activity keypad, int... digits) {
        for (int digit : digits) {
            // For example, type(keypad, 1, 2, 3, 4) clicks the buttons for 1, 2, 3 and 4 in that
            // order.
            keypad.findViewById(DIGITS[digit]).performClick();
        }
    }

    private static int shownResource(Activity screen, int imageView) {
        // Answers the drawable resource the image view was created from, used to check which
        // drawable an indicator shows.
        return shadowOf(((ImageView) screen.findViewById(imageView)).getDrawable()).getCreatedFromResId();
    }

    /** The unlock screen the calendar asks for when it comes back to the front. */
    private static Intent askedOnReturn() {
        // A fresh calendar keeps this queue free of intents from other screens.
        ActivityController<MainActivity> calendar = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops what the calendar started while being set up, so the next intent read is the one
        // started on return.
        shadowOf(calendar.get()).clearNextStartedActivities();
        // Sends the calendar to the background and back, which is when it is expected to start
        // PasswdConfirmActivity.
        calendar.pause().stop().restart().start().resume();
        Intent asked = shadowOf(calendar.get()).getNextStartedActivity();
        assertEquals(PasswdConfirmActivity.class.getName(), asked.getComponent().getClassName());
        return asked;
    }

    /**
     * Each fingerprint test calls this before building any screen, so the screens see the
     * fingerprint feature, detected hardware and one enrolled print.
     */
    private ShadowFingerprintManager fingerprintDevice() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager device = Shadow.extract(context.getSystemService(FingerprintManager.class));
        device.setIsHardwareDetected(true);
        device.setDefaultFingerprints(1);
        return device;
    }

    @Test
    public void settingsAreReadBackByTheirScreens() {
        MainActivity main = CalendarDriver.open();
        CalendarDriver.write(main, 15, "Picnic", false);
        SettingActivity setting = settings(main);
        setting.findViewById(R.id.rb_date_format2).performClick();
        setting.findViewById(R.id.sw_weekend_color).performClick();
        setting.findViewById(R.id.btn_theme1).performClick();
        // These are the values the app stores for the second date format, the weekend colour
        // switch and theme button 1.
        assertEquals(92, pref.getInt("dateFormat", 0));
        assertEquals(20, pref.getInt("saveColorDay", 0));
        assertEquals(11, pref.getInt("saveTheme", 0));
        // The left image button finishes settings; back then passes its result to the calendar.
        setting.findViewById(R.id.imgbtn_left).performClick();
        back(main, setting);

        int theme1 = context.getColor(R.color.theme1);
        // The theme 1 colour must now paint the calendar's toolbar, and the add button must use
        // the theme 1 drawable.
        assertEquals(theme1, ((ColorDrawable) main.toolbar.getBackground()).getColor());
        assertEquals(R.drawable.button_add_theme1, shadowOf(main.iBtnDiaryAdd.getBackground()).getCreatedFromResId());

        // The header text is split on dots. For a header of the form Y.M, the list row for day 15
        // must read 15.M.Y.
        String[] month = ((TextView) main.findViewById(R.id.txv_date_display)).getText().toString().split("\\.");
        main.findViewById(R.id.imgbtn_list).performClick();
        ViewActivity list = open(ViewActivity.class, main);
        ListView rows = list.findViewById(R.id.listview);
        // The first row is built straight from the adapter; it is expected to be the entry written
        // on day 15.
        TextView date = rows.getAdapter().getView(0, null, rows).findViewById(R.id.txv_listview_date);
        assertEquals("15." + month[1] + "." + month[0], date.getText().toString());
        assertEquals(theme1, ((ColorDrawable) list.toolbar.getBackground()).getColor());

        // A newly opened calendar reads the saved weekend setting; the grid's first cell must be
        // red (0xFFFF0000) and its seventh blue (0xFF0000FF).
        GridView grid = CalendarDriver.open().findViewById(R.id.gridview);
        assertEquals(0xFFFF0000, ((TextView) grid.getChildAt(0).findViewById(R.id.custom_gridview_item)).getCurrentTextColor());
        assertEquals(0xFF0000FF, ((TextView) grid.getChildAt(6).findViewById(R.id.custom_gridview_item)).getCurrentTextColor());
    }

    @Test
    public void passwordIsSetByEnteringItTwice() {
        SettingActivity setting = settings(CalendarDriver.open());
        Switch lock = setting.findViewById(R.id.sw_passwd);
        lock.performClick();
        PasswdActivity passwd = open(PasswdActivity.class, setting);
        // Cancelling leaves the switch off and stores 42 under isPassword.
        passwd.findViewById(R.id.btn_pass_cancel).performClick();
        back(setting, passwd);
        assertFalse(lock.isChecked());
        assertEquals(42, pref.getInt("isPassword", 0));

        lock.performClick();
        passwd = open(PasswdActivity.class, setting);
        // After four digits, the title asks for the password again, so the first entry is complete
        // at four.
        type(passwd, 1, 2, 3, 4);
        assertEquals(context.getString(R.string.passwd_reinput),
                ((TextView) passwd.findViewById(R.id.txv_passwd_title)).getText().toString());
        // A mismatched second entry keeps the screen open, with the first indicator back on the
        // passwd drawable.
        type(passwd, 1, 2, 3, 5);
        assertFalse(passwd.isFinishing());
        assertEquals(R.drawable.passwd, shownResource(passwd, R.id.imgv_passwd1));
        // Typing 1, 2, 9 and then back-space must drop the 9, so the third indicator shows the
        // passwd drawable again. The 3 and 4 that follow make 1234, which matches the kept first
        // entry.
        type(passwd, 1, 2, 9);
        passwd.findViewById(R.id.btn_pass_back).performClick();
        assertEquals(R.drawable.passwd, shownResource(passwd, R.id.imgv_passwd3));
        type(passwd, 3, 4);
        assertTrue(passwd.isFinishing());
        assertEquals("1234", pref.getString("password", null));
        // A saved password stores 41 under isPassword and leaves the switch on.
        assertEquals(41, pref.getInt("isPassword", 0));
        assertTrue(lock.isChecked());
    }

    @Test
    public void themeThenWeekendColourBothReachTheCalendar() {
        MainActivity main = CalendarDriver.open();
        SettingActivity setting = settings(main);
        setting.findViewById(R.id.btn_theme4).performClick();
        setting.findViewById(R.id.sw_weekend_color).performClick();
        setting.findViewById(R.id.imgbtn_left).performClick();
        back(main, setting);
        // Runs the main-thread work that follows the result, so both settings are applied before
        // the checks.
        idle();
        assertEquals(context.getColor(R.color.theme4), ((ColorDrawable) main.toolbar.getBackground()).getColor());
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals(0xFFFF0000, ((TextView) grid.getChildAt(0).findViewById(R.id.custom_gridview_item)).getCurrentTextColor());
    }

    @Test
    public void backSpaceRightAfterTheFirstEntryRemovesNothing() {
        SettingActivity setting = settings(CalendarDriver.open());
        setting.findViewById(R.id.sw_passwd).performClick();
        PasswdActivity passwd = open(PasswdActivity.class, setting);
        type(passwd, 2, 4, 6, 8);
        // Back-space pressed right after the first entry must not take anything from the second.
        // The next four digits alone complete it, and 2468 is saved.
        passwd.findViewById(R.id.btn_pass_back).performClick();
        type(passwd, 2, 4, 6, 8);
        assertTrue(passwd.isFinishing());
        assertEquals("2468", pref.getString("password", null));
    }

    /** On a device without a fingerprint service; the password never reaches the log. */
    @Test
    public void calendarAsksForThePasswordWhenItComesBack() {
        // Marks the fingerprint service unavailable for this test only.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        // Seeds a saved password the way the app leaves one, with 41 under isPassword, so the
        // calendar asks for it on return.
        pref.edit().putString("password", "1234").putInt("isPassword", 41).commit();
        PasswdConfirmActivity confirm = Robolectric.buildActivity(PasswdConfirmActivity.class, askedOnReturn()).setup().get();
        // Every line logged under the sinwhod tag is checked for the password's text.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("sinwhod")) {
            assertFalse(line.msg, line.msg.contains("1234"));
        }
        // The wrong entry 1235 keeps the screen open with the fourth indicator on the passwd
        // drawable; 1234 then finishes it.
        type(confirm, 1, 2, 3, 5);
        assertFalse(confirm.isFinishing());
        assertEquals(R.drawable.passwd, shownResource(confirm, R.id.imgv_passwd4));
        type(confirm, 1, 2, 3, 4);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void fingerprintSwitchNeedsPassword() {
        fingerprintDevice();
        SettingActivity setting = settings(CalendarDriver.open());
        Switch finger = setting.findViewById(R.id.sw_finger);
        // With the hardware and a print present, the switch is enabled. Without a password, a
        // click shows setting_finger_noti and leaves it off.
        assertTrue(finger.isEnabled());
        finger.performClick();
        idle();
        assertEquals(context.getString(R.string.setting_finger_noti), ShadowToast.getTextOfLatestToast());
        assertFalse(finger.isChecked());
        // 47 is also the default passed here, so this holds whether 47 or nothing was stored.
        assertEquals(47, pref.getInt("isFingerPassword", 47));

        // Once isPassword holds 41, the same click turns the switch on and stores 46.
        pref.edit().putInt("isPassword", 41).commit();
        finger.performClick();
        assertTrue(finger.isChecked());
        assertEquals(46, pref.getInt("isFingerPassword", 47));
    }

    @Test
    public void fingerprintUnlocksAndAnErrorLeavesTheKeypad() {
        ShadowFingerprintManager device = fingerprintDevice();
        // Both password and fingerprint unlocking are on, using the values the settings tests
        // expect for each.
        pref.edit().putString("password", "1234").putInt("isPassword", 41).putInt("isFingerPassword", 46).commit();
        Intent asked = askedOnReturn();

        // Both unlock screens are built from the one intent the calendar started.
        PasswdConfirmActivity confirm = Robolectric.buildActivity(PasswdConfirmActivity.class, asked).setup().get();
        idle();
        // The fingerprint dialog is found by its my_fragment tag and must be showing once the
        // looper is idle.
        DialogFragment dialog = (DialogFragment) confirm.getFragmentManager().findFragmentByTag("my_fragment");
        assertTrue(dialog.getDialog().isShowing());
        device.authenticationSucceeds();
        // Advances the main looper by one second, so delayed work after the callback also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(confirm.isFinishing());

        confirm = Robolectric.buildActivity(PasswdConfirmActivity.class, asked).setup().get();
        idle();
        device.authenticationFails();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog = (DialogFragment) confirm.getFragmentManager().findFragmentByTag("my_fragment");
        assertTrue(dialog.getDialog().isShowing());
        // The shadow offers only success and failure calls. The error is delivered by reading the
        // pending authenticate callback from its static pendingCallback field.
        FingerprintManager.AuthenticationCallback sensor =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        sensor.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a lockout error the dialog is removed but the screen stays open, and typing 1234
        // on the keypad still unlocks it.
        assertNull(confirm.getFragmentManager().findFragmentByTag("my_fragment"));
        assertFalse(confirm.isFinishing());
        type(confirm, 1, 2, 3, 4);
        assertTrue(confirm.isFinishing());
    }
}
