/*
 * Runs the app's launcher activity under Robolectric against a PlaylinksService filled from
 * stubs/playlinks.json, then follows each activity it starts in turn. Each screen is printed at
 * fixed points as its visible views, any showing dialog and the latest toast. Two clocks are in
 * play: Thread.sleep gives the HTTP server thread real time to answer, while run advances the main
 * looper so posted work and timers fire. The walk ends when an activity starts nothing that names
 * a component.
 */
package com.rentaria.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import playlinks.PlaylinksService;

/**
 * The start: runs the app in Robolectric, its host here, against the playlinks stand-in in stubs/,
 * and prints each screen as a person would see it. The README's start command runs it; the plain
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Answers.serve sets the playlinks.url property, so this must run before the first
        // activity is built.
        PlaylinksService service = Answers.serve(new String(Files.readAllBytes(Paths.get("stubs/playlinks.json")), "UTF-8"));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.rentaria.tv");
        // Each pass builds the activity that the previous one started, beginning with the launcher
        // intent; a null intent ends the walk.
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            print(activity, "started");
            run(1500);
            print(activity, "1 s later");
            // Real time for the stand-in to answer while the spinner shows.
            for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
                // Waits up to 50 rounds, about 5 s of real time and 15 s of looper time, then
                // prints whatever is on screen.
                Thread.sleep(100);
                run(300);
            }
            print(activity, "answered");
            // The player gets four rounds of 3 s real sleep and 1 s of looper time, enough to show
            // the news slider turning.
            if (activity instanceof LiveVideoViewActivity) {
                for (int tick = 0; tick < 4; tick++) {
                    Thread.sleep(3000);
                    run(1000);
                    print(activity, "3 s later");
                }
            }
            // Intents without a component, such as share or view intents, are printed and skipped;
            // only one naming a component becomes the next activity.
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("-- opens " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        // Frees the server's port once no further activity is started.
        service.stop();
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(Activity activity, String when) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + when + (activity.isFinishing() ? ", finishing" : "") + ")");
        View screen = activity.getWindow().getDecorView();
        // Drawing the screen, as the display would, lets the slider finish its page turn.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Prints the decor view's tree with a two-space indent; the dialog's tree below uses four.
        print(screen, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private static void print(View view, String indent) {
        // Returning here also skips the whole subtree, so children of a hidden or off-screen group
        // are never printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Views without an id have a negative id (NO_ID), so they start with an empty line and
        // print only if they carry text, video, image or page.
        String line = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof VideoView) {
            line += " plays " + shadowOf((VideoView) view).getVideoURIString();
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line += " shows " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight() + " image";
        } else if (view instanceof ViewPager) {
            line += " page " + ((ViewPager) view).getCurrentItem();
        }
        // Plain groups never print themselves, only pass on to their children; a ViewPager prints
        // its page and still walks its children.
        if (!line.isEmpty() && (!(view instanceof ViewGroup) || view instanceof ViewPager)) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + line.trim());
        }
        // Children keep the same indent, so the output is a flat list rather than a nested tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
