/*
 * Holds app-wide constants: request and result codes passed between screens, codes for theme,
 * password, fingerprint, dialog and date-format options, SharedPreferences keys, the backup folder
 * name and the database name. Each group uses its own distinct numbers.
 */
package com.brisatec.simplediary;

public class Define {
    // 구글 결제 인증을 위한 Define
    static final String GOOGLE_LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    static final String REMOVE_ADS_ID = "removeads";

    static final int DELETE = 1;
    static final int MODIFY = 2;
    static final int VIEW_POPUP = 3;
    static final int VIEW_LIST = 4;
    static final int DATA_CHANGED = 5;
    static final int SETTING = 6;
    static final int SETTING_THEME_CHANGED = 7;
    static final int BACKUP = 8;
    /**
     * Sent in the "result" extra by the backup screen after the database file was replaced.
     */
    static final int BACKUP_CHANGED = 9;
    static final int SETTING_COLORDAY_CHANGED = 10;

    /**
     * Theme codes saved under the saveTheme preference; init maps each one to a toolbar colour.
     */
    static final int THEME1 = 11;
    static final int THEME2 = 12;
    static final int THEME3 = 13;
    static final int THEME4 = 14;
    static final int THEME5 = 15;
    public static final int FINGERPRINT = 50;
    public static final int PASSWORD = 51;

    /**
     * Equals THEME3, the theme used when none is saved.
     */
    static final int DEFAULT_THEME = 13;

    //SharedPreference name
    static final String SPF_NAME = "brisatec_diary";

    static final String IS_REMOVE_ADS_KEY = "remove_ad";

    //Google Drive server root URL (unset: the library default)
    static final String DRIVE_ROOT_URL_KEY = "driveRootUrl";

    //요일 색상 설정 여부
    static final int COLOR_DAY = 20;
    static final int NO_COLOR_DAY = 21;

    //다이얼로그 창 버튼 클릭 여부
    static final int DIALOG_TRUE = 43;
    static final int DIALOG_FALSE = 44;
    static final int DIALOG_NULL = 45;

    //지문 설정 여부
    static final int FINGER_PASSWD_ON = 46;
    static final int FINGER_PASSWD_OFF = 47;

    //패스워드 여부
    static final int PASSWD = 40;
    /**
     * Value of the isPassword preference that makes onResume show the lock screen.
     */
    static final int PASSWD_ON = 41;
    static final int PASSWD_OFF = 42;
    static final int FIRST_PASSWD_INPUT = 30;
    static final int SECOND_PASSWD_INPUT = 31;

    public static final String PASSWORD_NUN = "password_num";

    static final String PACKAGE_NAME = "com.brisatec.simplediary";

    //날짜 형식 변경
    static final int DATE_FORMAT1 = 91;
    static final int DATE_FORMAT2 = 92;
    static final int DATE_FORMAT3 = 93;

    //퍼미션 요청코드
    static final int PERMISSION_REQUEST_CODE = 100;
    static final int RESTORE_REQUEST_CODE = 102;

    /**
     * Folder at the external storage root used by backupDB, restoreDB and writeToFile; unlike the
     * other constants it is not final.
     */
    static String BACKUP_DIR = "brisatecDiary";

    /**
     * getDatabasePath(DBNAME) plus ".db" is the file that backupDBCacheDir reads and
     * openFileFromFilePicker overwrites.
     */
    public static final String DBNAME = "brisatecDiary";

}
