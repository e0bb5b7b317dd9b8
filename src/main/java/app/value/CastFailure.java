/*
 * A ClassCastException subtype that carries only the message given to its constructor.
 */
package app.value;

public class CastFailure extends ClassCastException {
    public CastFailure(String str) {
        super(str);
    }
}
