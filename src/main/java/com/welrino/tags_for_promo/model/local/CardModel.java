/*
 * Maps one tag card to a row of the Card table and exposes it to list code through the TagGroup
 * interface. The tag text is stored encoded through the shared char mapper, and getJoinedNames and
 * getItems decode it lazily into tagsCache and tagList. setTags clears both caches so the next
 * read decodes again. The display name is put together from the language, the category or custom
 * label, and the card's own translation.
 */
package com.welrino.tags_for_promo.model.local;

import android.text.TextUtils;

import app.bridge.AppSettings;
import app.bridge.TagsCore;

import app.core2.HtmlTextHelper;
import app.core2.ListUtils;

import app.di.ServiceLocator;

import app.filter.TagSorter;

import app.model.Hashtag;
import app.model.TagGroup;

import app.prefs.Translations;

import app.tags.TransferRepository;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Table(name = "Card")
public class CardModel extends BaseModel implements TagGroup {
    /**
     * Builds one Hashtag per string, each owned by parent; a null array gives null, not an empty
     * set.
     */
    public static Set<Hashtag> toTagSet(final CardModel parent, final String... strs) {
        if (strs == null) {
            return null;
        }
        final Set<Hashtag> set = new HashSet<>(strs.length);
        for (final String str : strs) {
            set.add(new Hashtag(parent, str));
        }
        return set;
    }

    @Column(name = "hash_tag")
    private String tags;
    @Column(name = "position")
    private int position;
    @Column(name = "language")
    private String language;
    @Column(name = "custom")
    private boolean custom;
    @Column(name = "favorite")
    private boolean favorite;
    /**
     * Decoded copy of tags; it is not a column and is filled on demand by getJoinedNames.
     */
    protected String tagsCache;

    @Column(name = "translation")
    private Translations translation;
    @Column(name = "Category")
    public Category category;

    private List<Hashtag> tagList;
    private String note = "";
    private String description = "";

    public Translations getTranslation() {
        // Created lazily so callers never get null, even when the column held no value or failed
        // to deserialize.
        if (translation == null) {
            translation = new Translations();
        }
        return translation;
    }

    public void setCustom(final boolean custom) {
        this.custom = custom;
    }

    public void setFavorite(final boolean favorite) {
        this.favorite = favorite;
    }

    public void setLanguage(final String language) {
        this.language = HtmlTextHelper.normalizeLanguage(language);
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    @Override
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Empty or null input is ignored and keeps the old tags. Otherwise the text is encoded before
     * it is stored, and both caches are dropped so readers decode the new value.
     */
    public void setTags(final String tags) {
        if (!TextUtils.isEmpty(tags)) {
            this.tags = ServiceLocator.get(TagsCore.class).getCharMapper().encrypt(tags);
            this.tagsCache = null;
            this.tagList = null;
        }
    }

    public void setTranslation(final Translations translation) {
        this.translation = translation;
    }

    @Override
    public boolean isLoading() {
        return favorite;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getJoinedNames() {
        // An empty cache is decoded again on every call, so a card whose decoded text is empty
        // never stays cached.
        if (TextUtils.isEmpty(tagsCache)) {
            tagsCache = ServiceLocator.get(TagsCore.class).getCharMapper().decrypt(tags);
        }
        return tagsCache;
    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public boolean isHidden() {
        return custom;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCountText() {
        final List<Hashtag> items = getItems();
        final int count = items == null ? 0 : items.size();
        return String.valueOf(count);
    }

    @Override
    public String getName() {
        // For example, language "en", not custom, gives "<language name> / <category text> / <card
        // text>". With a null language the prefix is dropped. Non-custom cards need a non-null
        // category.
        return (getLanguage() == null? "" : HtmlTextHelper.getLanguageName(getLanguage()) + " / ")
                + (isHidden()? AppSettings.getInstance().getCustomLabel() : category.getTranslation().getLocalized())
                + " / "
                + getTranslation().getLocalized();
    }

    /**
     * getName always builds the name, so an assigned name is discarded.
     */
    @Override
    public void setName(final String name) {
    }

    public void setEnglishTranslation(final String translation) {
        getTranslation().put("en", translation);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Selection flag held in memory only; it has no column.
     */
    public boolean checked;
    @Override
    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    @Override
    public List<Hashtag> getItems() {
        // The list is rebuilt whenever it is null or empty. The image hashtag from the transfer
        // config joins the card's own tags in a set before TagSorter makes the sorted copy.
        if (ListUtils.isEmpty(tagList)) {
            final String sortedTags = ServiceLocator.get(TagsCore.class).getCharMapper().decrypt(tags);
            if (!TextUtils.isEmpty(sortedTags)) {
                final String[] strings = sortedTags.split(" ");
                // Splitting can still give no parts: " " passes the emptiness check but "
                // ".split(" ") returns an empty array.
                if (strings.length > 0) {
                    final Set<Hashtag> set = toTagSet(this, strings);

                    final Hashtag hashtag = TransferRepository.INSTANCE.getConfig().getImage();
                    if (hashtag != null) {
                        set.add(hashtag);
                    }
                    tagList = TagSorter.sortedCopy(set);
                }
            }
        }
        return tagList;
    }

    /**
     * Empty lists are ignored. The elements' string forms are joined with spaces and encoded, and
     * setTags then clears tagList again, so the next getItems rebuilds it from the stored text.
     */
    public void setTagList(final List<Hashtag> tagList) {
        if (ListUtils.isNotEmpty(tagList)) {
            this.tagList = tagList;
            setTags(TextUtils.join(" ", tagList));
        }
    }

    public String getTranslationKey() {
        final String key = getTranslation().getKey();
        // Both parts are needed: key "abc" with language "en" gives "abcen", and if either is
        // empty the result is null.
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(language) ? key + language : null;
    }

    /**
     * The argument is matched as literal text through String.contains, not as a pattern, so "ph"
     * matches "photo". A null argument gives an empty list.
     */
    public List<Hashtag> filterTags(final String regex) {
        final List<Hashtag> list = new ArrayList<>();
        if (regex != null) {
            List<Hashtag> tags = getItems();
            if (ListUtils.isNotEmpty(tags)) {
                final int size = tags.size();
                for (int i = 0; i < size; i++) {
                    final Hashtag tag = tags.get(i);
                    if (tag.tag.contains(regex)) {
                        list.add(tag);
                    }
                }
            }
        }
        return list;
    }

    public String getLanguage() {
        return language;
    }

    public String getTranslationText() {
        return getTranslation().getLocalized();
    }
}
