/*
 * Drives LiveVideoViewActivity directly with hand-built intents that carry the extras Splash would
 * send, while each test gets a PlaylinksService answering a client of version "1.6". The tests
 * cover which views each status shows, the timed news slider, the share, refresh and web buttons,
 * and how playback follows the lifecycle. Where a test needs the activity's own playlinks request
 * to be answered, Answers.await runs the main looper until the view pager has an adapter. Tests
 * that replace the server assign the new one to the service field so that the @After step stops
 * the latest.
 */
package com.rentaria.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.HashSet;
import java.util.Set;

import playlinks.PlaylinksService;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoViewActivityTest {

    /**
     * Replaced inside refreshStartsFreshPlayerWithAnswersValues; stopService stops whichever
     * server is held last.
     */
    private PlaylinksService service;

    @Before
    public void startService() throws Exception {
        service = Answers.serve(Answers.client("1.6"));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** The intent that Splash builds from a client. */
    private Intent intent(String webUrl, String liveStatus, String breakingStatus, String logoStatus, String image) {
        // The image extra is prefixed with the server's URL, as the server does to image names in
        // its answer; a null image leaves the extra null.
        return new Intent(Intent.ACTION_MAIN).putExtra("weburl", webUrl).putExtra("app_url", "https://stream.example/live.m3u8")
                .putExtra("live_status", liveStatus).putExtra("breaking_status", breakingStatus).putExtra("logo_status", logoStatus)
                .putExtra("scroling", "<b>Hello</b> viewers").putExtra("sharelink", "https://apps.example/tv")
                .putExtra("live_off_image", image == null ? null : service.url() + image);
    }

    private LiveVideoViewActivity open(Intent intent) {
        return Robolectric.buildActivity(LiveVideoViewActivity.class, intent).setup().get();
    }

    /**
     * The adapter appears only after the answer arrives, so open alone leaves viewPager without
     * one.
     */
    private LiveVideoViewActivity answered(Intent intent) throws InterruptedException {
        LiveVideoViewActivity player = open(intent);
        Answers.await(() -> player.viewPager.getAdapter() != null);
        return player;
    }

    @Test
    public void liveStatusChoosesVideoSuspendOrOfflineImage() throws Exception {
        // Status "1" plays app_url and hides both the offline image and the suspend text.
        LiveVideoViewActivity live = open(intent("https://web.example/", "1", "1", "1", "offline.png"));
        assertEquals("https://stream.example/live.m3u8", shadowOf(live.videoView).getVideoURIString());
        assertEquals(View.GONE, live.offlineImage.getVisibility());
        assertEquals(View.GONE, live.suspendText.getVisibility());

        // Status "2" shows the text SUSPEND and hides video and image.
        LiveVideoViewActivity suspended = open(intent("https://web.example/", "2", "1", "1", "offline.png"));
        assertEquals(View.VISIBLE, suspended.suspendText.getVisibility());
        assertEquals("SUSPEND", suspended.suspendText.getText().toString());
        assertEquals(View.GONE, suspended.videoView.getVisibility());
        assertEquals(View.GONE, suspended.offlineImage.getVisibility());

        // Status "3" shows the app icon at once, then a bitmap 64 pixels wide once
        // stubs/offline.png has been fetched over HTTP.
        LiveVideoViewActivity offline = open(intent("https://web.example/", "3", "1", "1", "offline.png"));
        assertEquals(View.VISIBLE, offline.offlineImage.getVisibility());
        assertEquals(View.GONE, offline.videoView.getVisibility());
        assertEquals(R.drawable.app_icon, shadowOf(offline.offlineImage.getDrawable()).getCreatedFromResId());
        Answers.await(() -> offline.offlineImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) offline.offlineImage.getDrawable()).getBitmap().getWidth() == 64);

        // stubs/ holds no missing.png, so the server answers 404; the test waits for the drawable
        // to change and expects the app icon again.
        LiveVideoViewActivity missing = open(intent("https://web.example/", "0", "1", "1", "missing.png"));
        Drawable loading = missing.offlineImage.getDrawable();
        Answers.await(() -> missing.offlineImage.getDrawable() != loading);
        assertEquals(R.drawable.app_icon, shadowOf(missing.offlineImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void overlaysFollowTheirConditions() {
        // With every flag "1" all overlays show, and the scrolling text's HTML tags are dropped,
        // so "<b>Hello</b> viewers" reads "Hello viewers".
        LiveVideoViewActivity all = open(intent("https://web.example/", "1", "1", "1", null));
        assertEquals(View.VISIBLE, all.breakingLayout.getVisibility());
        assertEquals(View.VISIBLE, all.logoButton.getVisibility());
        assertEquals(View.VISIBLE, all.webViewButton.getVisibility());
        assertEquals("Hello viewers", all.advertText.getText().toString());
        assertTrue(all.advertText.isSelected());

        // A weburl of "0" hides the web button, and breaking or logo flags of "0" hide their views
        // while live_status is "1".
        LiveVideoViewActivity none = open(intent("0", "1", "0", "0", null));
        assertEquals(View.GONE, none.breakingLayout.getVisibility());
        assertEquals(View.GONE, none.logoButton.getVisibility());
        assertEquals(View.GONE, none.webViewButton.getVisibility());

        // With live_status "0" the breaking bar and logo show although their own flags are "0",
        // and below, with "2" or null they hide although their flags are "1": live_status is read
        // before those flags.
        LiveVideoViewActivity offAir = open(intent("https://web.example/", "0", "0", "0", null));
        assertEquals(View.VISIBLE, offAir.breakingLayout.getVisibility());
        assertEquals(View.VISIBLE, offAir.logoButton.getVisibility());

        LiveVideoViewActivity suspended = open(intent("https://web.example/", "2", "1", "1", null));
        assertEquals(View.GONE, suspended.breakingLayout.getVisibility());
        assertEquals(View.GONE, suspended.logoButton.getVisibility());

        // A missing live_status falls to the offline image, like "3".
        LiveVideoViewActivity noStatus = open(intent("https://web.example/", null, "1", "1", null));
        assertEquals(View.VISIBLE, noStatus.offlineImage.getVisibility());
        assertEquals(View.GONE, noStatus.breakingLayout.getVisibility());
        assertEquals(View.GONE, noStatus.logoButton.getVisibility());
    }

    @Test
    public void sliderShowsNewsAndPagesAroundEveryThreeSeconds() throws Exception {
        ActivityController<LiveVideoViewActivity> controller = Robolectric.buildActivity(LiveVideoViewActivity.class,
                intent("https://web.example/", "1", "1", "1", null)).setup();
        LiveVideoViewActivity player = controller.get();
        Answers.await(() -> player.viewPager.getAdapter() != null);
        // Two pages, one for each of the two news items in Answers.client.
        assertEquals(2, player.viewPager.getAdapter().getCount());
        assertEquals("first", ((TextView) player.viewPager.getChildAt(0).findViewById(R.id.slide_txt)).getText().toString());

        // Ticks come 100 ms after the start, then every 3 s: within 6.5 s the pager goes to the
        // second page and back to the first, and never asks for a page past the last.
        Set<Integer> positions = new HashSet<>();
        // The first flag is set once page 1 has been seen, the second once any other page follows
        // it.
        boolean[] secondThenFirst = new boolean[2];
        // The deadline is on the wall clock, while each await round also advances the looper 100
        // ms, so timers on either clock get the chance to fire.
        long end = System.currentTimeMillis() + 6500;
        Answers.await(() -> {
            positions.add(player.sliderPosition);
            if (player.viewPager.getCurrentItem() == 1) {
                secondThenFirst[0] = true;
            } else if (secondThenFirst[0]) {
                secondThenFirst[1] = true;
            }
            return System.currentTimeMillis() > end;
        });
        // Only 0 and 1 ever appear, so sliderPosition wraps after the last of the two pages
        // instead of reaching 2.
        assertEquals(Set.of(0, 1), positions);
        assertTrue(secondThenFirst[1]);

        // A destroyed player pages no more.
        controller.pause().stop().destroy();
        // 3.5 s is longer than one 3 s period, so a timer still running after destroy would have
        // moved the position.
        int last = player.sliderPosition;
        long after = System.currentTimeMillis() + 3500;
        Answers.await(() -> System.currentTimeMillis() > after);
        assertEquals(last, player.sliderPosition);
    }

    @Test
    public void shareSendsNameCaptionAndLink() {
        LiveVideoViewActivity player = open(intent("https://web.example/", "1", "1", "1", null));
        player.shareButton.performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The caption and the sharelink extra are joined with two spaces, a newline and two
        // spaces.
        assertEquals("Rentaria TVApp Download Below Link  \n  https://apps.example/tv", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshStartsFreshPlayerWithAnswersValues() throws Exception {
        LiveVideoViewActivity player = answered(intent("0", "2", "0", "0", null));
        player.refreshButton.performClick();
        Intent fresh = shadowOf(player).getNextStartedActivity();
        assertEquals(LiveVideoViewActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals("https://web.example/", fresh.getStringExtra("weburl"));
        assertEquals("1", fresh.getStringExtra("live_status"));
        assertEquals("1", fresh.getStringExtra("breaking_status"));
        assertEquals(service.url() + "offline.png", fresh.getStringExtra("live_off_image"));
        assertTrue(player.isFinishing());

        // With no answer, or an empty one, refresh passes on the current image.
        Intent current = intent("0", "2", "0", "0", "offline.png");
        // Stopping the server first makes the player's request fail; refresh must then pass on the
        // intent's own image link.
        service.stop();
        LiveVideoViewActivity failed = open(current);
        Answers.await(() -> !failed.progressDialog.isShowing());
        failed.refreshButton.performClick();
        assertEquals(current.getStringExtra("live_off_image"), shadowOf(failed).getNextStartedActivity().getStringExtra("live_off_image"));

        // An empty list under "6" gives an answer with no client, which is handled like the
        // failure above.
        service = Answers.serve("{\"6\":[]}");
        LiveVideoViewActivity empty = open(current);
        Answers.await(() -> !empty.progressDialog.isShowing());
        empty.refreshButton.performClick();
        assertEquals(current.getStringExtra("live_off_image"), shadowOf(empty).getNextStartedActivity().getStringExtra("live_off_image"));
    }

    @Test
    public void webButtonOpensThePage() {
        LiveVideoViewActivity player = open(intent("https://web.example/", "1", "1", "1", null));
        player.webViewButton.performClick();
        Intent web = shadowOf(player).getNextStartedActivity();
        assertEquals(WebViewActivitys.class.getName(), web.getComponent().getClassName());
        assertTrue(player.isFinishing());

        // Building the started page proves the intent carries the title "Web" and the weburl that
        // WebViewActivitys reads.
        WebViewActivitys page = Robolectric.buildActivity(WebViewActivitys.class, web).setup().get();
        assertEquals("Web", page.titleText.getText().toString());
        assertEquals("https://web.example/", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void playbackFollowsTheScreen() {
        ActivityController<LiveVideoViewActivity> controller = Robolectric.buildActivity(LiveVideoViewActivity.class,
                intent("https://web.example/", "1", "1", "1", null)).setup();
        ShadowVideoView video = shadowOf(controller.get().videoView);
        // The video view's state tracks the activity: pause pauses, resume resumes and destroy
        // stops it.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

        LiveVideoViewActivity player = open(intent("https://web.example/", "1", "1", "1", null));
        // Back finishes the player rather than leaving it running under another screen.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
