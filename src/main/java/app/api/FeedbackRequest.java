/*
 * Builds the contact form as three POST params and sends it through the client and tag
 * MutationRequest registered in its constructor. There is no session check and no Authorization
 * header, so it also works signed out; MutationRequest's envelope parse decides the status posted.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.SessionManager;
import events.ContactResultEvent;
import util.EventBusRegistry;

/**
 * Sends the contact form (name, email, message) and reports every outcome as a ContactResultEvent.
 */
class FeedbackRequest extends MutationRequest {
  public FeedbackRequest(AppApplication app) {
    super(app);
    endpoint = "v1/feedback";
  }

  public void sendFeedback(String name, String email, String message) {
    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");

    RequestParams params = new RequestParams();
    params.add("name", name);
    params.add("email", email);
    params.add("message", message);

    client.post(endpoint, "", headers, params, tag);
  }

  @Override
  protected void postResult(String status, String message) {
    EventBusRegistry.post(new ContactResultEvent(status, message));
  }
}
