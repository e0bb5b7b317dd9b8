/*
 * Sends a star rating, a comment and any new photos for one recipe, authorised with the session's
 * bearer token. Each File is added under images[], so a non-empty list makes ApiClient send
 * multipart and an empty one a url-encoded body. MutationRequest judges the answer's envelope
 * before postResult runs.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;
import app.session.SessionManager;
import events.FavoriteRecipeRequest;
import util.EventBusRegistry;

import java.io.File;
import java.util.ArrayList;

/**
 * Posts the user's rating of a recipe (stars, comment, new photos) and reports every outcome as a
 * FavoriteRecipeRequest.
 */
class RatingRequest extends MutationRequest {
  public RatingRequest(AppApplication app) {
    super(app);
    endpoint = "v1/recipes/";
  }

  public void sendRating(String recipeId, int stars, String comment, ArrayList<File> images) {
    // Without a session nothing is uploaded and "-60004" is posted at once.
    if (!SessionManager.getInstance().isLoggedIn()) {
      postResult("-60004",
          errorMessage(ErrorMessages.getErrorResId("-60004")));
      return;
    }

    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();
    // stars goes out as the decimal text of the int.
    params.add("stars", stars);
    params.add("comment", comment);
    for (File image : images) {
      params.add("images[]", image);
    }

    // Example: recipeId "12" sends to the base URL plus v1/recipes/12/ratings.
    client.post(endpoint, recipeId + "/ratings", headers, params, tag);
  }

  @Override
  protected void postResult(String status, String message) {
    EventBusRegistry.post(new FavoriteRecipeRequest(status, message));
  }
}
