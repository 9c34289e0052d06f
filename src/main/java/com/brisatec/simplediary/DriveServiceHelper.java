package com.brisatec.simplediary;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Wraps Drive calls in Tasks. Every task runs on one single-thread executor, so requests never
 * block the caller and run one at a time in submission order.
 */
public class DriveServiceHelper {
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;
    Context mContext;

    public DriveServiceHelper(Drive driveService, Context context) {
        mDriveService = driveService;
        mContext = context;
    }

    /**
     * Uploads the diary database to the root of the user's My Drive and returns its file ID.
     */
    public Task<String> createFile() {
        // Uploads the local database copy as a new Drive file named "brisatecDiary_<yyyy-MM-dd>.db".
        // files().create always adds a file, so two uploads on the same day give two files with
        // the same name.
        return Tasks.call(mExecutor, () -> {

            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String strCurrentDate = sdf.format(date);

            File metadata = new File()
                    .setParents(Collections.singletonList("root"))
                    .setMimeType("application/x-sqlite3")
                    .setName("brisatecDiary_" + strCurrentDate + ".db");

            java.io.File path;
            // From API 29 the file is read from the app cache directory. On lower versions it is
            // read from the backup folder on external storage.
            if (Build.VERSION.SDK_INT >= 29 ) {  //버전 29부터 path 변경
                getBackupPath();
                path = new java.io.File(mContext.getCacheDir() + "/brisatecDiary.db");
                Log.i("sinwhod","filepath = " + path);
            }else {  //하위 버전에서는 path 그대로
                // java.io.File collapses the doubled separators, so "//" resolves like a single
                // "/".
                String filepath =  Environment.getExternalStorageDirectory()  + "//" + Define.BACKUP_DIR + "//brisatecDiary.db";
                path = new java.io.File(filepath);
                Log.i("sinwhod","path = " + filepath);
            }

            // FileContent opens the file only when execute() runs. A missing file then throws an
            // IOException, and the Task fails.
            FileContent mediaContent = new FileContent("application/x-sqlite3", path);
            mediaContent.setType("application/x-sqlite3");

            File googleFile = mDriveService.files().create(metadata, mediaContent).execute();
            // A null response becomes an IOException, so callers see a failed Task instead of a
            // null id.
            if (googleFile == null) {
                Log.i("sinwhod", "googleFile null");
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    /**
     * Opens the file identified by {@code fileId} and returns a {@link Pair} of its name and
     * contents.
     */
    public Task<Pair<String, String>> readFile(String fileId) {
        // Makes two requests, one for metadata and one for media. readLine strips line
        // terminators, so the returned body is every line joined with no newlines. The bytes are
        // decoded with the default charset.
        return Tasks.call(mExecutor, () -> {
            // Retrieve the metadata as a File object.
            File metadata = mDriveService.files().get(fileId).execute();
            String name = metadata.getName();
            Log.i("sinwhod","aaa= " + name);

            try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                StringBuilder body = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }

                return Pair.create(name, body.toString());
            }
        });
    }

    /**
     * Updates the file identified by {@code fileId} with the given {@code name} and {@code
     * content}.
     */
    public Task<Void> saveFile(String fileId, String name, String content) {
        // Replaces both the name and the content of the file. The content is uploaded as
        // text/plain.
        return Tasks.call(mExecutor, () -> {
            // Create a File containing any metadata changes.
            File metadata = new File().setName(name);

            // Convert content to an AbstractInputStreamContent instance.
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);

            // Update the metadata and contents.
            mDriveService.files().update(fileId, metadata, contentStream).execute();
            return null;
        });
    }

    /**
     * Returns a {@link FileList} of the files in the user's Drive space.
     */
    public Task<FileList> queryFiles() {
        // Returns a single page of results from list(). The "drive" space limits the results to
        // the user's Drive and excludes appDataFolder.
        return Tasks.call(mExecutor, () ->
                mDriveService.files().list().setSpaces("drive").execute());
    }

    /**
     * Returns an {@link Intent} for opening the Storage Access Framework file picker.
     */
    public Intent createFilePickerIntent() {
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams. The MIME
        // type narrows it to SQLite files.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/x-sqlite3");

        return intent;
    }

    /**
     * Opens a file from its {@code uri} returned from the Storage Access Framework file picker
     * initiated by {@link #createFilePickerIntent()}.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            // Retrieve the document's display name from its metadata.
            String name;
            // A null cursor or a cursor with no rows ends the Task with an IOException before the
            // content is read.
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {

                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = cursor.getString(idx);
                    Log.i("sinwhod","openFileUsingStorageAccessFramework = " + idx);
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }
            // As in readFile, line breaks are dropped from the returned text.
            try (InputStream is = contentResolver.openInputStream(uri);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                return Pair.create(name, stringBuilder.toString());
            }
        });
    }

    /**
     * 백업 db 파일의 경로를 반환
     */
    String getBackupPath() {
        // Looks up Documents/<BACKUP_DIR>/ in MediaStore. RELATIVE_PATH values end with "/", so
        // the selection argument does too. Returns null when nothing matches, the DATA path when
        // brisatecDiary.db is found, and "" otherwise or on any exception.
        Uri externalUri = MediaStore.Files.getContentUri("external");
        String[] selectionArgs = {Environment.DIRECTORY_DOCUMENTS + "/" + Define.BACKUP_DIR + "/"};
        String backupPath = "";

        try {
            Cursor cursor = mContext.getContentResolver().query(externalUri, null, MediaStore.MediaColumns.RELATIVE_PATH + "=?" , selectionArgs, null);

            // A null cursor throws here inside the try and ends as the "" result.
            if(cursor.getCount() == 0 ) {  //백업파일이 존재하지 않는다면
                cursor.close();
                return null;
            }

            while(cursor.moveToNext()){ //백업 db가 존재할 경우
                String filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));

                Log.i("sinwhod","filename = " + filename);

                if( filename.equals("brisatecDiary.db")) {  //백업할 db 파일이 존재할 때

                    cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH));

                    // DATA holds the absolute filesystem path. getColumnIndexOrThrow throws if the
                    // column is missing, and the catch below turns that into "".
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    backupPath = cursor.getString(dataColumn);
                    Log.i("sinwhod","curot111 = " + backupPath);
                    Log.i("sinwhod","cursor = " + cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)));

                    cursor.close();
                    return backupPath;

                }

            }
            cursor.close();

        }catch(Exception e){
            Log.i("sinwhod","z1111 = " + e );
            return "";
        }

        return backupPath;
    }
}
