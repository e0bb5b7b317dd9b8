/*
 * Result carrying a status and a message plus three counts for news, recipes and user recipes. All
 * five are set in one constructor call and read directly through public final fields.
 */
package events;

/** Result of BadgeLoader; status is the result code ("0" = success). */
public class BadgeEvent {
    public final String status;
    public final String message;
    public final int newsCount;
    public final int recipeCount;
    public final int userRecipeCount;

    public BadgeEvent(String status, String message, int newsCount, int recipeCount, int userRecipeCount) {
        this.status = status;
        this.message = message;
        this.newsCount = newsCount;
        this.recipeCount = recipeCount;
        this.userRecipeCount = userRecipeCount;
    }
}
