/*
 * Checks Splash, the launcher screen, against a PlaylinksService whose data keys its clients under
 * slno "6". After setup Splash starts nothing at once; it shows a "Please Wait......" spinner,
 * then opens LiveVideoViewActivity with the first client's values, shows a non-cancelable update
 * dialog for any version but "1.6", or toasts on no network, an empty answer or a failed request.
 * Answers.await runs the main looper in real time so the server thread's answer can reach the
 * activity.
 */
package com.rentaria.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import playlinks.PlaylinksService;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Stays null in tests that start no server, hence the null check in stopService.
     */
    private PlaylinksService service;

    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
    }

    /**
     * peek leaves the intent queued so the await can poll it; get then takes it off the queue.
     */
    private Intent nextStarted(Splash splash) throws InterruptedException {
        Answers.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startOpensPlayerWithFirstClientsValues() throws Exception {
        service = Answers.serve(Answers.client("1.6"));
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Nothing is started right after setup; the spinner and its message appear once the looper
        // has run a second.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Please Wait......", shadowOf(splash.progressDialog).getMessage());

        Intent intent = nextStarted(splash);
        assertEquals(LiveVideoViewActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals("https://web.example/", extras.getString("weburl"));
        assertEquals("https://stream.example/live.m3u8", extras.getString("app_url"));
        assertEquals("1", extras.getString("live_status"));
        assertEquals("1", extras.getString("breaking_status"));
        assertEquals("1", extras.getString("logo_status"));
        assertEquals("<b>Hello</b> viewers", extras.getString("scroling"));
        assertEquals("https://apps.example/tv", extras.getString("sharelink"));
        // The client's "offline.png" comes back from the server as a full link under
        // service.url().
        assertEquals(service.url() + "offline.png", extras.getString("live_off_image"));
        assertTrue(splash.isFinishing());
        assertFalse(splash.progressDialog.isShowing());

        // A splash left before its answer comes opens nothing.
        Splash left = Robolectric.setupActivity(Splash.class);
        // Leaving before the answer arrives must still close the spinner and open nothing.
        left.onBackPressed();
        Answers.await(() -> left.progressDialog != null && !left.progressDialog.isShowing());
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void onlyVersionOneSixOrNoneEnters() throws Exception {
        // Version "1.5" is not "1.6", so an update dialog shows that back cannot cancel, and
        // Splash stays open.
        service = Answers.serve(Answers.client("1.5"));
        Splash splash = Robolectric.setupActivity(Splash.class);
        Answers.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_textView) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertFalse(splash.isFinishing());

        // The update text opens share_link with ACTION_VIEW, and it is the only intent started.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_textView).performClick();
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://apps.example/tv", update.getDataString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        service.stop();
        // Passing null makes Answers.client leave out the version key, so version parses as null
        // and Splash enters the player.
        service = Answers.serve(Answers.client(null));
        Splash noVersion = Robolectric.setupActivity(Splash.class);
        assertEquals(LiveVideoViewActivity.class.getName(), nextStarted(noVersion).getComponent().getClassName());
    }

    @Test
    public void errorsToastAndCloseSpinner() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network Splash toasts before any request; the saved network is put back
        // so later steps can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Please check network", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // "{}" holds no key "6", so the server answers clients null.
        service = Answers.serve("{}");
        Splash noDetails = Robolectric.setupActivity(Splash.class);
        Answers.await(() -> "No Details".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(noDetails.progressDialog.isShowing());

        service.stop();
        service = Answers.serve("{\"6\":[]}");
        // Clearing toasts keeps the previous "No Details" from satisfying this await before the
        // new answer arrives.
        ShadowToast.reset();
        Robolectric.setupActivity(Splash.class);
        Answers.await(() -> "No Details".equals(ShadowToast.getTextOfLatestToast()));

        // The stopped server refuses the connection, so the request fails with a "Failure" toast
        // and nothing is started.
        service.stop();
        Splash failure = Robolectric.setupActivity(Splash.class);
        Answers.await(() -> "Failure".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failure.progressDialog.isShowing());
        assertNull(shadowOf(failure).getNextStartedActivity());
    }

    @Test
    public void refreshStartsFreshSplash() {
        // No server is started here; the test clicks refresh straight away and needs no answer.
        Splash splash = Robolectric.setupActivity(Splash.class);
        splash.findViewById(R.id.refresh_btn).performClick();
        assertEquals(Splash.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
