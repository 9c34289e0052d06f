/*
 * Static helpers that check fingerprint availability through the compat library and rewrite
 * yyyyMMdd date strings as yyyy.MM.dd.
 */
package com.brisatec.simplediary;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Util {
    /**
     * Shared by all instances and set by the constructor; dateConvert reads it, so a Util must be
     * constructed before that call.
     */
    static Context context;

    public Util(Context context) {
        Util.context = context;
    }

    public static boolean isFingerprintAuthAvailable(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        // True only when hardware exists and at least one fingerprint is enrolled.
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public static FingerprintManagerCompat getFingerprintManagerCompat(Context context) {
        return FingerprintManagerCompat.from(context);
    }

    public static String dateConvert(String oldDate) {
        String newDate = "";

        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;

        SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat newFormatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

        try {
            // Year, month and day are kept and dots are placed between them; if parsing fails, the
            // exception is logged and the empty string is returned.
            newDate = newFormatter.format(oldFormatter.parse(oldDate));
        } catch (Exception e) {
            Log.i("sinwhod", "dateConvert e = " + e);
        }

        return newDate;
    }
}
