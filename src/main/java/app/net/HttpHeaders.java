/*
 * Stores request headers by name in insertion order. add and put both overwrite, so a repeated
 * name keeps its first position but takes its last value.
 */
package app.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Header names and values of one request, in the order they were added; ApiClient sends each one.
 */
public class HttpHeaders {
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

    public void add(String name, String value) {
        headers.put(name, value);
    }

    public void put(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
