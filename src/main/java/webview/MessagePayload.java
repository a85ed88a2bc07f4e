/*
 * Carries a web message payload that is either a string (type 0) or a byte array (type 1),
 * together with its accessors. The type is fixed by the constructor used, and getString checks it
 * before returning.
 */
package webview;

import java.util.Objects;

public class MessagePayload {
    private final byte[] arrayBufferValue;
    private final DataAccessor[] accessors;
    private final String stringValue;
    private final int type;

    public MessagePayload(String str, DataAccessor[] dataAccessorArr) {
        this.stringValue = str;
        this.arrayBufferValue = null;
        this.accessors = dataAccessorArr;
        this.type = 0;
    }

    private void checkType(int i) {
        int i2 = this.type;
        if (i != i2) {
            // getString on a byte payload calls checkType(0) with stored type 1, giving
            // "ArrayBuffer expected, but got String".
            throw new IllegalStateException("Wrong data accessor type detected. " + typeName(i2) + " expected, but got " + typeName(i));
        }
    }

    private String typeName(int i) {
        if (i == 0) {
            return "String";
        }
        // Type 1 is "ArrayBuffer"; any value other than 0 or 1 is "Unknown".
        return i != 1 ? "Unknown" : "ArrayBuffer";
    }

    public String getString() {
        checkType(0);
        return this.stringValue;
    }

    public MessagePayload(byte[] bArr, DataAccessor[] dataAccessorArr) {
        // The byte array must be non-null; the string constructor makes no such check.
        Objects.requireNonNull(bArr);
        this.arrayBufferValue = bArr;
        this.stringValue = null;
        this.accessors = dataAccessorArr;
        this.type = 1;
    }
}
