// Stand-in for the app's web API (test side): one request the stand-in received, kept so a test
// can check what the app sent.
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One received request: method, path (without the query string), the query and form parameters
 * (together, in arrival order; a repeated name keeps all its values), the headers (names in lower
 * case) and the raw body.
 */
public final class Recorded {
    private final String method;
    private final String path;
    private final Map<String, List<String>> params;
    private final Map<String, String> headers;
    private final String body;

    Recorded(String method, String path, Map<String, List<String>> params, Map<String, String> headers, String body) {
        this.method = method;
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** All query and form parameters. */
    public Map<String, List<String>> params() {
        return params;
    }

    /** The first value of a query or form parameter, or null when it was not sent. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every value of a (repeated) query or form parameter; empty when it was not sent. */
    public List<String> paramValues(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    public Map<String, String> headers() {
        return headers;
    }

    /** A header value by name (any case), or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** The raw request body ("" when there was none). */
    public String body() {
        return body;
    }

    /** The body parsed as JSON, or null when it is empty or not JSON. */
    public JsonElement json() {
        if (body == null || body.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean is(String method, String path) {
        return this.method.equals(method) && this.path.equals(path);
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params + (body.isEmpty() ? "" : " " + body);
    }
}
