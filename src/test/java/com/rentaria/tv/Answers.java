package com.rentaria.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import playlinks.PlaylinksService;

/**
 * Starts the playlinks stand-in with a test's own data, points the app at it, and runs the main
 * looper while the app waits for its answers.
 */
class Answers {

    /** Data for slno "6": one client of the given version, playing live with two news items. */
    static String client(String version) {
        return ("{'6':[{" + (version == null ? "" : "'version':'" + version + "',")
                + "'web_url':'https://web.example/','app_url':'https://stream.example/live.m3u8','live_status':'1',"
                + "'breaking_status':'1','logo_status':'1','scroling':'<b>Hello</b> viewers','share_link':'https://apps.example/tv',"
                + "'image':'offline.png','breaking_news':[{'news':'first'},{'news':'second'}]}]}").replace('\'', '"');
    }

    static PlaylinksService serve(String data) throws Exception {
        PlaylinksService service = new PlaylinksService(data);
        System.setProperty("playlinks.url", service.url());
        return service;
    }

    /** Runs the main looper, in real time and on its own clock, until done holds or 10 s pass. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
