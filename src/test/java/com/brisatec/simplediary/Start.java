/*
 * One test does the whole run in order. It registers the provider and stores the Drive URL before
 * IntroActivity is built, waits for the intent the intro starts, and builds MainActivity from it.
 * It then reads the header, adapter and decor view of that activity, and stops the server only
 * after the image is written.
 */
package com.brisatec.simplediary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.android.providers.media.MediaProvider;
import com.google.drive.DriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its Android host here (README: mvn -B test -Dtest=Start).
 * It opens the launcher activity as Android's launcher does, follows the intent that IntroActivity
 * starts, prints the calendar that MainActivity shows and writes target/calendar.png. The host's
 * stand-ins are in place first: the media provider, and the Drive server that the app points at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Registered under the media authority before any activity exists, so media queries and
        // inserts reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        // Uploads made during the run go under target/drive.
        DriveServer drive = new DriveServer(new File("target/drive"));
        context.getSharedPreferences(Define.SPF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Define.DRIVE_ROOT_URL_KEY, drive.getRootUrl()).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        Intent next = null;
        // Polls up to 50 times at 100 ms, about 5 seconds, and stops as soon as an intent has been
        // started.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(intro).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        System.out.println(((TextView) main.findViewById(R.id.txv_date_display)).getText());
        ListAdapter cells = ((GridView) main.findViewById(R.id.gridview)).getAdapter();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < cells.getCount(); i++) {
            // Each cell is right-aligned in five characters. The row is printed after every
            // seventh item (i % 7 == 6) or at the last one, so 35 cells print as five rows of
            // seven.
            row.append(String.format("%5s", cells.getItem(i)));
            if (i % 7 == 6 || i == cells.getCount() - 1) {
                System.out.println(row);
                row.setLength(0);
            }
        }

        View screen = main.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi, a density of 2, so the bitmap is at
        // most 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/calendar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        drive.stop();
    }
}
