package com.solvevia.playerads;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.widget.FrameLayout;

import com.solvevia.playerads.events.AdsEvent.AdsEventType;
import com.solvevia.playerads.manager.SHAdsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubs.AdServer;
import stubs.ContentPlayer;

/** An app as the tests join it: an Activity, its content player, the ad server and the manager. */
final class Fixture {

    final AdServer server;
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final FrameLayout contentView = new FrameLayout(activity);
    /**
     * 40_000 is the content's length in milliseconds, so 40 seconds.
     */
    final ContentPlayer content = new ContentPlayer(contentView, 40_000);
    final List<AdsEventType> events = new CopyOnWriteArrayList<>();
    final SHAdsManager manager;

    Fixture() throws IOException {
        server = startAdServer();
        activity.setContentView(contentView);
        manager = new SHAdsManager(activity, content, event -> {
            events.add(event.getType());
            // The manager only asks for the content to resume. Without this, the content would
            // stay paused after every break.
            if (event.getType() == AdsEventType.contentresumerequested) {
                content.resume();
            }
        });
    }

    /**
     * Starts the ad server and registers the sample ads' media, as a device would read them. Animation
     * frames then run as the clock reaches them, without moving it on by themselves.
     */
    static AdServer startAdServer() throws IOException {
        // Pausing the Choreographer keeps animation frames from advancing the clock, so only run()
        // moves time.
        ShadowChoreographer.setPaused(true);
        AdServer server = new AdServer(new File("stubs/ads"));
        for (String ad : new String[] {"first", "second"}) {
            // These are ad lengths in milliseconds: 10 s for the first ad and 8 s for the second.
            String duration = ad.equals("first") ? "10000" : "8000";
            for (int height : new int[] {360, 720}) {
                String url = server.url(ad + "-" + height + ".mp4");
                // The entries are keyed by URL, so any MediaMetadataRetriever reading this URL
                // gets these values.
                ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
                // A 16:9 width, so 360 gives 640 and 720 gives 1280.
                ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(height * 16 / 9));
                ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            }
        }
        return server;
    }

    /** Requests the sample document {@code name} from the ad server and waits for the answer. */
    void request(String name) throws InterruptedException {
        // A null name sends a null URL, which the manager reports as an empty link.
        manager.setUrlRequest(name == null ? null : server.url(name));
        manager.requestAds();
        // Joining makes the request's events arrive before the test goes on. Nothing is waited for
        // when no thread was started.
        if (manager.adsView.requestThread != null) {
            manager.adsView.requestThread.join();
        }
    }

    /** Lets the clock run, a second at a time. */
    void run(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Whole-second steps run each callback that falls due along the way, in order.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The events so far, but for the progress and buffering reports; the list starts anew. */
    List<AdsEventType> takeEvents() {
        List<AdsEventType> taken = new ArrayList<>();
        for (AdsEventType type : events) {
            // Progress and buffering reports are left out because how many of them arrive depends
            // on timing.
            if (type != AdsEventType.adprogress && type != AdsEventType.adbuffering) {
                taken.add(type);
            }
        }
        events.clear();
        return taken;
    }

    void close() {
        server.stop();
    }
}
