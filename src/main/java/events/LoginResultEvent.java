/*
 * Result with a status, a message and an integer loginType that tells which kind of login produced
 * it.
 */
package events;

/** Result of a login; loginType 0 = email. */
public class LoginResultEvent {
    public final String status;
    public final String message;
    public final int loginType;

    public LoginResultEvent(String status, String message, int loginType) {
        this.status = status;
        this.message = message;
        this.loginType = loginType;
    }
}
