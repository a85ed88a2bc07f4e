/*
 * Compresses a string with gzip at best compression and carries the result as Base64 text behind a
 * 4-byte header, and reverses that. The header holds the string's char count in little-endian
 * order. decrypt skips the header without reading it. Empty or null input and any exception give
 * null.
 */
package crypto;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.core2.AppCharsets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression cipher
 */
class GzipCipher implements AppEncryption {
    @Override
    public String decrypt(String data) {
        try {
            if (!TextUtils.isEmpty(data)) { // 先解BASE64
                byte[] decode = Base64.decode(data, Base64.DEFAULT);
                // Four bytes or fewer means there is no gzip data after the header, so the method
                // falls through to null.
                if (decode.length > 4) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(decode, 4, decode.length - 4);
                    GZIPInputStream z1 = new GZIPInputStream(bais);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] temp = new byte[1024];
                    while (true) {
                        // read returns -1 at end of stream, so the loop copies chunks of up to
                        // 1024 bytes until then.
                        int read = z1.read(temp);
                        if (read <= 0)
                            break;
                        baos.write(temp, 0, read);
                    }
                    z1.close();
                    baos.close();
                    return new String(baos.toByteArray(),
                            AppCharsets.UTF_8);
                }
            }
        }
        catch (Throwable e) {
            Log.w("GzipCipher", "decrypt failed", e);
        }
        return null;
    }

    @Override
    public String encrypt(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {

                // 原始数据长度
                int dataLen = data.length();
                // GZIP加密体积可能会变大
                byte[] gzipEnLength =
                        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dataLen).array();

                ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length());
                LevelGzipOutputStream gz = new LevelGzipOutputStream(bos);
                gz.setCompressionLevel(Deflater.BEST_COMPRESSION);
                gz.write(data.getBytes());
                // Closing finishes the gzip trailer, so bos holds the complete stream only after
                // this call.
                gz.close();
                bos.close();

                // 加密结果
                byte[] secDataBytes = new byte[4 + bos.toByteArray().length];
                // The header fills bytes 0 to 3, so for "abc" a length of 3 gives 03 00 00 00, and
                // the gzip stream follows from byte 4.
                System.arraycopy(gzipEnLength, 0, secDataBytes, 0, 4);
                System.arraycopy(bos.toByteArray(), 0, secDataBytes, 4, bos.toByteArray().length);
                // BASE64
                return Base64.encodeToString(secDataBytes, Base64.DEFAULT);
            }
        }
        catch (Throwable e) {
            Log.w("GzipCipher", "encrypt failed", e);
        }
        return null;
    }

    /**
     * Exposes the protected Deflater def so the level can be set before any data is written.
     */
    private static class LevelGzipOutputStream extends GZIPOutputStream {
        public LevelGzipOutputStream(OutputStream out) throws IOException {super(out);}

        public void setCompressionLevel(int level) {
            def.setLevel(level);
        }
    }
}
