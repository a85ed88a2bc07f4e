package app.net;

/** What an [ApiClient] call gave: a status code and body, or the error that stopped it. */
public class ApiResponse {
    private final int code;
    private final String body;
    private final Throwable error;

    public ApiResponse(int code, String body, Throwable error) {
        this.code = code;
        this.body = body;
        this.error = error;
    }

    public int getCode() { return code; }
    public String getBody() { return body; }
    public Throwable getError() { return error; }
}
