package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as a handler sees it: the path, the form fields (from the
 * application/x-www-form-urlencoded body and the query string; the body wins), the raw body
 * (for a later endpoint that takes JSON) and the headers.
 */
public final class Request {

    public final String method;
    public final String path;
    public final String body;
    private final Map<String, String> form;
    private final Map<String, String> headers;

    public Request(String method, String path, Map<String, String> form, String body, Map<String, String> headers) {
        this.method = method;
        this.path = path;
        this.form = Collections.unmodifiableMap(new LinkedHashMap<String, String>(form));
        this.body = body;
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<String, String>(headers));
    }

    /** All form fields, in the order they came. */
    public Map<String, String> form() {
        return form;
    }

    /** The form field, or "" when it was not sent. */
    public String get(String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    public boolean has(String name) {
        return form.containsKey(name);
    }

    /** The form field as a whole number of rupiah, or -1 when missing or not only digits. */
    public long amount(String name) {
        String value = get(name).trim();
        if (value.isEmpty() || value.length() > 15) return -1;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9') return -1;
        }
        return Long.parseLong(value);
    }

    /** The first value of a header (name in any case), or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase(java.util.Locale.ROOT));
    }

    @Override
    public String toString() {
        return method + " " + path + " " + form;
    }
}
