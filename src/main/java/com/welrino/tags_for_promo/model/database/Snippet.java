/*
 * Caches a named JSON payload. The name is encoded with TagEncoder and the JSON is encrypted with
 * the snippet cipher, and the save time is kept so isExpired can report entries older than 15
 * days. getJson decrypts again on each call.
 */
package com.welrino.tags_for_promo.model.database;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fenlavo.common.util.crypto.Cipher;
import com.fenlavo.common.util.CryptoHelper;
import com.welrino.tags_for_promo.helper.TagEncoder;

import java.util.concurrent.TimeUnit;

@Table(name = "Snippet")
public class Snippet extends BaseModel {
    @Column(name = "name")
    private String name;
    @Column(name = "json")
    private String json;
    @Column(name = "date")
    private long date;

    public void setContent(String name, String json) {
        // If either value is null or empty nothing changes, the date included, so an old snippet
        // is not marked fresh.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(json)) {
            TagEncoder tagEncoder = TagEncoder.getInstance();

            this.name = tagEncoder.encode(name);
            this.json = CryptoHelper.getInstance().encrypt(getCipher(), json);
            this.date = System.currentTimeMillis();
        }
    }

    public String getJson() {
        return CryptoHelper.getInstance().decrypt(getCipher(), json);
    }

    private Cipher getCipher() {
        return CryptoHelper.getInstance().getCiphers().getSnippetCipher();
    }

    public boolean isExpired() {
        // Counts whole day boundaries crossed since the epoch, not 24-hour spans; e.g. saved on
        // day 100 and read on day 116 gives 16, which is expired, while day 115 gives 15, which is
        // not. A date never set stays 0, so that snippet reads as expired.
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toDays(date);
        return days > 15;
    }
}
