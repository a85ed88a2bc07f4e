/*
 * Stores one card of hashtags as an ActiveAndroid row. The tags live in a single encoded string
 * column, while the decoded text and a parsed Tag list are cached in fields that are not columns.
 * setTags and setHashTag write the column and reset both caches, and getTags and getTagsText
 * rebuild them lazily from it. Title, description and label text come from the Translation map,
 * which is created empty on first access.
 */
package com.welrino.tags_for_promo.model.database;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fenlavo.common.util.CollectionUtils;
import com.fenlavo.common.util.StringUtils;
import app.core2.ListUtils;
import com.fenlavo.tags.model.CardItem;
import com.fenlavo.tags.model.Tag;
import com.fenlavo.tags.TagsSdk;
import com.welrino.tags_for_promo.helper.TagEncoder;
import com.welrino.tags_for_promo.helper.ResourceHelper;
import com.welrino.tags_for_promo.model.translation.Translation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Table(name = "Card")
public class Card extends BaseModel implements CardItem {

    @Column(name = "Category")
    public Category category;

    @Column(name = "position")
    private int position;
    @Column(name = "hash_tag")
    private String hashTag;
    @Column(name = "language")
    private String language;
    @Column(name = "translation")
    private Translation translation;

    @Column(name = "custom")
    private boolean custom;
    @Column(name = "favorite")
    private boolean favorite;

    /**
     * Decoded form of hashTag, not a column; filled by getTagsText and reset to null whenever
     * setHashTag stores new text.
     */
    protected String tagsText;
    /**
     * Parsed tags, not a column; rebuilt by getTags from hashTag when null or empty.
     */
    private List<Tag> tagList;

    /**
     * Not columns, so these exist only in memory.
     */
    private String emptyText = "";
    private String extraText = "";

    /**
     * Creates an empty Translation on first access, so callers never get null here; the new map is
     * stored only if the card is saved afterwards.
     */
    public Translation getTranslation() {
        if (translation == null) {
            translation = new Translation();
        }
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    public void setEnglishTranslation(String string) {
        getTranslation().put("en", string);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = StringUtils.normalizeLanguage(language);
    }

    public void setHashTag(String hashTag) {
        // Null or empty input is ignored and leaves the stored column and both caches untouched.
        if (!TextUtils.isEmpty(hashTag)) {
            this.hashTag = TagEncoder.getInstance().encode(hashTag);
            // Both caches are cleared so the next read decodes the newly stored text again.
            tagsText = null;
            this.tagList = null;
        }
    }

    @Override
    public String getExtraText() {
        return extraText;
    }

    @Override
    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getTranslationLabel() {
        String label = getTranslation().getEnglish();
        // Returns null unless both the English text and the language are non-empty; e.g. label
        // "Food" with language "xx" gives "Foodxx".
        return StringUtils.isNotEmpty(label) && StringUtils.isNotEmpty(language) ? label + language : null;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public String getDescription() {
        // With no language the whole language part, separator included, is left out; e.g. a custom
        // card with no language and 12 tags gives "<custom title> / <card title> / 12".
        String sLang = getLanguage() == null ? "" : StringUtils.getLanguageName(getLanguage()) + " / ";
        String sCat = isCustom() ? ResourceHelper.getInstance().getCustomCategoryTitle() : category.getTranslation().getLocalized();

        String sCat2 = " / " + getTranslation().getLocalized();
        List<Tag> allTags = getAllTags();
        // The count comes from getAllTags, so it includes the custom tag when one is set; a null
        // tag list counts as 0.
        String sTags = " / " + (allTags == null ? 0 : allTags.size());
        return sLang + sCat + sCat2 + sTags;
    }

    @Override
    public String getTitle() {
        return getTranslation().getLocalized();
    }

    /**
     * Card tags plus the custom tag, if one is set.
     */
    @Override
    public List<Tag> getAllTags() {
        // Built on each call from the card tags of getTags. Going through a set drops duplicate
        // tags, so the stored order is not kept.
        List<Tag> baseTags = getTags();
        if (CollectionUtils.isNotEmpty(baseTags)) {
            Set<Tag> tagSet = new HashSet<>(baseTags);
            // The tagList cache holds only the card tags; the custom tag is added to a new list.
            Tag customTag = TagsSdk.Companion.getInstance().getCustomTag();
            if (customTag != null) {
                tagSet.add(customTag);
            }
            return ListUtils.toList(tagSet);
        }
        return baseTags;
    }

    @Override
    public void setDescription(String desc) {
    }

    @Override
    public String getTagsText() {
        // Decodes again whenever the cache is null or empty, so an empty decode result is retried
        // on every call.
        if (TextUtils.isEmpty(tagsText)) {
            tagsText = TagEncoder.getInstance().decode(hashTag);
        }
        return tagsText;
    }

    @Override
    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    /**
     * Case-sensitive substring match on each tag's text, kept in getTags order. A null filter or
     * no tags gives an empty list, never null, and an empty filter matches every tag.
     */
    public List<Tag> filterTagsContaining(String filter) {
        List<Tag> filteredTagList = new ArrayList<>();
        if (filter != null) {
            List<Tag> tagList = getTags();
            if (CollectionUtils.isNotEmpty(tagList)) {
                for (int j = 0; j < tagList.size(); j++) {
                    Tag tagItem = tagList.get(j);
                    if (tagItem.text.contains(filter)) {
                        filteredTagList.add(tagItem);
                    }
                }
            }
        }
        return filteredTagList;
    }

    public void setTags(List<Tag> tagList) {
        // A null or empty list is ignored and the stored tags stay as they were.
        if (CollectionUtils.isNotEmpty(tagList)) {
            this.tagList = tagList;
            // Tags are joined with single spaces using each Tag's toString, so getTags can later
            // split the decoded text on spaces.
            setHashTag(TextUtils.join(" ", tagList));
        }
    }

    public List<Tag> getTags() {
        // Lazily parses the stored column: decodes it, splits on single spaces and builds tags
        // tied to this card. It returns null when nothing is stored or the decoded text is empty.
        if (CollectionUtils.isEmpty(tagList)) {
            String textTags = TagEncoder.getInstance().decode(hashTag);
            if (StringUtils.isNotEmpty(textTags)) {
                String[] tags = textTags.split(" ");
                // A text of only spaces splits into an empty array, which this check skips,
                // leaving the list null.
                if (tags.length > 0) {
                    // The tags pass through a hash set, so the list order is not the order in the
                    // stored text.
                    tagList = ListUtils.toList(createTagSet(this, tags));
                }
            }
        }
        return tagList;
    }

    /**
     * generates HashSet of tag and associate them with this card.
     *
     * @param strings to add into result hash set.
     * @return null if null entry was given
     */
    public static Set<Tag> createTagSet(Card card, String... strings) {
        if (strings == null) {
            return null;
        }
        Set<Tag> tagItems = new HashSet<>(strings.length);
        for (String tagText : strings) {
            tagItems.add(new Tag(card, tagText));
        }
        return tagItems;
    }
}
