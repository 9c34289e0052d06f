/*
 * Robolectric tests of the backup screen that the calendar's drawer opens. Each test registers a
 * media provider and writes the entry "old" on day 1. openBackup keeps the launching intent, so a
 * test can later hand the screen's result back to the calendar. The first test backs up twice and
 * restores, comparing database bytes and the calendar preview. The second covers a restore from a
 * file that is not a database, a backup into a blocked folder, and a refused permission.
 */
package com.brisatec.simplediary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * This is the path where the tests expect the backup to land; they also tamper with this file
     * and its folder directly.
     */
    private final File backupFile = new File(Environment.getExternalStorageDirectory(), "Documents/brisatecDiary/brisatecDiary.db");
    private MainActivity main;
    private Intent backupIntent;

    @Before
    public void setUp() {
        // Registers the media provider under the "media" authority so the MediaStore count and the
        // restore document URI below resolve.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        main = CalendarDriver.open();
        // A known entry gives backup and restore content whose return can be checked.
        CalendarDriver.write(main, 1, "old", false);
    }

    /** Opens the backup screen from the drawer, as a user does. */
    private BackupActivity openBackup() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_backup, 0);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The drawer item must start the backup screen for a result with request code 8; that
        // result is later handed back to the calendar through backupIntent.
        assertEquals(8, started.requestCode);
        backupIntent = started.intent;
        return Robolectric.buildActivity(BackupActivity.class, backupIntent).setup().get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs pending main-looper work so toasts and text set by the click exist before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] database() throws Exception {
        // Reads the live database file, so comparisons are byte for byte against what the app
        // holds on disk.
        return Files.readAllBytes(main.getDatabasePath("brisatecDiary.db").toPath());
    }

    @Test
    public void backupThenRestoreBringsTheOldEntryBack() throws Exception {
        BackupActivity backup = openBackup();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(backup).getLastRequestedPermission().requestedPermissions[0]);
        click(backup, R.id.ll_backup);
        assertEquals("Backup complete.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(database(), Files.readAllBytes(backupFile.toPath()));
        String date = ((TextView) backup.findViewById(R.id.txv_last_back_date)).getText().toString();
        // A successful backup fills in the last-backup date.
        assertNotEquals("", date);
        backup.finish();

        backup = openBackup();
        // The date survives closing and reopening the screen, so it is kept outside the activity.
        assertEquals(date, ((TextView) backup.findViewById(R.id.txv_last_back_date)).getText().toString());
        // Overwrites the backup with zeros, 4096 bytes longer than the database, so the next
        // backup matches only if it replaces the whole file rather than writing over its start.
        Files.write(backupFile.toPath(), new byte[database().length + 4096]);
        click(backup, R.id.ll_backup);
        // The repeated backup must still leave exactly one row in the external files table, so it
        // reuses the file rather than adding another.
        assertEquals(1, main.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null).getCount());
        byte[] saved = database();
        assertArrayEquals(saved, Files.readAllBytes(backupFile.toPath()));

        // Changes day 1 so that the restore has something to undo.
        CalendarDriver.write(main, 1, "new", false);
        click(backup, R.id.ll_restore);
        Intent picker = shadowOf(backup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Names the backup as media row 1, the single row counted above, and passes it back as the
        // picked document.
        Uri document = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1);
        shadowOf(backup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("Restore complete.", ShadowToast.getTextOfLatestToast());
        // The database is back to the bytes saved by the second backup, so "new" is gone.
        assertArrayEquals(saved, database());

        backup.onBackPressed();
        // Hands the backup screen's result to the calendar, which must reload for the preview
        // below to show the restored "old".
        shadowOf(main).receiveResult(backupIntent, shadowOf(backup).getResultCode(), shadowOf(backup).getResultIntent());
        GridView grid = main.findViewById(R.id.gridview);
        int position = CalendarDriver.cell(main, 1);
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("old", ((TextView) main.findViewById(R.id.txv_memo_preview)).getText().toString());
    }

    @Test
    public void refusalsAndFailuresToastAndChangeNothing() throws Exception {
        BackupActivity backup = openBackup();
        byte[] before = database();
        File other = new File(backupFile.getParentFile(), "other.db");
        other.getParentFile().mkdirs();
        // Three bytes that do not form a database, placed in the backup folder.
        Files.write(other.toPath(), new byte[]{1, 2, 3});
        click(backup, R.id.ll_restore);
        Intent picker = shadowOf(backup).getNextStartedActivityForResult().intent;
        // A restore from this file must fail and leave the live database unchanged.
        shadowOf(backup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        assertEquals("Restore failed.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, database());

        other.delete();
        // Replaces the backup folder with a plain file of the same name, so the backup has nowhere
        // to write.
        backupFile.getParentFile().delete();
        backupFile.getParentFile().createNewFile();
        click(backup, R.id.ll_backup);
        assertEquals("Backup failed.", ShadowToast.getTextOfLatestToast());
        // A failed backup leaves the last-backup date empty.
        assertEquals("", ((TextView) backup.findViewById(R.id.txv_last_back_date)).getText().toString());

        // Calls the permission handler directly with request code 100 and a denial, as if the user
        // had refused.
        backup.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is needed for backup.", ShadowToast.getTextOfLatestToast());
    }
}
