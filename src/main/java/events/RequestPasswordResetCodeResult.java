/*
 * Result pairing a status and a message with the email string supplied at construction, so the
 * receiver knows which address it concerns.
 */
package events;

/** Result of RequestPasswordResetCodeRequest with the email it was sent for. */
public class RequestPasswordResetCodeResult {
    public final String status;
    public final String message;
    public final String email;

    public RequestPasswordResetCodeResult(String status, String message, String email) {
        this.status = status;
        this.message = message;
        this.email = email;
    }
}
