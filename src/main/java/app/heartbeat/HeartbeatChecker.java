/*
 * Declares a check that maps a string to a HeartbeatType, whose four constants carry fixed codes 0
 * through 3, returned by getCode.
 */
package app.heartbeat;

public interface HeartbeatChecker {

    enum HeartbeatType {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int code;

        HeartbeatType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    HeartbeatType checkHeartbeat(String s);
}
