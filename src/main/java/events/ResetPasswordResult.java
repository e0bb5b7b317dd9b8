/*
 * Status and message pair, both final and set once when the result is built.
 */
package events;

/** Result of ResetPasswordRequest. */
public class ResetPasswordResult {
    public final String status;
    public final String message;

    public ResetPasswordResult(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
