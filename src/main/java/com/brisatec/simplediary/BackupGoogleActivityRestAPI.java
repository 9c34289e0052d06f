/*
 * Backs up the diary's local database file to Google Drive and restores it from a document the
 * user picks, on a screen that also keeps the password lock and toolbar theme. onCreate starts
 * Google sign-in at once, and mDriveServiceHelper exists only after handleSignInResult succeeds;
 * every Drive action quietly does nothing until then. Backup first copies the database to a local
 * file (the cache directory on API 29 and up, external storage below), then calls the helper's
 * createFile and records the time on success. Restore overwrites the database with the picked
 * document's bytes and returns a BACKUP_CHANGED result to the caller. The shared
 * MainActivity.isPasswdSceen flag is cleared in onCreate and set in onStop, and onResume reads it
 * to decide whether to show the password screen.
 */
package com.brisatec.simplediary;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class BackupGoogleActivityRestAPI extends Activity {

    /**
     * Set only by restoreDB after its copy succeeds; pressBackButton reads it to hand
     * BACKUP_CHANGED back to the caller.
     */
    boolean restoreFlag = false;

    Toolbar toolbar;
    ImageButton ibtnBackKey;
    Button btnBackup, btnRestore;
    TextView txvLastBackupDate, txvToolbar;
    LinearLayout llBackupDate, llLoading;

    // 구글 드라이브
    private static final String TAG = "sinwhod";
    /**
     * Request codes that onActivityResult uses to tell the sign-in result from the document-picker
     * result.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 2;

    /**
     * Null until sign-in succeeds; openFilePicker, openFileFromFilePicker, createFile, readFile,
     * saveFile and query all check it and do nothing while it is null.
     */
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Id of the Drive file treated as open for editing: readFile sets it through setReadWriteMode,
     * setReadOnlyMode clears it, and saveFile runs only while it is non-null.
     */
    private String mOpenFileId;

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that this screen left the foreground, so the next onResume asks for the password
        // again if the lock is on.
        MainActivity.isPasswdSceen = true;
        Log.i("sinwhod", "google BackupActivity onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("sinwhod", "google BackupActivity onResume");

        SharedPreferences spf = getSharedPreferences(Define.SPF_NAME, MODE_PRIVATE);
        int isPassword = spf.getInt("isPassword", 0);

        // The lock screen opens only when the stored isPassword value is PASSWD_ON and the screen
        // has been stopped since onCreate cleared the flag.
        if(isPassword == Define.PASSWD_ON){
            if(MainActivity.isPasswdSceen){
                // The stored password is copied into the static MainActivity.password before the
                // lock screen starts, falling back to "0" when none is stored.
                MainActivity.password = spf.getString("password", "0");
                Intent intent = new Intent(getApplicationContext(), PasswdConfirmActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_drive);
        // Cleared here because onResume runs right after onCreate; with the flag left true the
        // lock screen could appear as soon as this screen opens.
        MainActivity.isPasswdSceen = false;
        toolbar = findViewById(R.id.toolbar_google_backup);
        ibtnBackKey = findViewById(R.id.imgbtn_back);
        btnBackup = findViewById(R.id.btn_google_backup);
        btnRestore = findViewById(R.id.btn_google_restore);
        txvLastBackupDate = findViewById(R.id.txv_last_back_date);
        llBackupDate = findViewById(R.id.ll_backup_date);
        txvToolbar = findViewById(R.id.txv_toolbar_google_backup);
        llLoading = findViewById(R.id.ll_loading);

        //권한 확인
        checkPermission();

        // Must follow the findViewById calls above, since init writes to toolbar and
        // txvLastBackupDate.
        init();

        // Authenticate the user. For most apps, this should be done when the user performs an
        // action that requires Drive access rather than in onCreate.
        requestSignIn();

        //뒤로가기 버튼을 클릭했을 때
        ibtnBackKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressBackButton();
            }
        });

        //구글 백업 버튼 클릭 했을 때
        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sinwhod", "구글 백업 버튼 클릭");
                // The upload only happens once sign-in has finished; before that createFile
                // returns without any feedback.
                createFile();
            }
        });

        //구글 복원 버튼 클릭 했을 때
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore starts from the Drive picker; the chosen Uri comes back through
                // onActivityResult to openFileFromFilePicker.
                openFilePicker();
            }
        });
    }

    /**
     * 요청 코드에 대한 결과 데이터에 응답
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results are ignored: a failed sign-in leaves mDriveServiceHelper
        // null, and a picker closed without a choice restores nothing.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;

            case REQUEST_CODE_OPEN_DOCUMENT:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    Log.i("sinwhod", "선택 uri = " + uri);
                    if (uri != null) {
                        openFileFromFilePicker(uri);
                        Log.i("sinwhod", "파일 선택");
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 구글 로그인 창 생성
     */
    private void requestSignIn() {
        Log.d(TAG, "Requesting sign-in");

        // DRIVE_FILE limits access to files this app created or the user opened with it; the
        // credential built after sign-in asks for the same scope, so the token matches what was
        // granted.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // 구글 로그인 창을 생성하기 위해서 인텐트 시작
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * signed-in 구글 드라이브 서비스 생성
     */
    private void handleSignInResult(Intent result) {
        // The account arrives through an asynchronous Task; the Drive client is built in the
        // success listener, and a failure is only logged, which leaves the backup and restore
        // buttons inert.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d(TAG, "Signed in as " + googleAccount.getEmail());

                    // GoogleAccountCredential 객체를 이용하여 우리 계정으로 부터 우리의 Google Drive에
                    // 액세스 권한을 가진다.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    // Binds the credential to the signed-in account so that tokens are fetched for
                    // that user.
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive.Builder driveBuilder =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName("Drive API Migration");
                    // An optional root URL stored under DRIVE_ROOT_URL_KEY replaces the Drive
                    // endpoint; when the key is missing the value is null and the library default
                    // stays.
                    String driveRootUrl = getSharedPreferences(Define.SPF_NAME, MODE_PRIVATE).getString(Define.DRIVE_ROOT_URL_KEY, null);
                    if (driveRootUrl != null) {
                        driveBuilder.setRootUrl(driveRootUrl);
                    }
                    Drive googleDriveService = driveBuilder.build();

                    // The DriveServiceHelper encapsulates all REST API and SAF functionality.
                    // Its instantiation is required before handling any onClick actions.
                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService, getApplicationContext());

                    Log.i("sinwhod", "handleSignInResult = " + result);
                })
                .addOnFailureListener(exception -> Log.e(TAG, "Unable to sign in.", exception));
    }

    /**
     * 파일 선택하는 activity 시작
     * 선택한 파일은 onActivityResult()에 Uri 반환함
     */
    private void openFilePicker() {
        // Before sign-in finishes this does nothing.
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Opening file picker.");

            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent();
            startActivityForResult(pickerIntent, REQUEST_CODE_OPEN_DOCUMENT);
        }
    }

    /**
     * Copies the file at the {@code uri} returned by the Storage Access
     * Framework {@link Intent} created by {@link DriveServiceHelper#createFilePickerIntent()}
     * over the local database file.
     */
    private void openFileFromFilePicker(Uri uri) {

        // Reads the picked document through the content resolver and writes it over the same
        // database file that backupDBCacheDir copies from.
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Opening " + uri.getPath());
            ContentResolver contentResolver = getContentResolver();
            // getDatabasePath(Define.DBNAME) plus ".db" gives the file
            // .../databases/brisatecDiary.db.
            String dbPathName = getDatabasePath(Define.DBNAME) + ".db";
            File file = new File(dbPathName);

            byte[] buffer = new byte[1024];
            int count = 0;

            try{
                OutputStream output = new FileOutputStream(file);
                InputStream input = contentResolver.openInputStream(uri);

                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // exactly the bytes just read, up to 1024.
                while((count = input.read(buffer)) > 0){
                    output.write(buffer, 0, count);
                }

                output.close();
                input.close();

                // Drops any Drive file id that was open for editing.
                setReadOnlyMode();

                // The result stays set until finish, so pressBackButton keeps BACKUP_CHANGED even
                // though restoreFlag stays false on this path.
                Intent intent = new Intent();
                intent.putExtra("result", Define.BACKUP_CHANGED);
                setResult(RESULT_OK, intent);

                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_success), Toast.LENGTH_SHORT).show();
            }catch(Exception e){
                // Any exception, including the one raised by a null stream from openInputStream,
                // shows the failure toast and sets no result.
                Log.i(TAG, "error1 = " + e);
                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * DB 백업 파일을 만든 뒤 Drive에 백업 파일 생성
     */
    private void createFile() {
        // Without the helper nothing happens, not even the loading overlay.
        if (mDriveServiceHelper != null) {
            Log.i(TAG, "Creating a file.");
            // The overlay is hidden again by successBackup, by failedBackup or by the early return
            // below.
            llLoading.setVisibility(View.VISIBLE);

            //백업 파일 생성
            boolean copied;
            // On API 29 and up the copy goes to the app's cache directory; below that, backupDB
            // writes it under Define.BACKUP_DIR on external storage.
            if(Build.VERSION.SDK_INT >= 29) {
                Log.i(TAG, "Q 이상");
                copied = backupDBCacheDir();
            }else{
                copied = backupDB();
            }
            // A failed copy has been toasted already, so no old or missing file is uploaded.
            if(!copied) {
                llLoading.setVisibility(View.GONE);
                return;
            }

            // The upload runs asynchronously, and the listeners hide the overlay when it
            // completes.
            mDriveServiceHelper.createFile()
                    .addOnSuccessListener(fileId -> {
                        successBackup();
                    })
                    .addOnFailureListener(exception -> {
                        failedBackup(exception);
                    });
        }
    }

    /**
     * 구글 Drive 백업 성공
     */
    public void successBackup(){
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // Pattern letter k gives the hour as 1 to 24, so a backup at 00:05 shows as 24:05 with
        // that same day's date.
        String sDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault()).format(date);

        //백업 날짜 출력
        llBackupDate.setVisibility(View.VISIBLE);
        txvLastBackupDate.setText(sDate);

        //백업 날짜 저장
        SharedPreferences spf = getSharedPreferences(Define.SPF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("googleLastBackupDate", sDate);
        // commit writes synchronously; init reads googleLastBackupDate the next time this screen
        // opens.
        editor.commit();

        Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_success), Toast.LENGTH_SHORT).show();

        llLoading.setVisibility(View.GONE);
    }

    /**
     * 구글 Drive 백업 실패
     */
    public void failedBackup(Exception exception){
        // The exception is neither shown nor logged; the user sees only the generic failure toast.
        Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
        llLoading.setVisibility(View.GONE);
    }

    /**
     * 열기 / 쓰기 모드에 대한 ID로 파일을 엽니다.
     */
    private void readFile(String fileId) {
        // Marks the file as open for editing only after the helper reads it successfully; a
        // failure is logged and leaves mOpenFileId as it was.
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Reading file " + fileId);

            mDriveServiceHelper.readFile(fileId)
                    .addOnSuccessListener(nameAndContent -> {
                        setReadWriteMode(fileId);
                    })
                    .addOnFailureListener(exception ->
                            Log.e(TAG, "Couldn't read file.", exception));
        }
    }

    /**
     * 현재 메타 데이터 및 내용으로 열린 파일 저장
     */
    private void saveFile() {
        // Runs only while a file is open; it writes a fixed name and content string to that file
        // id, and only a failure is reported, in the log.
        if (mDriveServiceHelper != null && mOpenFileId != null) {
            Log.d(TAG, "Saving " + mOpenFileId);

            String fileName = "filename";
            String fileContent = "brisatec";

            mDriveServiceHelper.saveFile(mOpenFileId, fileName, fileContent)
                    .addOnFailureListener(exception ->
                            Log.i(TAG, "Unable to save file via REST.", exception));
        }
    }

    /**
     * 모든 파일을 쿼리
     */
    private void query() {
        // Asks the helper for the Drive file list; on success the names are gathered and the
        // screen returns to read-only mode.
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Querying for files.");

            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(fileList -> {
                        StringBuilder builder = new StringBuilder();
                        for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                            builder.append(file.getName()).append("\n");
                        }

                        setReadOnlyMode();
                    })
                    .addOnFailureListener(exception -> Log.e(TAG, "Unable to query files.", exception));
        }
    }

    /**
     * 열린 파일 ID를 지우고
     * 보기 전용 모드로 돌아갑니다.
     */
    private void setReadOnlyMode() {
        // Read-only here means no Drive file id is held, so saveFile has nothing to write.
        mOpenFileId = null;
    }

    /**
     * 콘텐츠를 편집 할 수있는 파일 열기
     */
    private void setReadWriteMode(String fileId) {
        mOpenFileId = fileId;
    }

    /**
     * dbfolder/dbfile.db를 DBFolder/brisatecDiary.db 로 백업
     */
    boolean backupDB(){

        //백업 폴더를 만든다.
        String dirPath = Define.BACKUP_DIR;
        // Creates one directory level named Define.BACKUP_DIR at the external storage root when it
        // is absent.
        File file = new File(Environment.getExternalStorageDirectory(), dirPath);

        if(file.exists() == false){
            file.mkdir();
            Log.i("sinwhod", "폴더 만듦" + file);
        }else {
            Log.i("sinwhod", "폴더 있음" + file);
        }

        try{
            File sd = Environment.getExternalStorageDirectory(); //외부 sd 카드 경로
            File data = Environment.getDataDirectory(); //application 데이터 폴더 경로
            Log.i("sinwhod", "sd = " + sd);
            Log.i("sinwhod", "data = " + data);
            Log.i("sinwhod", "canWrite = " + sd.canWrite());

            // The copy and the media scan run only when external storage is writable.
            if(sd.canWrite()) {
                String backupDir = "//" + Define.BACKUP_DIR + "//";
                // This path is relative to Environment.getDataDirectory(), and java.io.File
                // collapses the doubled slashes, giving <data
                // dir>/data/com.brisatec.simplediary/databases/brisatecDiary.db.
                String currentDBPath = "//data//com.brisatec.simplediary//databases//brisatecDiary.db";
                String backupDBPath = backupDir + "brisatecDiary.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                Log.i("sinwhod", "currentDB = " + currentDB);
                Log.i("sinwhod", "backupDB = " + backupDB);
                Log.i("sinwhod", "backupDBPath = " + backupDBPath);

                // The output stream truncates the backup file, and transferFrom copies src.size()
                // bytes from position 0, so the backup becomes a byte copy of the database.
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                //백업폴더 스캔하여 파일 생성
                Log.i("sinwhod", "file = file://" + sd + "/brisatecDiary.db");
                // Asks the media scanner to index the backup file so that file browsers can see
                // it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + sd + "//" + Define.BACKUP_DIR + "//brisatecDiary.db")));
            }

        }catch(Exception e){
            // Any exception returns false after the toast, so createFile hides the overlay and
            // skips the upload.
            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
            Log.i("sinwhod", "btnBackup 실패 " + e);
            return false;
        }
        return true;
    }

    //brisatecDiary.db 생성 및 문자열 데이터 기록
    public void writeToFile(String data) {
        // Writes the given string as brisatecDiary.db in Define.BACKUP_DIR on external storage,
        // creating any missing parent directories with mkdirs.
        String dirPath = "//" + Define.BACKUP_DIR + "//";
        File sd = new File(Environment.getExternalStorageDirectory(), dirPath);

        if(sd.exists() == false){
            sd.mkdirs();
        }

        File backupDB = new File(sd,"brisatecDiary.db");
        Log.i("sinwhod", "write path = " + backupDB.getPath());
        try {
            // createNewFile returns false only when the file already exists; the stream below
            // truncates it either way.
            backupDB.createNewFile();
            FileOutputStream fos = new FileOutputStream(backupDB);
            // Uses the platform default charset; closing the writer flushes its text into fos.
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.append(data);
            osw.close();
            fos.flush();
            fos.close();

            //백업폴더 스캔하여 파일 생성
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory() + "//" + Define.BACKUP_DIR + "//brisatecDiary.db")));
        } catch (IOException e) {
            // Write errors are only logged, with no toast and no media scan.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * DBFolder/brisatecDiary.db를  dbfolder/dbfile.db로 복원
     */
    void restoreDB(){
        // Reverses backupDB: the external-storage copy becomes the source and the app's database
        // file the target, and restoreFlag is set only after the copy completes.
        try{
            File sd = Environment.getExternalStorageDirectory(); //외부 sd 카드 경로
            File data = Environment.getDataDirectory(); //application 데이터 폴더 경로

            // When storage is not writable nothing happens and no toast appears.
            if(sd.canWrite()){
                String backupDir = "//" + Define.BACKUP_DIR + "//";
                String restoreDBPath = "//data//com.brisatec.simplediary//databases//brisatecDiary.db";
                String currentDBPath = backupDir + "brisatecDiary.db";
                File restoreDB = new File(data, restoreDBPath);
                File currentDB = new File(sd, currentDBPath);
                Log.i("sinwhod", "db = " + currentDBPath);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(restoreDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_success), Toast.LENGTH_SHORT).show();

                restoreFlag = true;
            }
        }catch(Exception e){
            // Any exception shows the failure toast and does not set restoreFlag.
            Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when neither storage permission is denied; otherwise it requests both
     * under PERMISSION_REQUEST_CODE and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        Log.i("sinwhod", "APIVersion = " + Build.VERSION.SDK_INT);
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)
        {
            // 권한이 거부(-1, PERMISSION_DENIED) 상태가 아닌지로 확인
            Log.i("sinwhod", "Permission is granted");
            return true;

        } else {

            Log.i("sinwhod", "Permission is revoked");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, Define.PERMISSION_REQUEST_CODE);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case Define.PERMISSION_REQUEST_CODE:
                // Only the first entry, the write-storage permission, decides success; an empty
                // array, as when the request is interrupted, counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("sinwhod", "퍼미션 권한 얻음 = " + grantResults.length);
                } else {
                    Log.i("sinwhod", "퍼미션 권한 얻지 못함");
                    Toast.makeText(getApplicationContext(), getString(R.string.permission_backup), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Applies the saved theme colour to the toolbar and shows the last Drive backup date, which is
     * empty when none was saved.
     */
    public void init(){
        SharedPreferences spf = getSharedPreferences(Define.SPF_NAME, MODE_PRIVATE);
        // Without a saved value the theme is DEFAULT_THEME, 13, which matches THEME3; a value
        // outside THEME1 to THEME5 leaves the toolbar background unchanged.
        int theme = spf.getInt("saveTheme", Define.DEFAULT_THEME);
        Log.i("sinwhod", "theme = " + theme);

        switch (theme){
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
        }

        //최근 백업 날짜 불러옴
        String dateLog = getSharedPreferences(Define.SPF_NAME, MODE_PRIVATE).getString("googleLastBackupDate", "");
        txvLastBackupDate.setText(dateLog);
    }

    /**
     * Reports BACKUP_CHANGED only when restoreDB set restoreFlag; a result set earlier by
     * openFileFromFilePicker is kept, because finish delivers the last setResult.
     */
    void pressBackButton(){
        Log.i("sinwhod", "백버튼 클릭");
        if(restoreFlag) {
            Intent intent = new Intent();
            intent.putExtra("result", Define.BACKUP_CHANGED);
            setResult(RESULT_OK, intent);
        }
        finish();
        // Called after finish so that the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * The system back key takes the same path as the toolbar back button, so both report results
     * the same way.
     */
    @Override
    public void onBackPressed(){
        pressBackButton();
    }

    /**
     * Copies the database file into the app cache directory as brisatecDiary.db; both paths are
     * app-private, so storage permissions and canWrite do not matter here, and the sd, data and
     * canWrite values are only logged.
     */
    boolean backupDBCacheDir(){

        try{
            File sd = Environment.getExternalStorageDirectory(); //외부 sd 카드 경로
            File data = Environment.getDataDirectory(); //application 데이터 폴더 경로
            Log.i("sinwhod", "sd = " + sd);
            Log.i("sinwhod", "data = " + data);
            Log.i("sinwhod", "canWrite = " + sd.canWrite());

            File currentDB = new File(getDatabasePath(Define.DBNAME) + ".db");
            File backupDB = new File(getCacheDir() + "/" + Define.DBNAME + ".db");

            Log.i("sinwhod", "currentDB = " + currentDB);
            Log.i("sinwhod", "backupDB = " + backupDB);

            // Same truncating channel copy as backupDB; any exception returns false after a toast.
            FileChannel src = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();

        }catch(Exception e){
            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
            Log.i("sinwhod", "btnBackup 실패11 " + e);
            return false;
        }
        return true;
    }
}
