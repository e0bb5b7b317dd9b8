package app.api;

import at.evterel.dampfguide.AppApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Process-wide entry point: each call builds a fresh request or loader bound to the stored
 * application and fires it.
 */
public class RequestManager {
  private static RequestManager instance;
  private AppApplication application = null;

  private RequestManager() {}

  /**
   * Lazily creates the single instance on first call.
   */
  public static RequestManager getInstance() {
    if (instance == null) {
      synchronized (RequestManager.class) {
        if (instance == null) {
          instance = new RequestManager();
        }
      }
    }

    return instance;
  }

  /**
   * Every public call is a silent no-op until setApplication has been given a non-null
   * application.
   */
  private boolean isReady() {
    return application != null;
  }

  public void refreshUser() {
    if (!isReady()) return;

    new UserDetailsLoader(application).fetch();
  }

  public void deleteAccount() {
    if (!isReady()) return;

    new VideoCategoryLoader(application).fetch();
  }

  public void updateProfile(String oldPassword, String newPassword) {
    if (!isReady()) return;

    new LoginRequest2(application).login(oldPassword, newPassword);
  }

  public void uploadRecipeImage(String oldPassword, String newPassword, String newPasswordRepeat, File image) {
    if (!isReady()) return;

    new SignUpRequest(application).register(oldPassword, newPassword, newPasswordRepeat, image);
  }

  public void rateRecipe(String provider, String token) {
    if (!isReady()) return;

    new LoginRequest(application).loginWithProvider(provider, token);
  }

  public void addRecipeNote(String email, String firstName, String lastName) {
    if (!isReady()) return;

    new FeedbackRequest(application).sendFeedback(email, firstName, lastName);
  }

  public void saveRecipeRating(String comment, int recipeId, String name, ArrayList images) {
    if (!isReady()) return;

    new RatingRequest(application).sendRating(comment, recipeId, name, images);
  }

  public void updateRecipeNote(String email, String userName, String comment) {
    if (!isReady()) return;

    new OvenNameRequest(application).updateOvenName(email, userName, comment);
  }

  public void uploadRecipeNoteImage(String oldPassword, File image) {
    if (!isReady()) return;

    new UserProfileRequest(application).updateProfile(oldPassword, image);
  }

  public void saveRecipeNote(String note, String recipeId, ArrayList images) {
    if (!isReady()) return;

    new RecipeNoteRequest(application).sendRecipeNote(note, recipeId, images);
  }

  public void uploadUserImage(File image) {
    if (!isReady()) return;

    new UserImageRequest(application).updateProfileImage(image);
  }

  /**
   * Each call creates a new request that registers with the shared ApiClient under a fresh tag.
   */
  public void addRecipeToCookbook(String recipeId) {
    if (!isReady()) return;

    new AddRecipeToCookbookRequest(application).send(recipeId);
  }

  public void changeEmail(String emailToken, String email) {
    if (!isReady()) return;

    new ChangeEmailRequest(application).send(emailToken, email);
  }

  public void requestEmailChangeCode() {
    if (!isReady()) return;

    new RequestEmailChangeCodeRequest(application).send();
  }

  /**
   * All three values are handed on; the request decides which ones go into the body.
   */
  public void updatePassword(String oldPassword, String newPassword, String newPasswordRepeat) {
    if (!isReady()) return;

    new UpdatePasswordRequest(application).send(oldPassword, newPassword, newPasswordRepeat);
  }

  public void deleteRecipeCommentImage(String image) {
    if (!isReady()) return;

    new DeleteRecipeCommentImageRequest(application).send(image);
  }

  public void deleteRecipeNoteImage(String image) {
    if (!isReady()) return;

    new DeleteRecipeNoteImageRequest(application).send(image);
  }

  /**
   * The result event carries recipeId, so subscribers can tell which removal finished.
   */
  public void removeRecipeFromCookbook(String recipeId) {
    if (!isReady()) return;

    new RemoveRecipeFromCookbookRequest(application).send(recipeId);
  }

  /**
   * Needs no session: the request sends no Authorization header and works from email and token
   * alone.
   */
  public void resetPassword(String email, String token, String newPassword) {
    if (!isReady()) return;

    new ResetPasswordRequest(application).send(email, token, newPassword);
  }

  /**
   * Needs no session; the email travels back in the result event.
   */
  public void requestPasswordResetCode(String email) {
    if (!isReady()) return;

    new RequestPasswordResetCodeRequest(application).send(email);
  }

  /**
   * Must be called before any other method; passing null switches every call off again.
   */
  public void setApplication(AppApplication application) {
    this.application = application;
  }

  public void fetchCookbook() {
    if (!isReady()) return;

    new AllergenLoader(application).load();
  }

  public void fetchProfile() {
    if (!isReady()) return;

    new BadgeLoader(application).load();
  }

  public void fetchNotifications() {
    if (!isReady()) return;

    new FaqCategoryLoader(application).load();
  }

  public void fetchSettings() {
    if (!isReady()) return;

    new ImprintLoader(application).load();
  }

  public void fetchRecipeList() {
    if (!isReady()) return;

    new NewsLoader(application).load();
  }

  public void fetchCategories() {
    if (!isReady()) return;

    new SteamingFunctionLoader(application).load();
  }

  public void fetchRecipe(String id) {
    if (!isReady()) return;

    new RecipeLoader(application).loadRecipe(id);
  }

  /**
   * Uses the same loader as fetchRecipe, but its cached entry point with the favorite flag.
   */
  public void setRecipeFavorite(String id, boolean isFavorite) {
    if (!isReady()) return;

    new RecipeLoader(application).loadRecipeCached(id, isFavorite);
  }

  public void fetchComments(String recipeId) {
    if (!isReady()) return;

    new RecipeCommentLoader(application).loadComments(recipeId);
  }

  public void logout() {
    if (!isReady()) return;

    new RecipeFilterLoader(application).load();
  }

  public void fetchFavorites() {
    if (!isReady()) return;

    new RecipeQuickListLoader(application).fetch();
  }

  public void fetchNews() {
    if (!isReady()) return;

    new SteamCookingCategoryLoader(application).load();
  }

  public void fetchRecipeCatalog() {
    if (!isReady()) return;

    new TermsOfServiceLoader(application).fetch();
  }

  public void fetchShoppingList() {
    if (!isReady()) return;

    new CookbookLoader(application).fetch();
  }
}
