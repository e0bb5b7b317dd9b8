/*
 * Runs the app's HTTP traffic: each public method checks that an application is stored, then
 * builds a new request or loader object and starts it. Those objects register with addListener
 * under a tag and then call get, post or delete with the same tag. send takes the loader out of
 * the map, performs the call with HttpURLConnection on its own thread and posts the outcome back
 * on the main thread. The listener map is the only state these threads share, and it is locked on
 * every access. setApplication, directly or through getInstance(app), must come before any call,
 * since send reads its base URL and the connectivity service from that application.
 */
package app.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.R;

import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide entry point: each call builds a fresh request or loader bound to the stored
 * application and fires it. The loaders send their HTTP calls through the same instance; the
 * answer goes back to the loader registered under the call's tag.
 */
public class ApiClient {
  /**
   * Created once by getInstance and never replaced.
   */
  private static ApiClient instance;
  /**
   * Read by every public method through isReady and captured by send for its thread.
   */
  private AppApplication application = null;

  /**
   * Loaders waiting for their answer, by the tag they registered and send with.
   */
  private final HashMap<String, ApiLoader> listeners = new HashMap<String, ApiLoader>();

  /**
   * Private, so getInstance is the only way to obtain the object.
   */
  private ApiClient() {}

  /**
   * Lazily creates the single instance on first call.
   */
  public static ApiClient getInstance() {
    // Double-checked: the lock is taken only while instance is still null, and the second test
    // stops two threads that both passed the first from each creating one.
    if (instance == null) {
      synchronized (ApiClient.class) {
        if (instance == null) {
          instance = new ApiClient();
        }
      }
    }

    return instance;
  }

