/*
 * A mutable description of one HTTP request that ApiClient reads field by field. It holds the
 * method (GET by default), the target, an optional body, connect and read timeouts of 15000 ms
 * each, headers and query parameters. buildUrl builds the final address from either the full url
 * or the key with a path, plus the parameters. The offline flag is only stored and returned here.
 */
package app.net;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request: either a full url, or a base (the key) with a path; query parameters may
 * repeat a name.
 */
public class ApiRequest {
    private String method = "GET";
    private String url;
    private String key;
    private String path;
    private String body;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private boolean offline;
    /**
     * Keeps headers in insertion order; adding the same name again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Pairs in a list rather than a map, so one name can appear twice, e.g. tag=a and tag=b.
     */
    private final List<String[]> params = new ArrayList<>();

    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public int getConnectTimeout() { return connectTimeout; }
    public void setConnectTimeout(int connectTimeout) { this.connectTimeout = connectTimeout; }
    public int getReadTimeout() { return readTimeout; }
    public void setReadTimeout(int readTimeout) { this.readTimeout = readTimeout; }
    public boolean isOffline() { return offline; }
    public void setOffline(boolean offline) { this.offline = offline; }
    public Map<String, String> getHeaders() { return headers; }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    /** The url, or else the key and path joined, with the parameters appended. */
    public String buildUrl() {
        String base = url != null ? url : path == null ? key : key + "/" + path;
        // Without parameters the base is returned exactly as given, not re-encoded through Uri.
        if (params.isEmpty()) return base;
        Uri.Builder builder = Uri.parse(base).buildUpon();
        // Each name and value is percent-encoded and appended after any query the base already
        // has.
        for (String[] param : params) builder.appendQueryParameter(param[0], param[1]);
        return builder.build().toString();
    }
}
