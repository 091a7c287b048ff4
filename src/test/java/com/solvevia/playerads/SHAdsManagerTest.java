/*
 * Drives the library end to end through SHAdsManager under Robolectric. Each test gets a fresh
 * Fixture: an ad server, an Activity, a 40-second content player, and a manager whose listener
 * records event types and resumes the content on request. Time moves only when a test calls f.run,
 * one looper second at a time, so every wait below is a count of seconds. The media is registered
 * so the first ad runs 10 seconds and the second 8. takeEvents drops progress and buffering
 * reports and clears the list.
 */
package com.solvevia.playerads;

import static com.solvevia.playerads.events.AdsEvent.AdsEventType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.AdsPlayerView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** What the library does for an app, each through SHAdsManager as an app joins it. */
@RunWith(RobolectricTestRunner.class)
public class SHAdsManagerTest {

    private Fixture f;
    private AdsPlayerView view;

    @Before
    public void setUp() throws Exception {
        f = new Fixture();
        // adsView is read straight from the manager so tests can check its children and fields.
        view = f.manager.adsView;
    }

    @After
    public void tearDown() {
        f.close();
    }

    private String text(int id) {
        TextView textView = view.findViewById(id);
        // This returns null for a hidden view, so assertNull means the view is not shown, not that
        // it is empty.
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
    }

    @Test
    public void attachAddsTheAdViewToThePlayersContainer() {
        // Building the manager already adds its ad view to the player's container. The ad
        // container stays GONE until an ad plays.
        assertSame(f.contentView, view.getParent());
        assertSame(view, f.manager.getViewAds());
        assertEquals(View.GONE, view.findViewById(R.id.view_container_ads).getVisibility());
    }

    @Test
    public void requestReadsTheVmapBreaksSortedStartFirst() throws Exception {
        f.request("vmap.xml");
        // A request alone fires gotAds only, because nothing plays until the clock runs.
        assertEquals(Arrays.asList(gotAds), f.takeEvents());
        // The VMAP breaks come back with "start" first, then the mid-roll offset, then "end".
        assertEquals(Arrays.asList("start", "00:00:30", "end"), f.manager.getMarkerShowAds());
    }

    @Test
    public void requestWithoutAdsSaysSo() throws Exception {
        // These are three failures in turn: no URL gives linkRequestEmpty, a file the server lacks
        // gives noAdsToShow, and a stopped server gives noAdsToShow again.
        f.request(null);
        f.request("missing.xml");
        f.server.stop();
        f.request("vast.xml");
        assertEquals(Arrays.asList(linkRequestEmpty, noAdsToShow, noAdsToShow), f.takeEvents());
        assertEquals(Collections.emptyList(), f.manager.getMarkerShowAds());
    }

    @Test
    public void preRollPausesTheContentPlaysEachAdAndResumes() throws Exception {
        f.content.resume();
        f.request("vast.xml");
        // After 3 seconds the first ad of the pre-roll is on screen, with its skip countdown still
        // running.
        f.run(3);
        assertFalse(f.content.isPlaying());
        assertEquals("First ad", text(R.id.text_ads_title));
        assertEquals("1 of 2 Ads", text(R.id.text_number_of_ads));
        assertEquals("You can skip this ad in 4", text(R.id.text_skip_ads));
        // At 15 seconds the 10-second first ad is over and the second is showing. At 24 seconds
        // the 8-second second ad is also over.
        f.run(12);
        assertEquals("Second ad", text(R.id.text_ads_title));
        assertEquals("2 of 2 Ads", text(R.id.text_number_of_ads));
        f.run(9);
        // Each ad pauses the content, loads, passes its quartiles and completes. The content
        // resumes only once, after the last ad.
        assertEquals(Arrays.asList(gotAds,
                contentpauserequested, loaded, start, firstQuartile, midpoint, thirdQuartile, complete,
                contentpauserequested, loaded, start, firstQuartile, midpoint, thirdQuartile, complete,
                contentresumerequested, alladscompleted), f.takeEvents());
        assertTrue(f.content.isPlaying());
        // The content stayed paused during both ads, so it has advanced less than 3 seconds.
        assertTrue(f.content.getCurentTime() < 3000);
        assertNull(text(R.id.text_ads_title));
    }

