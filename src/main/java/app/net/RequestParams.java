/*
 * Collects request parameters as an ordered list of name-value entries, where each value is either
 * text or a File. Both add and put append, so every repeated name is kept and nothing is replaced.
 * hasFiles scans the list for a File entry.
 */
package app.net;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/**
 * Parameters of one request, in the order they were added. A name may repeat (`images[]`); a
 * File value makes ApiClient send the request as multipart/form-data.
 */
public class RequestParams {
    private final ArrayList<Map.Entry<String, Object>> params = new ArrayList<Map.Entry<String, Object>>();

    public void add(String name, String value) {
        params.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
    }

    public void add(String name, int value) {
        // The number is stored as decimal text, so 3 becomes "3".
        add(name, String.valueOf(value));
    }

    public void add(String name, File file) {
        params.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
    }

    public void put(String name, String value) {
        add(name, value);
    }

    public void putInt(String name, int value) {
        add(name, value);
    }

    public ArrayList<Map.Entry<String, Object>> getParams() {
        // Returns the live list, so entries added later still show through it.
        return params;
    }

    public boolean hasFiles() {
        for (Map.Entry<String, Object> param : params) {
            if (param.getValue() instanceof File) {
                return true;
            }
        }
        return false;
    }
}
