package unnamed;

/**
 * What ScrollVelocityTracker flings: the scroll factor scales the tracked velocity, startFling
 * returns whether a fling started.
 */
public interface ScrollPhysics {
    float getScrollFactor();

    boolean startFling(float velocity);

    void stopFling();
}
