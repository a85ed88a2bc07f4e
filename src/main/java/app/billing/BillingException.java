/*
 * Runtime exception for billing failures that carries a numeric code, which is -10 unless the
 * code-taking constructor sets it.
 */
package app.billing;

@SuppressWarnings("WeakerAccess")
public class BillingException extends RuntimeException {
    private int code = -10;

    public BillingException(String detailMessage) {
        super(detailMessage);
    }

    public int getCode() {
        return code;
    }

    public BillingException(String s, int code) {
        super(s);
        this.code = code;
    }

    public BillingException(Throwable cause) {
        super(cause);
    }

}
