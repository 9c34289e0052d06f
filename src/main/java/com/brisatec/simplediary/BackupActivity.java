/*
 * Copies the diary's SQLite database file to and from shared storage and tells the screen that
 * started it when a restore happened. Clicks branch on the API level. Below 29, restoreDB and
 * backupDB copy directly between the app's databases directory and a folder on external storage.
 * From 29, backupDBApi29 writes through MediaStore into Documents, reusing the row getBackupUri
 * finds, and restoreDBApi29 opens the document picker, whose answer arrives in onActivityResult.
 * Each successful backup stores a formatted time under lastBackupDate in the brisatec_diary
 * preferences and shows it; each successful restore sets restoreFlag, which pressBackButton turns
 * into a RESULT_OK result. The static MainActivity.isPasswdSceen is cleared on create and set on
 * stop, so onResume asks for the password only when the screen returns after being stopped.
 */
package com.brisatec.simplediary;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupActivity extends Activity {
    /**
     * Stays true once any restore succeeds in this instance; pressBackButton reads it to decide
     * whether the caller is told the database changed.
     */
    boolean restoreFlag = false;

    LinearLayout llBackup;
    LinearLayout llRestore;
    TextView txvLastBackupDate;
    ImageButton ibtnBackKey;
    Toolbar toolbar;

    /**
     * Folder under the external storage root used by the pre-29 copy paths; joined with dbName it
     * gives <root>/brisatecDiary/brisatecDiary.db.
     */
    String saveFolder = "brisatecDiary";              // 백업 폴더명
    /**
     * Base name of the database; ".db" is appended wherever it becomes a file name, and
     * getBackupUri and onActivityResult match against that full name.
     */
    String dbName = "brisatecDiary";
    String packageName = "com.brisatec.simplediary";  // 백업할 앱의 패키지

    @Override
    public void onBackPressed() {
        // Routed through pressBackButton so the system back key also sets the restore result and
        // plays the slide-out animation.
        pressBackButton();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the screen left the foreground, so the next onResume asks for the password if
        // the lock is on.
        MainActivity.isPasswdSceen = true;
        Log.i("sinwhod", "BackupActivity onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("sinwhod", "BackupActivity onResume");

        // 비밀번호 잠금에서 백그라운드 -> 포그라운드로 진입했을 경우 비밀번호 확인
        SharedPreferences pref = getSharedPreferences("brisatec_diary", Context.MODE_PRIVATE);
        int isPassword = pref.getInt("isPassword", 0);
        // Both conditions are needed: the lock must be switched on, and the screen must have been
        // stopped since onCreate cleared the flag, so the first resume after creation never
        // prompts. Opening the document picker stops this activity too, so coming back from it can
        // prompt as well.
        if (isPassword == Define.PASSWD_ON && MainActivity.isPasswdSceen) {
            // The stored password is loaded into the shared static before the confirm screen
            // starts, with "0" when none is saved.
            MainActivity.password = pref.getString("password", "0");
            Intent intent = new Intent(getApplicationContext(), PasswdConfirmActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        // Cleared so the onResume that follows creation does not show the password screen.
        MainActivity.isPasswdSceen = false;

        llBackup = findViewById(R.id.ll_backup);
        llRestore = findViewById(R.id.ll_restore);
        txvLastBackupDate = findViewById(R.id.txv_last_back_date);
        ibtnBackKey = findViewById(R.id.imgbtn_back);
        toolbar = findViewById(R.id.toolbar);

        // Requests both storage permissions if either is denied; the user's answer arrives later
        // in onRequestPermissionsResult.
        checkPermission();  // 외부 스토리지 사용 권한 요청

        // 테마색 세팅
        SharedPreferences pref = getSharedPreferences("brisatec_diary", Context.MODE_PRIVATE);
        // A stored value outside THEME1 to THEME5 falls to default and leaves the toolbar with its
        // layout color.
        int saveTheme = pref.getInt("saveTheme", Define.DEFAULT_THEME); // 테마컬러 설정
        switch (saveTheme) {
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

        // mkdir creates only the last directory level under the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory(), Define.BACKUP_DIR);
        if (!folder.exists()) {
            folder.mkdir(); //폴더 생성합니다.
            Log.i("sinwhod", "폴더 만듦" + folder);
        } else {
            Log.i("sinwhod", "폴더 있음" + folder);
        }

        // 마지막 백업일 세팅
        txvLastBackupDate.setText(pref.getString("lastBackupDate", ""));

        // 백업 버튼 클릭
        llBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("sinwhod", "백업하기 리니어 글자 클릭");

                // 안드로이드 10(API 29) 이상 버전일때(외부 스토리지 사용 제한)
                if (Build.VERSION.SDK_INT >= 29) {
                    Log.i("sinwhod", "q");
                    backupDBApi29();
                } else    // 안드로이드 10 미만 버전일때
                    backupDB();
            }
        });

        // 복원 버튼 클릭
        llRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("sinwhod", "복원하기 클릭");
                // 안드로이드 10(API 29) 이상 버전일때(외부 스토리지 사용 제한)
                if (Build.VERSION.SDK_INT >= 29) {
                    restoreDBApi29();
                } else    // 안드로이드 10 미만 버전일때
                    restoreDB();
            }
        });

        // 백버튼 클릭
        ibtnBackKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressBackButton();
            }
        });
    }

    // 외부 스토리지에서 백업된 db 복원
    void restoreDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // When the external storage root is not writable, nothing is copied and no toast is
            // shown.
            if (sd.canWrite()) {
                // File collapses the doubled slashes, so with a data directory of /data this
                // resolves to /data/data/com.brisatec.simplediary/databases/brisatecDiary.db.
                String currentDBPath = "//data//" + packageName + "//databases//" + dbName + ".db";   // 패키지명 : 백업할 앱의 패키지
                String backupDBPath = "//" + saveFolder + "//" + dbName + ".db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                Log.i("sinwhod", "db = " + backupDBPath);


                FileChannel src = new FileInputStream(backupDB).getChannel();
                // Opening a FileOutputStream truncates the live database file before the backup
                // bytes are written into it.
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                // transferFrom starts at position 0 and copies up to src.size() bytes, which for a
                // local file channel is the whole backup.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_success), Toast.LENGTH_SHORT).show();
                restoreFlag = true;
            }
        } catch (Exception e) {
            // A missing backup file, a refused open or a failed copy all end here with the same
            // failure toast.
            Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_failed), Toast.LENGTH_SHORT).show();
        }
    }

    // 외부 스토리지에 db 백업
    void backupDB() {
        // 백업할 폴더 생성
        File folder = new File(Environment.getExternalStorageDirectory(), Define.BACKUP_DIR);
        if (!folder.exists()) {
            folder.mkdir(); //폴더 생성합니다.
            Log.i("sinwhod", "폴더 만듦" + folder);
        } else {
            Log.i("sinwhod", "폴더 있음" + folder);
        }

        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            Log.i("sinwhod", "sd = " + sd);
            Log.i("sinwhod", "data = " + data);

            // Same writability guard as restoreDB: when it fails, the method returns without a
            // toast or a date update.
            if (sd.canWrite()) {
                String currentDBPath = "//data//" + packageName + "//databases//" + dbName + ".db";   // 패키지명 : 백업할 앱의 패키지
                String backupDBPath = "//" + saveFolder + "//" + dbName + ".db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                Log.i("sinwhod", "currentDB = " + currentDB);
                Log.i("sinwhod", "backupDB = " + backupDB);
                Log.i("sinwhod", "backupDBPath = " + backupDBPath);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_success), Toast.LENGTH_SHORT).show();

                Log.i("sinwhod", "file = " + "file://" + sd + "/brisatecDiary.db");
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + sd + "//" + saveFolder + "//" + dbName + ".db")));

                // 백업 성공했을 시 백업일 설정
                long nowTime = System.currentTimeMillis();
                Date date = new Date(nowTime);
                // kk is the 1-24 hour field, so a backup taken at half past midnight shows as
                // 24:30:00 rather than 00:30:00.
                String lastBackupDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault()).format(date);
                txvLastBackupDate.setText(lastBackupDate);

                SharedPreferences.Editor editor = getSharedPreferences("brisatec_diary", Context.MODE_PRIVATE).edit();
                editor.putString("lastBackupDate", lastBackupDate);
                // commit writes the preference synchronously, before the method returns.
                editor.commit();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
            Log.i("sinwhod", "btnBackup 실패 " + e);
        }
    }

    // 화면닫기(백버튼 종류 이벤트)
    void pressBackButton() {
        Log.i("sinwhod", "백버튼 클릭");
        // 데이터 복원이 클릭 되었을때
        if (restoreFlag) {
            Intent intent = new Intent();
            intent.putExtra("result", Define.BACKUP_CHANGED);
            setResult(RESULT_OK, intent);
        }

        finish();
        // Called after finish so the closing uses the slide-right animation instead of the default
        // one.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    // Permission check
    public boolean checkPermission() {
        Log.i("sinwhod", "APIVersion = " + Build.VERSION.SDK_INT);

        // 외부 메모리 사용 권한이 허용된 상태인지 검사한다.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
            Log.i("sinwhod", "Permission is granted");
            return true;
        } else { //권한이 없다면 사용자에게 권한을 요청한다.  사용자는 대화상자를 보고 허용/거부 버튼을 누를 수 있다.
            Log.i("sinwhod", "Permission is revoked");
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // The request is asynchronous: false is returned at once, and the user's answer comes
            // through onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
            requestPermissions(permissions, Define.PERMISSION_REQUEST_CODE);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

        // 실제 권한이 있는지 한번더 체크
        switch (permsRequestCode) {
            case Define.PERMISSION_REQUEST_CODE:
                // Only the first entry is inspected, which is the write permission in the order
                // requested; an empty array from an interrupted request counts as denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//권한 허용 클릭
                    Log.i("sinwhod", "퍼미션 권한 얻음 = " + grantResults.length);
                } else { //권한 거부 클릭
                    Log.i("sinwhod", "퍼미션 권한 얻지 못함");
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.permission_backup), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    // MediaStore를 이용해 Documents 폴더에 db 백업
    void backupDBApi29() {
        try {

            // Media Store 에 삽입할 데이터
            ContentValues local = new ContentValues();

            // 데이터의 표시 이름 설정하기
            local.put(MediaStore.Downloads.DISPLAY_NAME, dbName + ".db");

            // 데이터의 mime type 설정
            local.put(MediaStore.Downloads.MIME_TYPE, "application/x-sqlite3");

            // 데이터의 저장위치 설정
            local.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + Define.BACKUP_DIR + "/");

            ContentResolver contentResolver = getContentResolver();
            // 이미 백업파일이 있으면 덮어쓰고, 없으면 새로 만든다
            Uri uri = getBackupUri();
            // getBackupUri returns null both when nothing matches and on any query error, so
            // either case leads to inserting a new row.
            if (uri == null) {
                uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), local);
            }

            // getDatabasePath(dbName) ends in brisatecDiary without an extension, so ".db" is
            // appended to reach the actual database file.
            File dbFile = new File(getDatabasePath(dbName).toString() + ".db");
            // Mode "wt" opens for writing and truncates, so overwriting an older, larger backup
            // leaves none of its trailing bytes.
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "wt", null);

            FileChannel src = new FileInputStream(dbFile).getChannel();
            FileChannel dst = new FileOutputStream(parcelFileDescriptor.getFileDescriptor()).getChannel();
            dst.transferFrom(src, 0, src.size());

            src.close();
            dst.close();
            parcelFileDescriptor.close();

            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_success), Toast.LENGTH_SHORT).show();

            // 백업 성공했을 시 백업일 설정
            long nowTime = System.currentTimeMillis();
            Date date = new Date(nowTime);
            String backupDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault()).format(date);
            txvLastBackupDate.setText(backupDate);

            SharedPreferences.Editor editor = getSharedPreferences("brisatec_diary", Context.MODE_PRIVATE).edit();
            editor.putString("lastBackupDate", backupDate);
            // apply saves the preference asynchronously; the label already shows the new date.
            editor.apply();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
            Log.i("sinwhod", "btnBackup 실패 " + e);
        }
    }

    // 안드로이드 10 이상에서의 db 복원은 SAF 방식으로 한다
    void restoreDBApi29() {
        // The chosen document comes back in onActivityResult under RESTORE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered in the picker; the picked file is filtered by name afterwards.
        intent.setType("*/*");
        startActivityForResult(intent, Define.RESTORE_REQUEST_CODE);
    }

    // 이미 존재하는 파일의 Uri경로를 읽는다
    Uri getBackupUri() {
        Uri backupUri = null;
        try {
            Uri collection = MediaStore.Files.getContentUri("external");

            // Matches rows whose RELATIVE_PATH equals the backup folder exactly, including the
            // trailing slash that backupDBApi29 stores.
            String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
            String[] selectionArgs = new String[]{Environment.DIRECTORY_DOCUMENTS + "/" + Define.BACKUP_DIR + "/"};

            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(collection, null, selection, selectionArgs, null);

            // With no rows in the folder, null tells the caller to insert a fresh entry.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            // The first row whose display name equals brisatecDiary.db wins; other files in the
            // same folder are skipped.
            while (cursor.moveToNext()) {
                String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                Log.i("sinwhod", "filename = " + filename);
                if (filename.equals(dbName + ".db")) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    // The row id appended to the Files collection gives a content URI that
                    // openFileDescriptor can write to.
                    backupUri = ContentUris.withAppendedId(collection, id);
                    break;
                }
            }
            cursor.close();

            if (backupUri != null) {
                return backupUri;
            }
        } catch (Exception e) {
        }
        // Any exception, including one from a null cursor, is swallowed and reported as null, the
        // same as no match.
        return null;
    }

    // 백업파일의 Uri주소를 얻고난뒤 복원한다
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        Log.i("sinwhod", "onActivityResult");

        // requestCode = 102 복원할 백업파일 선택 결과
        if (requestCode == Define.RESTORE_REQUEST_CODE && resultCode == RESULT_OK) {
            Log.i("sinwhod", "onActivityResult ok");

            // A document URI may hold only an id, so the provider's display name is checked when
            // it gives one.
            String pickedName = resultData.getData().toString();
            Cursor nameCursor = getContentResolver().query(resultData.getData(), new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (nameCursor != null && nameCursor.moveToFirst())
                pickedName = nameCursor.getString(nameCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            if (nameCursor != null)
                nameCursor.close();
            // contains accepts any name holding brisatecDiary.db: my_brisatecDiary.db passes,
            // while brisatecDiary (1).db is rejected before the database is touched.
            if (!pickedName.contains("brisatecDiary.db")) {
                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                File dbFile = new File(getDatabasePath(dbName).toString() + ".db");

                Log.i("sinwhod", "1");
                Uri backupUri = resultData.getData();
                // The picked document is opened read-only; the picker result carries the
                // permission to read it.
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(backupUri, "r", null);
                Log.i("sinwhod", "2 = " + backupUri);

                FileChannel src = new FileInputStream(parcelFileDescriptor.getFileDescriptor()).getChannel();
                // Opening the output truncates the current database file before any bytes are
                // copied.
                FileChannel dst = new FileOutputStream(dbFile).getChannel();
                dst.transferFrom(src, 0, src.size());
                Log.i("sinwhod", "3");
                dst.transferFrom(src, 0, src.size());
                Log.i("sinwhod", "4");

                src.close();
                dst.close();
                parcelFileDescriptor.close();

                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_success), Toast.LENGTH_SHORT).show();
                // Set only after every copy and close has succeeded, so a failed restore reports
                // no change to the caller.
                restoreFlag = true;
            } catch (Exception e) {
                Log.i("sinwhod", "e = " + e);
                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
