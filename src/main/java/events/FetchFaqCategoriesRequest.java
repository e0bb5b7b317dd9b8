/*
 * Status and message pair, assigned once in the constructor and exposed as public final fields.
 */
package events;

/** Result of FaqCategoryLoader. */
public class FetchFaqCategoriesRequest {
    public final String status;
    public final String message;

    public FetchFaqCategoriesRequest(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
