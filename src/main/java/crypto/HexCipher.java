/*
 * Turns a string's UTF-8 bytes into lowercase hex text, two digits per byte, and back again. The
 * public methods pass null through and turn any exception into null.
 */
package crypto;

import java.nio.charset.StandardCharsets;

/**
 * The encryption that only transform a string to hexadecimal form.
 *
 * To make this cipher meaningful, combine this with other ciphers instead of using this alone.
 *
 */
public class HexCipher implements AppEncryption {
    private final char[] digits = "0123456789abcdef".toCharArray();

    @Override public String decrypt(String data) {
        if (data == null) return null;
        try {
            return hexDecode(data);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    @Override public String encrypt(String data) {
        if (data == null) return null;
        try {
            return hexEncode(data);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    public String hexDecode(String input) {
        int inputLen = input.length();
        // Odd-length input throws on charAt(i + 1), which decrypt turns into null. A non-hex
        // character gives digit -1 and does not throw.
        byte[] decoded = new byte[inputLen / 2];
        for (int i = 0; i < inputLen; i += 2) {
            // For example, "41" gives 4 shifted left by 4 plus 1, which is 65, the byte of 'A'.
            decoded[i / 2] = (byte)((Character.digit(input.charAt(i), 16) << 4)
                                   +Character.digit(input.charAt(i + 1), 16));
        }
        return new String(decoded, StandardCharsets.UTF_8);
    }

    public String hexEncode(String input) {
        byte[] in = input.getBytes(StandardCharsets.UTF_8);
        char[] outChars = new char[in.length * 2];
        int j = 0;
        for (int i = 0; i < in.length; i++) {
            /* treat the byte as unsigned */
            int b = in[i] & 0xFF;
            // The high nibble comes first, so 'A' (65) gives digits[4] and then digits[1], which
            // is "41".
            outChars[j++] = digits[b >>> 4];
            outChars[j++] = digits[b & 15];
        }
        return new String(outChars);
    }
}
