/*
 * Runs the whole ad flow as an app would and prints a timeline rather than asserting anything. It
 * sets up the ad server with its registered media sizes and durations, a 40-second content player,
 * and a manager whose listener prints each event and resumes the content when asked. The test then
 * advances Robolectric's main looper one second at a time until the content has ended and no ad is
 * playing. It prints the visible ad controls whenever they change.
 */
package com.solvevia.playerads;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvevia.playerads.events.AdsEvent;
import com.solvevia.playerads.manager.SHAdsManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdServer;
import stubs.ContentPlayer;

/**
 * The app's part, run under Robolectric: `mvn -B test -Dtest=PlayerExample`. It plays the sample
 * VMAP's pre-roll, mid-roll and post-roll over a 40-second content and prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

    @Test
    public void playSampleAdBreaks() throws Exception {
        AdServer server = Fixture.startAdServer();
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout contentView = new FrameLayout(activity);
        activity.setContentView(contentView);
        ContentPlayer content = new ContentPlayer(contentView, 40_000);

        // A one-element array lets the listener lambda reach the manager that is still being
        // built. manager[0] is null while the constructor runs, hence the null check in the
        // printout.
        SHAdsManager[] manager = new SHAdsManager[1];
        manager[0] = new SHAdsManager(activity, content, event -> {
            if (event.getType() != AdsEvent.AdsEventType.adprogress) {
                // The time printed is Robolectric's uptime clock, which only moves as the looper
                // is idled.
                System.out.printf("%5.1fs  event %-24s break %s%n", SystemClock.uptimeMillis() / 1000f,
                        event.getType(), manager[0] == null ? "" : manager[0].getType());
            }
            if (event.getType() == AdsEvent.AdsEventType.contentresumerequested) {
                content.resume();
            }
        });
        manager[0].setUrlRequest(server.url("vmap.xml"));
        content.resume();
        manager[0].requestAds();
        // The join waits until the background request has parsed the VMAP, so the break markers
        // are known before the loop starts.
        manager[0].adsView.requestThread.join();
        System.out.println("ad breaks at " + manager[0].getMarkerShowAds());

        String shown = "";
        // The loop goes on while either condition holds, so a post-roll that starts after the
        // content reaches its duration still plays out.
        while (content.getCurentTime() < content.getDurationPlayer() || manager[0].isPlayingAds()) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            String now = describe(manager[0].adsView);
            if (!now.equals(shown)) {
                System.out.printf("%5.1fs  content %2ds  shows %s%n", SystemClock.uptimeMillis() / 1000f,
                        content.getCurentTime() / 1000, now);
                shown = now;
            }
        }
        // The extra two seconds let callbacks still posted after the last ad run before the shown
        // breaks are read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("breaks shown: " + manager[0].getListAdsShowed());
        server.stop();
    }

    private static String describe(View adsView) {
        StringBuilder text = new StringBuilder();
        // Each visible view contributes its text. The progress view is not a TextView and shows as
        // "ad in ...".
        for (int id : new int[] {R.id.text_ads_title, R.id.text_number_of_ads, R.id.text_skip_ads, R.id.linear_progress_show_ads_before}) {
            View view = adsView.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                text.append('[').append(view instanceof TextView ? ((TextView) view).getText() : "ad in ...").append("] ");
            }
        }
        return text.length() == 0 ? "(no ad)" : text.toString().trim();
    }
}
