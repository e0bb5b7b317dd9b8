/*
 * Holder of a status and a message, both assigned once when the event is built.
 */
package events;

/** Result of SteamCookingCategoryLoader. */
public class CategoriesResultEvent {
    public final String status;
    public final String message;

    public CategoriesResultEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
