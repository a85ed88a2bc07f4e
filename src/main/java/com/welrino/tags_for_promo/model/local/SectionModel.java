/*
 * Maps a section row, in which one category's topics for one language are kept as encoded
 * comma-separated text. getItems decodes that text into selectable tags, puts a language header
 * row in front, and caches the result. The StateHolder methods keep a Parcelable of view state in
 * memory only; it is never written to the database.
 */
package com.welrino.tags_for_promo.model.local;

import android.os.Parcelable;
import android.text.TextUtils;

import app.core2.AppCharsets;
import app.core2.HtmlTextHelper;

import app.model.SelectableTag;

import app.model2.Item;
import app.model2.Row;

import app.state.StateHolder;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Sctn")
public class SectionModel extends BaseModel implements StateHolder {
    @Column(name = "language")
    private String language;
    @Column(name = "tpcs")
    private String topicsStr;
    @Column(name = "Category")
    public Category category;
    /**
     * Column names here ("Sctn", "tpcs", "ReMnd") are the stored schema names, so renaming them
     * would change the table layout.
     */
    @Column(name = "ReMnd")
    private Recommend recommendation;

    private Parcelable state;

    private List<Item> items;

    @Override
    public long getStateId() {
        // An unsaved section reports -1, so every unsaved section shares one state id.
        return getIdValue();
    }

    @Override
    public void restoreState(final Parcelable state) {
        this.state = state;
    }

    @Override
    public List<Item> getItems() {
        // Built once per instance; reset only clears the view state, so later changes to topicsStr
        // are not reflected until a new instance is loaded.
        if (items == null) {
            final List<Item> list = getTopicItems();
            list.add(0, getHeaderItem());
            items = list;
        }
        return items;
    }

    @Override
    public Parcelable saveState() {
        return state;
    }

    public String getLanguage() {
        return language;
    }

    public Row getHeaderItem() {
        final String languageText = HtmlTextHelper.getLanguageName(language);
        return new Row(languageText, 1, false, null);
    }

    public List<Item> getTopicItems() {
        final List<Item> list = new ArrayList<>();

        // Null or empty decoded text gives an empty list. Otherwise each comma piece has all its
        // spaces removed: "sun set, beach" gives "sunset" and "beach".
        final String tags = AppCharsets.getInstance().getEncryption().getTextCipher().decrypt(topicsStr);
        if (!TextUtils.isEmpty(tags)) {
            final String[] strArr = TextUtils.split(tags, ",");
            for (final String str : strArr) {
                list.add(new SelectableTag(str.replaceAll(" ", "")));
            }
        }
        return list;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    public void setRecommendation(final Recommend recommendation) {
        this.recommendation = recommendation;
    }

    @Override
    public void reset() {
        state = null;
    }

    public void setTopicsStr(final String topicsStr) {
        // Stored encoded, so it must be read back through getTopicItems.
        this.topicsStr = AppCharsets.getInstance().getEncryption().getTextCipher().encrypt(topicsStr);
    }
}
