/*
 * Three suspension states; the static block stores I5.b_2.a applied to values() in states.
 */
package app.coroutines;

public enum SuspendState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    static {
	states=I5.b_2.a(SuspendState.values());
    }

    private static final I5.a_2 states;
}