  /**
   * Overwrites the stored application on every call; every MutationRequest constructor comes
   * through here, so building any request also stores its application here.
   */
  public static ApiClient getInstance(AppApplication app) {
    getInstance().setApplication(app);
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

  public void fetchVideoCategories() {
    if (!isReady()) return;

    new VideoCategoryLoader(application).fetch();
  }

  public void login(String email, String password) {
    if (!isReady()) return;

    // Email login goes through LoginRequest2, while provider logins below use its subclass
    // LoginRequest.
    new LoginRequest2(application).login(email, password);
  }

  public void signUp(String name, String email, String password, File image) {
    if (!isReady()) return;

    new SignUpRequest(application).register(name, email, password, image);
  }

  public void loginWithProvider(String provider, String token) {
    if (!isReady()) return;

    new LoginRequest(application).loginWithProvider(provider, token);
  }

  public void sendFeedback(String name, String email, String message) {
    if (!isReady()) return;

    new FeedbackRequest(application).sendFeedback(name, email, message);
  }

  /**
   * images is handed on unchecked; RatingRequest iterates it as File, so any other element type
   * throws ClassCastException there, and an empty list sends a url-encoded body instead of
   * multipart.
   */
  public void saveRecipeRating(String recipeId, int stars, String comment, ArrayList images) {
    if (!isReady()) return;

    new RatingRequest(application).sendRating(recipeId, stars, comment, images);
  }

  public void updateOvenName(String functionId, String name, String aliasId) {
    if (!isReady()) return;

    new OvenNameRequest(application).updateOvenName(functionId, name, aliasId);
  }

  public void updateProfile(String name, File image) {
    if (!isReady()) return;

    new UserProfileRequest(application).updateProfile(name, image);
  }

  /**
   * Same contract for images as saveRecipeRating.
   */
  public void saveRecipeNote(String recipeId, String note, ArrayList images) {
    if (!isReady()) return;

    new RecipeNoteRequest(application).sendRecipeNote(recipeId, note, images);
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

  public void fetchAllergens() {
    if (!isReady()) return;

    new AllergenLoader(application).load();
  }

  public void fetchBadges() {
    if (!isReady()) return;

    new BadgeLoader(application).load();
  }

  public void fetchFaqCategories() {
    if (!isReady()) return;

    new FaqCategoryLoader(application).load();
  }

  public void fetchImprint() {
    if (!isReady()) return;

    new ImprintLoader(application).load();
  }

  public void fetchNews() {
    if (!isReady()) return;

    new NewsLoader(application).load();
  }

  public void fetchSteamingFunctions() {
    if (!isReady()) return;

    new SteamingFunctionLoader(application).load();
  }

  public void fetchRecipe(String id) {
    if (!isReady()) return;

    new RecipeLoader(application).loadRecipe(id);
  }

  /**
   * Uses the same loader as fetchRecipe, but its entry point where forceReload skips the cache.
   */
  public void fetchRecipe(String id, boolean forceReload) {
    if (!isReady()) return;

    new RecipeLoader(application).loadRecipeCached(id, forceReload);
  }

  public void fetchComments(String recipeId) {
    if (!isReady()) return;

    new RecipeCommentLoader(application).loadComments(recipeId);
  }

  public void fetchRecipeMeta() {
    if (!isReady()) return;

    new RecipeFilterLoader(application).load();
  }

  public void fetchQuickList() {
    if (!isReady()) return;

    new RecipeQuickListLoader(application).fetch();
  }

  public void fetchSteamCookingCategories() {
    if (!isReady()) return;

    new SteamCookingCategoryLoader(application).load();
  }

  public void fetchTermsOfService() {
    if (!isReady()) return;

    new TermsOfServiceLoader(application).fetch();
  }

  public void fetchCookbook() {
    if (!isReady()) return;

    new CookbookLoader(application).fetch();
  }

  /**
   * A second registration under the same tag replaces the first loader, which then never hears
   * back.
   */
  public void addListener(String tag, ApiLoader loader) {
    synchronized (listeners) {
      listeners.put(tag, loader);
    }
  }

  /**
   * Same as addListener, under another name.
   */
  public void register(String tag, ApiLoader loader) {
    addListener(tag, loader);
  }

  /**
   * A read: GET of base URL + url + subPath, the params as query string.
   */
  public void request(String url, String subPath, HttpHeaders headers, RequestParams params, String tag) {
    // Identical to get.
    send("GET", url, subPath, headers, params, tag);
  }

  public void get(String path, String subPath, HttpHeaders headers, RequestParams params, String tag) {
    send("GET", path, subPath, headers, params, tag);
  }

  /**
   * multipart/form-data when a param holds a File, x-www-form-urlencoded otherwise.
   */
  public void post(String path, String subPath, HttpHeaders headers, RequestParams params, String tag) {
    send("POST", path, subPath, headers, params, tag);
  }

  public void delete(String path, String subPath, HttpHeaders headers, RequestParams params, String tag) {
    // Like GET, DELETE carries its params in the query string, since execute writes a body only
    // for POST.
    send("DELETE", path, subPath, headers, params, tag);
  }

  /**
   * Runs the call on a new thread and hands the body (any status below 500) to the loader's
   * onSuccess, or a client error code (ERROR_NO_INTERNET, ERROR_NO_TIMEOUT, ERROR_NETWORK,
   * ERROR_SERVER) with its text to onError, both on the main thread.
   */
  private void send(final String method, String path, String subPath, final HttpHeaders headers,
                    final RequestParams params, String tag) {
    final ApiLoader loader;
    synchronized (listeners) {
      // The entry is removed, not read, so a tag answers one call only; a second send with the
      // same tag finds no loader and its answer is dropped.
      loader = listeners.remove(tag);
    }
    // Copied so the thread and the main-thread callback keep this application even if
    // setApplication runs meanwhile.
    final AppApplication app = application;
    // Example: path "v1/recipes/" and subPath "12/ratings" give the base URL string followed by
    // "v1/recipes/12/ratings"; nothing adds a slash between the parts.
    final String address = app.getString(R.string.api_base_url) + path + subPath;
    new Thread() {
      @Override
      public void run() {
        String code = null;
        String body = null;
        try {
          // Checked first, so a device without a network gets ERROR_NO_INTERNET without a
          // connection attempt.
          if (!isConnected(app)) {
            code = "ERROR_NO_INTERNET";
          } else {
            body = execute(method, address, headers, params);
            // execute returns null only for a status of 500 or more; a 4xx body counts as a normal
            // answer.
            if (body == null) {
              code = "ERROR_SERVER";
            }
          }
        } catch (UnknownHostException e) {
          // UnknownHostException and SocketTimeoutException are subclasses of IOException, so they
          // must be caught before it; a failed host lookup is reported as no internet.
          code = "ERROR_NO_INTERNET";
        } catch (SocketTimeoutException e) {
          code = "ERROR_NO_TIMEOUT";
        } catch (IOException e) {
          code = "ERROR_NETWORK";
        }
        final String errorCode = code;
        final String response = body;
        // Callbacks run on the main looper, so loaders may touch the UI; a MutationRequest moves
        // its parsing off this thread again.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            // No loader was registered under the tag: the request was still made, but its outcome
            // goes nowhere.
            if (loader == null) {
              return;
            }
            if (errorCode != null) {
              // The message is the local text found through ErrorMessages for the code, never the
              // server's.
              loader.onError(errorCode, app.getString(ErrorMessages.getErrorResId(errorCode)));
            } else {
              loader.onSuccess(response);
            }
          }
        });
      }
    }.start();
  }

  private static boolean isConnected(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo gives null when no network is active, which counts as not connected.
    NetworkInfo info = manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * The body as text, or null for a server error (status 500 and above).
   */
  private static String execute(String method, String address, HttpHeaders headers, RequestParams params)
          throws IOException {
    // Only POST gets a body; GET and DELETE send their params in the URL.
    boolean hasBody = method.equals("POST");
    String query = encode(params);
    // Example: a param name="A B" on a GET to .../x gives .../x?name=A+B; with no string params
    // the URL stays bare.
    if (!hasBody && query.length() > 0) {
      address += "?" + query;
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    try {
      connection.setRequestMethod(method);
      // Connect waits at most 15 seconds and a read at most 30; either expiry surfaces as
      // SocketTimeoutException.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      // Headers are set before the output stream is opened, because the connection refuses request
      // properties once it has connected.
      for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      if (hasBody) {
        connection.setDoOutput(true);
        // Any File among the params switches the whole body to multipart.
        if (params.hasFiles()) {
          // The boundary comes from the current time in milliseconds and is also the separator
          // writeMultipart puts between parts.
          String boundary = "----ApiClient" + System.currentTimeMillis();
          connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
          DataOutputStream out = new DataOutputStream(connection.getOutputStream());
          writeMultipart(out, params, boundary);
          out.close();
        } else {
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
          DataOutputStream out = new DataOutputStream(connection.getOutputStream());
          // The body is exactly the query string encode built, as UTF-8 bytes.
          out.write(query.getBytes("UTF-8"));
          out.close();
        }
      }
      // getResponseCode completes the request if still pending and waits for the status line.
      int status = connection.getResponseCode();
      if (status >= 500) {
        return null;
      }
      // For 4xx the server's error body is read, because the input stream would throw; the loader
      // receives it as a normal answer.
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      // A missing error stream yields "", which MutationRequest then fails to parse and reports as
      // ERROR_CACHE_FILE_WRITE_READ_FAILED.
      return in == null ? "" : readAll(in);
    } finally {
      // Runs on every exit, including after an exception, so the connection is released.
      connection.disconnect();
    }
  }

  /**
   * Skips File values and joins the rest as key=value with &, both sides URL-encoded in UTF-8.
   * Example: name "A B" and email "x@y" give name=A+B&email=x%40y; a null value becomes the text
   * null.
   */
  private static String encode(RequestParams params) throws IOException {
    StringBuilder query = new StringBuilder();
    for (Map.Entry<String, Object> param : params.getParams()) {
      // Files cannot go into a query; they travel only in writeMultipart.
      if (param.getValue() instanceof File) {
        continue;
      }
      if (query.length() > 0) {
        query.append('&');
      }
      query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
              .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
    }
    return query.toString();
  }

  private static void writeMultipart(DataOutputStream out, RequestParams params, String boundary)
          throws IOException {
    for (Map.Entry<String, Object> param : params.getParams()) {
      // Each part opens with -- and the boundary on its own line.
      out.writeBytes("--" + boundary + "\r\n");
      if (param.getValue() instanceof File) {
        File file = (File) param.getValue();
        // Guessed from the file name's extension; an unknown one falls back to
        // application/octet-stream below.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // Name and file name are written as UTF-8 because writeBytes keeps only the low byte of
        // each character; the boundary and content type are ASCII and use writeBytes.
        out.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\""
                + file.getName() + "\"\r\n").getBytes("UTF-8"));
        out.writeBytes("Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
        // The file is copied in 8 KB chunks, so a large image is never held in memory whole.
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
          out.write(buffer, 0, n);
        }
        in.close();
      } else {
        // A non-file value is written as its string form after the blank line that ends the part
        // headers.
        out.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                + param.getValue()).getBytes("UTF-8"));
      }
      // Ends the part's content before the next boundary line.
      out.writeBytes("\r\n");
    }
    // The trailing -- marks the last boundary; the body ends here.
    out.writeBytes("--" + boundary + "--\r\n");
  }

  /**
   * Collects the whole stream in memory, closes it and decodes the bytes as UTF-8.
   */
  private static String readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toString("UTF-8");
  }
}
