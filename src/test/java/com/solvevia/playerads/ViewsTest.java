/*
 * Checks the video surface's measured size against aspect ratios and resize modes, and the
 * countdown circle's animation and drawing. measure lays a view out with exact width and height
 * specs and returns "WxH".
 */
package com.solvevia.playerads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import app.ui.aspect.AspectRatioTextureView;

import com.solvevia.playerads.customviews.CircularProgressBar;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The ad view's own views: the video surface and the countdown circle. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static String measure(AspectRatioTextureView view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void videoSurfaceTakesTheAdsAspectRatio() throws Exception {
        Fixture f = new Fixture();
        // The 360-pixel sample reports 640x360, a 16:9 ratio that the surface adopts once the ad
        // loads.
        f.request("vast.xml");
        f.run(3);
        AspectRatioTextureView surface = f.manager.adsView.videoSurface;
        assertEquals(16f / 9, surface.aspectRatio, 0.01f);
        // Fitting 16:9 into 400x400 keeps the width and sets the height to 400 × 9/16 = 225.
        assertEquals("400x225", measure(surface, 400, 400));
        f.close();
    }

    @Test
    public void resizeModesFitFixOrFillTheRatio() {
        AspectRatioTextureView view = new AspectRatioTextureView(RuntimeEnvironment.getApplication());
        // With no ratio set, the view keeps the size it is given.
        assertEquals("300x100", measure(view, 300, 100));
        view.setAspectRatio(2f);
        // For ratio 2, row n gives mode n's result for 300x100 and 300x300. Mode 0 fits inside,
        // mode 1 keeps the width, mode 2 keeps the height, mode 3 keeps the given size, and mode 4
        // grows to cover it.
        String[][] expected = {
            {"200x100", "300x150"}, {"300x150", "300x150"}, {"200x100", "600x300"}, {"300x100", "300x300"}, {"300x150", "600x300"}};
        for (int mode = 0; mode < expected.length; mode++) {
            view.setResizeMode(mode);
            assertEquals("mode " + mode, expected[mode][0], measure(view, 300, 100));
            assertEquals("mode " + mode, expected[mode][1], measure(view, 300, 300));
        }
        // Mode 4 is still set from the loop. A size one pixel off ratio 2 is left as it is.
        assertEquals("301x150", measure(view, 301, 150));
    }

    @Test
    public void countdownCircleAnimatesToItsProgressAndDrawsTheNumber() {
        CircularProgressBar bar = new CircularProgressBar(RuntimeEnvironment.getApplication());
        bar.setMaxProgress(5);
        bar.setProgress(3);
        // The circle animates toward its target over time, so the looper must run before the angle
        // settles.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The angle is 3 of 5 of a full turn: 3/5 × 360 = 216 degrees.
        assertEquals(216f, bar.progressAngle, 0.01f);
        bar.layout(0, 0, 40, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        assertEquals("3", shadowOf(canvas).getDrawnTextEvent(0).text);
    }
}
