/*
 * Result holding a code and a message; the constructor's status argument becomes code.
 */
package event;

/** Result of RecipeFilterLoader. */
public class ResultEvent {
    public final String code;
    public final String message;

    public ResultEvent(String status, String message) {
        this.code = status;
        this.message = message;
    }
}
