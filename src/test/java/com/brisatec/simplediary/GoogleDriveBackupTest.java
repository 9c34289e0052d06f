/*
 * Exercises the backup screen end to end. setUp opens the calendar and stores the DriveServer's
 * root URL in the app's preferences before any test opens the screen. openSignedIn follows the
 * drawer to the screen and answers its sign-in request. backUp waits out the upload thread by
 * polling the loading panel. Uploads land as plain files in the temporary folder, so tests read
 * them directly, and the restore test hands the screen's result back to the calendar to check the
 * diary text.
 */
package com.brisatec.simplediary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.google.drive.DriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Google Drive backup and restore, opened from the calendar's drawer, against a local Drive server. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveBackupTest {
    /**
     * A new folder for each test roots the server, so the empty-folder check sees only that test's
     * uploads.
     */
    @Rule
    public TemporaryFolder driveFolder = new TemporaryFolder();

    private DriveServer server;
    private MainActivity main;
    private SharedPreferences preferences;
    /**
     * Kept from openSignedIn so the restore test can pass this same intent when it hands the
     * result to the calendar.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        server = new DriveServer(driveFolder.getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = CalendarDriver.open();
        preferences = main.getSharedPreferences(Define.SPF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the URL is stored before the backup screen is built.
        preferences.edit().putString(Define.DRIVE_ROOT_URL_KEY, server.getRootUrl()).commit();
    }

    @After
    public void tearDown() {
        // refusedUploadToastsFailure has already stopped the server once by the time this runs.
        server.stop();
    }

    /** Opens the screen from the drawer and answers its sign-in screen with the account, or none. */
    private BackupGoogleActivityRestAPI openSignedIn(String account) {
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_icloud, 0);
        opened = shadowOf(main).getNextStartedActivity();
        BackupGoogleActivityRestAPI drive =
                Robolectric.buildActivity(BackupGoogleActivityRestAPI.class, opened).setup().get();
        Intent answer = account == null ? new Intent() : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        // Answers the sign-in screen started during setup with RESULT_OK in both cases: an empty
        // intent for null, else the name under KEY_ACCOUNT_NAME.
        shadowOf(drive).receiveResult(shadowOf(drive).getNextStartedActivity(), Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return drive;
    }

    /** Clicks backup and waits for the upload, which runs on another thread, to end. */
    private static void backUp(BackupGoogleActivityRestAPI drive) throws InterruptedException {
        drive.btnBackup.performClick();
        // Runs at most 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so
        // work posted by the upload thread runs, and the loop ends once the loading panel is no
        // longer VISIBLE.
        for (int i = 0; i < 200 && drive.llLoading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the panel is still visible after the last round.
        assertEquals(View.GONE, drive.llLoading.getVisibility());
    }

    @Test
    public void backupUploadsTheDatabaseAndRestoreBringsItBack() throws Exception {
        CalendarDriver.write(main, 10, "kept on Drive", false);
        BackupGoogleActivityRestAPI drive = openSignedIn("diarist@example.com");
        backUp(drive);

        // The upload is expected under the database's base name plus today's date as yyyy-MM-dd in
        // the default locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        File uploaded = new File(driveFolder.getRoot(), "brisatecDiary_" + today + ".db");
        assertArrayEquals(Files.readAllBytes(drive.getDatabasePath("brisatecDiary.db").toPath()),
                Files.readAllBytes(uploaded.toPath()));
        String shown = drive.txvLastBackupDate.getText().toString();
        assertTrue(shown, shown.startsWith(today));
        assertEquals(shown, preferences.getString("googleLastBackupDate", ""));

        // Overwriting day 10 after the upload means only the uploaded copy still holds the first
        // text.
        CalendarDriver.write(main, 10, "changed later", false);
        drive.btnRestore.performClick();
        // Restore starts an activity for a file, which is answered here with a file URI of the
        // uploaded copy.
        shadowOf(drive).receiveResult(shadowOf(drive).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(uploaded)));
        drive.ibtnBackKey.performClick();
        assertEquals(Define.BACKUP_CHANGED, shadowOf(drive).getResultIntent().getIntExtra("result", 0));
        // The calendar gets the backup screen's code and intent as the result of the intent that
        // opened it.
        shadowOf(main).receiveResult(opened, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = main.findViewById(R.id.gridview);
        int position = CalendarDriver.cell(main, 10);
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertEquals("kept on Drive", main.txvMemoPreview.getText().toString());
    }

    @Test
    public void withoutAnAccountBackupAndRestoreDoNothing() {
        BackupGoogleActivityRestAPI drive = openSignedIn(null);
        drive.btnBackup.performClick();
        drive.btnRestore.performClick();
        // Without an account, neither click shows loading, starts an activity or writes to the
        // server folder.
        assertEquals(View.GONE, drive.llLoading.getVisibility());
        assertNull(shadowOf(drive).getNextStartedActivity());
        assertEquals(0, driveFolder.getRoot().list().length);
    }

    @Test
    public void refusedUploadToastsFailure() throws Exception {
        BackupGoogleActivityRestAPI drive = openSignedIn("diarist@example.com");
        // With the server down, the upload is refused. No last-backup date is stored, so the
        // preference keeps its empty default.
        server.stop();
        backUp(drive);
        assertEquals(drive.getString(R.string.setting_backup_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", preferences.getString("googleLastBackupDate", ""));
    }
}