    @Test
    public void midRollCountsDownThenPlays() throws Exception {
        // This sets the offset of 30 seconds at which a plain VAST response plays.
        f.manager.setTimeOffsetDefault(30);
        f.content.resume();
        f.request("vast.xml");
        // At 25 seconds of content the break is announced and its countdown view is shown.
        f.run(25);
        assertEquals(Arrays.asList(gotAds, adbreakready), f.takeEvents());
        assertTrue(f.manager.isPrepareAds());
        assertEquals(View.VISIBLE, view.findViewById(R.id.linear_progress_show_ads_before).getVisibility());
        // At 31 seconds the break has started, the content is paused, and the break is recorded
        // under its time format "00:00:30".
        f.run(6);
        assertTrue(f.manager.isPlayingAds());
        assertFalse(f.content.isPlaying());
        assertEquals(View.GONE, view.findViewById(R.id.linear_progress_show_ads_before).getVisibility());
        assertEquals(Arrays.asList("00:00:30"), f.manager.getListAdsShowed());
    }

    @Test
    public void postRollPlaysWhenTheContentEnds() throws Exception {
        f.request("vmap.xml");
        // The 14 seconds cover the pre-roll, after which the listener resumes the content.
        f.run(14);
        // Only the content player seeks here, without manager.seekVideo, and the list of shown
        // breaks ends up without "00:00:30".
        f.content.seekTo(39_000);
        f.takeEvents();
        f.run(3);
        assertEquals("end", f.manager.getType());
        // The post-roll plays a single ad, which completes once, and leaves the manager idle.
        f.run(11);
        assertEquals(Arrays.asList(contentpauserequested, loaded, start, firstQuartile, midpoint, thirdQuartile, complete),
                f.takeEvents());
        assertFalse(f.manager.isPlayingAds());
        assertEquals(Arrays.asList("start", "end"), f.manager.getListAdsShowed());
    }

    @Test
    public void skipMovesToTheNextAdOrPastTheWholeBreak() throws Exception {
        f.request("vast.xml");
        f.run(3);
        TextView skip = view.findViewById(R.id.text_skip_ads);
        // After 3 seconds the skip button is still disabled. skipAds works regardless and moves on
        // to the second ad.
        assertFalse(skip.isEnabled());
        f.manager.setSkipAllAds(false);
        f.manager.skipAds();
        f.run(2);
        assertEquals("Second ad", text(R.id.text_ads_title));
        f.run(3);
        // Three seconds into the second ad its skip offset of 00:00:03 has passed and the button
        // is enabled.
        assertTrue(skip.isEnabled());
        f.manager.setSkipAllAds(true);
        f.takeEvents();
        // With skip-all set, one click ends the whole break and resumes the content.
        skip.performClick();
        f.run(1);
        assertEquals(Arrays.asList(skipped, contentresumerequested, alladscompleted), f.takeEvents());
        assertFalse(f.manager.isPlayingAds());
    }

    @Test
    public void pauseHoldsTheAdAndResumeGoesOn() throws Exception {
        f.request("vast.xml");
        f.run(3);
        f.manager.pauseAds();
        int position = f.manager.getCurrentTimeAds();
        f.run(3);
        assertEquals(position, f.manager.getCurrentTimeAds());
        f.manager.resumeAds();
        f.run(3);
        // getCurrentTimeAds counts whole seconds. It stays frozen during the 3-second pause, then
        // gains exactly 3.
        assertEquals(position + 3, f.manager.getCurrentTimeAds());
        assertTrue(f.takeEvents().containsAll(Arrays.asList(pause, resume)));
    }

    @Test
    public void muteSilencesTheAdAndUnmuteRestoresTheContentVolume() throws Exception {
        f.content.volume = 0.5f;
        f.request("vast.xml");
        f.run(3);
        // The ad's volume is taken from the content player, here 0.5.
        f.manager.setVolumeAds();
        assertEquals(0.5f, f.manager.getVolumeAds(), 0f);
        f.takeEvents();
        f.manager.setMuteAds(true);
        assertEquals(0f, f.manager.getVolumeAds(), 0f);
        // The mute icon toggles the volume back to the saved 0.5, so the events are exactly mute
        // then unmute.
        view.findViewById(R.id.image_mute).performClick();
        assertEquals(0.5f, f.manager.getVolumeAds(), 0f);
        assertEquals(Arrays.asList(mute, unmute), f.takeEvents());
    }

