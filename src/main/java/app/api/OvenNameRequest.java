/*
 * Posts the new name and alias id for one steaming function, authorised with the session's bearer
 * token. A missing session ends the call before any request is made. Every other outcome comes
 * back through MutationRequest's envelope parse into the same postResult.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;
import app.session.SessionManager;
import events.FetchRecipeListRequest;
import util.EventBusRegistry;

/**
 * Gives a steaming function the user's own name (typed, or an alias by id) and reports every
 * outcome as a FetchRecipeListRequest.
 */
class OvenNameRequest extends MutationRequest {
  public OvenNameRequest(AppApplication app) {
    super(app);
    endpoint = "v1/steaming-function/";
  }

  public void updateOvenName(String functionId, String name, String aliasId) {
    // The logged-out result is posted at once on the caller's thread with code -60000.
    if (!SessionManager.getInstance().isLoggedIn()) {
      postResult("-60000",
          errorMessage(ErrorMessages.getErrorResId("-60000")));
      return;
    }

    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();
    params.add("name", name);
    // "" when the name was typed rather than picked from the aliases.
    params.add("alias_id", aliasId);

    // Example: functionId "7" sends to the base URL plus v1/steaming-function/7/name.
    client.post(endpoint, functionId + "/name", headers, params, tag);
  }

  @Override
  protected void postResult(String status, String message) {
    EventBusRegistry.post(new FetchRecipeListRequest(status, message));
  }
}
