/*
 * Sends one ApiRequest over HttpURLConnection on the calling thread and always returns an
 * ApiResponse instead of throwing. It applies the method, timeouts, headers and optional UTF-8
 * body, then reads the status and body. Any exception becomes code -1 with a null body and the
 * error, and the connection is disconnected in every case.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Runs [ApiRequest]s over HttpURLConnection, on the calling thread. */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient get() {
        return INSTANCE;
    }

    public ApiResponse execute(ApiRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.buildUrl()).openConnection();
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Output is enabled only when there is a body, so a GET without one sends nothing
            // after the headers.
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For a status of 400 or more, getInputStream would throw, so the error stream is read
            // instead. It may be null, e.g. a bodyless 404 gives ApiResponse(404, "", null).
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new ApiResponse(code, in == null ? "" : read(in), null);
        } catch (Exception e) {
            return new ApiResponse(-1, null, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Closes the stream it is given. It decodes all bytes at once at the end, so a UTF-8 character
     * split across two buffers stays whole.
     */
    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
