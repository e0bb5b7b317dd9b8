/*
 * Holder of a status and a message, both final and set once when it is created.
 */
package events;

/** Result of SteamingFunctionLoader. */
public class FetchCategoriesRequest {
    public final String status;
    public final String message;

    public FetchCategoriesRequest(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
