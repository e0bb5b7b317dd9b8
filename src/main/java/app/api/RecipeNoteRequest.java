/*
 * Sends a note text and any new photos for one recipe, authorised with the session's bearer token.
 * The photos go under images[], so one or more of them make the call multipart. MutationRequest
 * judges the answer's envelope before postResult runs.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;
import app.session.SessionManager;
import events.DeleteResultEvent;
import util.EventBusRegistry;

import java.io.File;
import java.util.ArrayList;

/**
 * Saves the user's note and new note photos for a recipe and reports every outcome as a
 * DeleteResultEvent.
 */
class RecipeNoteRequest extends MutationRequest {
  public RecipeNoteRequest(AppApplication app) {
    super(app);
    endpoint = "v1/recipes/";
  }

  public void sendRecipeNote(String recipeId, String note, ArrayList<File> images) {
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
    // A null note is sent as the text null by either encoding.
    params.add("note", note);
    for (File image : images) {
      params.add("images[]", image);
    }

    // Example: recipeId "12" sends to the base URL plus v1/recipes/12/note; note and rating share
    // the v1/recipes/ endpoint.
    client.post(endpoint, recipeId + "/note", headers, params, tag);
  }

  @Override
  protected void postResult(String status, String message) {
    EventBusRegistry.post(new DeleteResultEvent(status, message));
  }
}
