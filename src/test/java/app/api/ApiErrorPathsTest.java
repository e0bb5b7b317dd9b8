/*
 * Drives ApiClient into each failure and checks the status its event carries: a rejected login, a
 * missing or unknown token, no server, an empty 200 reply and a 500 reply. The last cases swap the
 * stub server for an in-process HttpServer on the same port and restore the stub afterwards.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.session.SessionManager;
import com.sun.net.httpserver.HttpServer;
import events.CookbookAddedEvent;
import events.LoginResultEvent;
import events.RecipeEvent;
import events.UpdateRecipeNoteRequest;

import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;

/** The failures the parsers and ApiClient tell apart. */
public class ApiErrorPathsTest extends BackendTestBase {

    /**
     * Runs before each test, so no session token carries over from another test in the process.
     */
    @Before
    public void loggedOut() {
        SessionManager.getInstance().logout();
    }

    @Test
    public void wrongPassword() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "wrong-password");
        LoginResultEvent event = await(LoginResultEvent.class);
        assertEquals("-60019", event.status);
        assertEquals("E-Mail-Adresse oder Passwort ist falsch", event.message);
        // A failed login leaves the session without a user.
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void noValidToken() throws Exception {
        // no session: refused before any call
        ApiClient.getInstance().fetchCookbook();
        assertEquals("-60000", await(UpdateRecipeNoteRequest.class).status);

        // a token the server does not know: its {"error":"-60000"} is passed on
        SessionManager.getInstance().saveUser("unknown-token", "x", "x@mail.example");
        ApiClient.getInstance().addRecipeToCookbook("1");
        assertEquals("-60000", await(CookbookAddedEvent.class).status);
    }

    @Test
    public void emptyBodyServerErrorAndNoServer() throws Exception {
        // Only a server this class started can be stopped and restarted; if another process
        // answers on the port, the test fails with this message.
        assertTrue("needs port 18080 to itself", ownsServer());
        stopServer();
        HttpServer fake = null;
        try {
            ApiClient.getInstance().fetchRecipe("901");
            // Nothing listens on the port now, so the connection fails.
            assertEquals("ERROR_NETWORK", await(RecipeEvent.class).status);

            fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
            fake.createContext("/", exchange -> {
                // A length of -1 sends headers with no body: path 902 gets an empty 200, every
                // other path gets 500.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("902") ? 200 : 500, -1);
                exchange.close();
            });
            fake.start();
            ApiClient.getInstance().fetchRecipe("902");
            assertEquals("ERROR_CACHE_FILE_WRITE_READ_FAILED", await(RecipeEvent.class).status);
            ApiClient.getInstance().fetchRecipe("903");
            assertEquals("ERROR_SERVER", await(RecipeEvent.class).status);
        } finally {
            if (fake != null) {
                fake.stop(0);
            }
            // Restarts the stub so later tests in the class have their server.
            startServer();
        }
    }
}
