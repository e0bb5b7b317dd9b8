package events;

/** Result of UserDetailsLoader; code and userId are the result code. */
public class ProfileUpdateEvent {
    public final String code;
    public final String userId;
    public final String message;

    public ProfileUpdateEvent(String status, String message) {
        this.code = status;
        this.userId = status;
        this.message = message;
    }
}
