// Stand-in for the app's content player: an IPlayer over a FrameLayout, its position run by SystemClock.
package stubs;

import android.os.SystemClock;
import android.widget.FrameLayout;

import com.solvevia.playerads.events.IPlayer;

public class ContentPlayer implements IPlayer {

    private final FrameLayout adsContainer;
    private final int durationMs;
    private boolean playing;
    private int positionMs;
    private long playingSinceMs;
    public float volume = 1f;

    public ContentPlayer(FrameLayout adsContainer, int durationMs) {
        this.adsContainer = adsContainer;
        this.durationMs = durationMs;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(int msecs) {
        positionMs = msecs;
        playingSinceMs = SystemClock.uptimeMillis();
    }

    @Override
    public int getDurationPlayer() {
        return durationMs;
    }

    @Override
    public void pause() {
        positionMs = getCurentTime();
        playing = false;
    }

    @Override
    public void resume() {
        playingSinceMs = SystemClock.uptimeMillis();
        playing = true;
    }

    @Override
    public int getCurentTime() {
        if (!playing) {
            return positionMs;
        }
        return (int) Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSinceMs);
    }

    @Override
    public float getCurrentVolumePlayer() {
        return volume;
    }

    @Override
    public FrameLayout getAdsContainer() {
        return adsContainer;
    }
}