    @Test
    public void learnMoreOpensTheClickThrough() throws Exception {
        f.request("vast.xml");
        f.run(3);
        f.takeEvents();
        view.findViewById(R.id.text_learn_more).performClick();
        Intent opened = shadowOf(f.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The intent carries the first ad's click-through address as served, and only a clicked
        // event is fired.
        assertEquals(f.server.url("first.html"), opened.getDataString());
        assertEquals(Arrays.asList(clicked), f.takeEvents());
    }

    @Test
    public void seekPastABreakPlaysIt() throws Exception {
        f.request("vmap.xml");
        f.run(14);
        // The manager is told of the jump past 30 seconds, so the break there plays.
        f.manager.seekVideo(35_000);
        f.content.seekTo(35_000);
        f.run(3);
        assertEquals("00:00:30", f.manager.getType());
        assertTrue(f.manager.isPlayingAds());
        assertEquals(Arrays.asList("start", "00:00:30"), f.manager.getListAdsShowed());
    }

    @Test
    public void currentAdAnswersAboutTheAdPlaying() throws Exception {
        f.request("vast.xml");
        f.run(7);
        // At 7 seconds the first ad is 5 of its 10 seconds in, and the progress is 5/10, that is
        // 50 percent.
        assertEquals("start", f.manager.getType());
        assertEquals("ad-1", f.manager.getAdsId());
        assertEquals("10", f.manager.getDurationAds());
        assertEquals(5, f.manager.getCurrentTimeAds());
        assertEquals(50, f.manager.getProgressAds());
        assertEquals("First ad", f.manager.getCurrentAds().getAdsTitles());
        assertTrue(f.manager.isPlayingAds());
        assertFalse(f.manager.isPrepareAds());
    }

    @Test
    public void oneAdABreakWithoutCounter() throws Exception {
        // Without multiple ads a break plays only its first ad and shows no "n of m" counter.
        f.manager.setPlayMultiAds(false);
        f.request("vast.xml");
        f.run(3);
        assertNull(text(R.id.text_number_of_ads));
        f.run(12);
        assertEquals(1, Collections.frequency(f.takeEvents(), complete));
        assertFalse(f.manager.isPlayingAds());
        // The offset was never set in this test, so 20 is the value the manager starts with.
        assertEquals(20, f.manager.getTimeOffsetDefault());
    }

    @Test
    public void switchTargetViewMovesTheAdViewAndItsSurface() throws Exception {
        f.request("vast.xml");
        f.run(3);
        FrameLayout target = new FrameLayout(f.activity);
        // Moving to another container keeps the video surface as the ad container's only child.
        f.manager.switchTargetView(target);
        assertSame(target, view.getParent());
        assertSame(view.videoSurface, view.adsContainer.getChildAt(0));
        assertEquals(1, view.adsContainer.getChildCount());
    }

    @Test
    public void releaseResetsEverything() throws Exception {
        f.request("vast.xml");
        f.run(3);
        f.manager.releaseAds();
        assertFalse(f.manager.isPlayingAds());
        // Release drops the player and the markers and hides the ad's texts.
        assertNull(view.player);
        assertEquals(Collections.emptyList(), f.manager.getMarkerShowAds());
        assertNull(text(R.id.text_ads_title));
    }

    @Test
    public void releaseDuringARequestDropsItsAnswer() throws Exception {
        // A socket with backlog 1 on the loopback interface is never answered until the test
        // accepts it. This holds the request open while the manager is released.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            f.manager.setUrlRequest("http://127.0.0.1:" + held.getLocalPort() + "/vast.xml");
            f.manager.requestAds();
            try (Socket request = held.accept()) {
                f.manager.releaseAds();
                // The reply redirects to the real VAST sample, so a request that ignored the
                // release would still find ads. The empty lists below show its answer was dropped.
                request.getOutputStream().write(("HTTP/1.0 302 Found\r\nLocation: " + f.server.url("vast.xml") + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
            }
            view.requestThread.join();
        }
        assertEquals(Collections.emptyList(), f.manager.getMarkerShowAds());
        assertEquals(Collections.emptyList(), f.takeEvents());
    }

    @Test
    public void mediaThatCannotBePlayedMovesToTheNextAd() throws Exception {
        // The retriever throws for the first ad's 360-pixel media. The player reports an error, a
        // playError event follows, and playback moves to the second ad.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(f.server.url("first-360.mp4")),
                new IllegalArgumentException("unreadable"));
        f.request("vast.xml");
        f.run(3);
        assertEquals(Arrays.asList(gotAds, playError, contentpauserequested, loaded), f.takeEvents().subList(0, 4));
        assertEquals("Second ad", text(R.id.text_ads_title));
    }

    @Test
    public void adWithoutMediaMovesToTheNextAd() throws Exception {
        f.request("vmap-missing-ad.xml");
        // Playback carries on with the next ad, which is shown and playing.
        f.run(3);
        assertEquals("First ad", text(R.id.text_ads_title));
        assertTrue(f.manager.isPlayingAds());
    }
}
