package clock;

/**
 * A {@link Clock} that uses {@link System#currentTimeMillis()}.
 */
public class SystemClock2 implements Clock {

    /** Returns the singleton instance. */
    public static SystemClock2 getInstance() {
        // Created on first call and reused afterwards.
        if (instance == null) {
            instance = new SystemClock2();
        }
        return instance;
    }

    private static SystemClock2 instance;

    private SystemClock2() {}

    @Override
    public long currentTimeMillis() {
        // Wall-clock time, so it can jump when the device clock changes.
        return System.currentTimeMillis();
    }

}
