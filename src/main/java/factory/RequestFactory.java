package factory;

import network.RefreshUserRequest;
import network.Request;

/**
 * Defines a minimal interface of a request factory.
 */
public interface RequestFactory {
    /**
     * Creates a request builder for the resource at {@code path}.
     */
    Request.Builder createRequest(String path, RefreshUserRequest auth);
}
