/*
 * Caches a named JSON payload with the time it was saved. setContent encodes the key with the char
 * mapper and the value with the text cipher. getDecodedJson reverses the value's encoding, and
 * isExpired reports a snippet as stale after more than 15 days.
 */
package com.welrino.tags_for_promo.model.local;

import android.text.TextUtils;

import app.bridge.TagsCore;

import app.core2.AppCharsets;

import app.di.ServiceLocator;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.concurrent.TimeUnit;

@Table(name = "snpt")
public class Snippet extends BaseModel {
    @Column(name = "name")
    private String name;
    @Column(name = "jsn")
    private String json;
    @Column(name = "dt")
    private long date;

    public String getDecodedJson() {
        return AppCharsets.getInstance().getEncryption().getTextCipher().decrypt(json);
    }

    /**
     * Compares whole days since the epoch: a snippet saved on day 100 is expired on day 116 (16 >
     * 15) but not on day 115.
     */
    public boolean isExpired() {
        final long currentDays = System.currentTimeMillis();
        final long days = TimeUnit.MILLISECONDS.toDays(currentDays);

        final long lastDays = TimeUnit.MILLISECONDS.toDays(date);

        return days - lastDays > 15;
    }

    public void setContent(final String key, final String value) {
        // If either part is empty nothing changes, including the saved time.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.name = ServiceLocator.get(TagsCore.class).getCharMapper().encrypt(key);
            this.json = AppCharsets.getInstance().getEncryption().getTextCipher().encrypt(value);
            this.date = System.currentTimeMillis();
        }
    }
}
