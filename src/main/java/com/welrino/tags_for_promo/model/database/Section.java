/*
 * Stores one section of a category, holding its topic list encrypted in the tpcs column with the
 * section cipher. getTagItems decrypts and parses that list once into TopicItems and caches them.
 * The parcelable field is an in-memory slot that is not stored in the database.
 */
package com.welrino.tags_for_promo.model.database;

import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fenlavo.common.util.crypto.Cipher;
import com.fenlavo.common.util.CryptoHelper;
import com.fenlavo.common.util.CollectionUtils;
import com.fenlavo.common.util.StringUtils;
import com.fenlavo.tags.model.TopicItem;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Sctn")
public class Section extends BaseModel {

    @Column(name = "Category")
    public Category category;

    @Column(name = "language")
    private String language;

    @Column(name = "tpcs")
    private String tags;

    /**
     * Filled once by getTagItems and kept for the life of this object; setTags leaves it as it is.
     */
    private List<TopicItem> tagItems;
    private Parcelable parcelable;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTags(String tags) {
        // Only the encrypted text is stored; the plain list is recovered by decrypting with the
        // same section cipher.
        this.tags = CryptoHelper.getInstance().encrypt(getCipher(), tags);
    }

    public String getLanguage() {
        return language;
    }

    // the first item is a title made from the section language
    public List<TopicItem> getTagItems() {
        if (tagItems == null) {
            tagItems = new ArrayList<>();
            // A null or empty decrypt result leaves an empty list cached, so later calls return it
            // without decrypting again.
            String text = CryptoHelper.getInstance().decrypt(getCipher(), tags);
            if (StringUtils.isNotEmpty(text)) {
                // Splits on commas and removes every space inside each chunk, so "a b, c" gives
                // the items "ab" and "c".
                String[] chunks = TextUtils.split(text, ",");
                for (String str : chunks) {
                    TopicItem item = new TopicItem(str.replaceAll(" ", ""));
                    tagItems.add(item);
                }
                // The language title is inserted at index 0 only when the text gave at least one
                // chunk.
                if (CollectionUtils.isNotEmpty(tagItems)) {
                    String title = StringUtils.getLanguageName(language);
                    TopicItem item = new TopicItem(title, 1);
                    tagItems.add(0, item);
                }
            }
        }
        return tagItems;
    }

    private Cipher getCipher() {
        return CryptoHelper.getInstance().getCiphers().getSectionCipher();
    }

    public void clearParcelable() {
        parcelable = null;
    }

    public Parcelable getParcelable() {
        return parcelable;
    }

    public void setParcelable(Parcelable parcelable) {
        this.parcelable = parcelable;
    }

}
