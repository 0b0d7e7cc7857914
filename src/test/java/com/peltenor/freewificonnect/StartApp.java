/*
 * Runs HomeActivity end to end under Robolectric with the main looper paused, so nothing queued on
 * it runs until the code idles it. The local web service and the permissions are set up before the
 * activity, and the services it requested are created next. A location and scan results are then
 * fed in, and the looper is pumped while worker threads run in real time. Last, the window is
 * measured and laid out at 720x1280 by hand, then printed and drawn to a bitmap.
 */
package com.peltenor.freewificonnect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenor.freewificonnect.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start example (README): plays the phone, launches HomeActivity as the launcher would, prints
 * the texts on screen and saves target/screens/home.png. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestPhone.startServer();
        TestPhone.grantPermissions();
        // setup runs create, start and resume, so services requested in those callbacks are queued
        // before the next call drains them.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Only requests queued by this point are started; later ones stay recorded but unrun.
        TestPhone.startRequestedServices();
        View skip = activity.findViewById(R.id.skip_btn);
        // Clicked only when present and visible, so the run continues whether or not the intro is
        // showing.
        if (skip != null && skip.isShown()) {
            skip.performClick();
        }
        TestPhone.fix(TestPhone.LAT, TestPhone.LNG);
        TestPhone.scan(TestPhone.readScanFile("stubs/data/scan_results.txt"));
        // The lists are built again on the service's REFRESH, every 10 s, once the download is stored.
        for (int i = 0; i < 40; i++) {
            // About 8 s of real sleep in total; each idle delivers whatever the worker threads
            // posted in the meantime.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            // Once, half way through, the looper clock jumps 10 s so that delayed messages such as
            // the periodic refresh fire without waiting.
            if (i == 20) {
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            }
        }
        View root = activity.getWindow().getDecorView();
        // Exact specs make the laid-out window the same 720x1280 size as the bitmap it is drawn
        // into.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode this renders real pixels, not an empty bitmap.
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/home.png");
        // The mkdirs result is ignored; if the directory cannot be made, the stream below throws
        // FileNotFoundException.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }

    /**
     * Depth first in child order. A view that is not shown is skipped together with its subtree,
     * since isShown is false for every view under a hidden ancestor. Buttons extend TextView, so
     * their labels are printed too.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
