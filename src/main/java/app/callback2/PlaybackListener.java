/*
 * Callbacks for playback events: scaling, skipping, pausing, finishing and setting a track time.
 */
package app.callback2;

public interface PlaybackListener {
    void onScale(float animatedValue);
    void onSkip(long lastTime);
    void onFinish();
    void onPause();
    void onTimeSet(long track);

}
