/*
 * Maps a category row holding type, position, colour and translation. Its lists of cards and
 * sections come from the shared TagRepository, keyed by position and by the content language in
 * the sync store. Positions 0 and 1 are special listings that own no sections.
 */
package com.welrino.tags_for_promo.model.local;

import android.graphics.Color;

import app.bridge.TagsCore;

import app.core2.ErrorLogger;

import app.di.ServiceLocator;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import app.prefs.Translations;

import java.util.Collections;
import java.util.List;

@Table(name = "Category")
public class Category extends BaseModel {
    @Column(name = "type")
    private String type;
    @Column(name = "position")
    private int position;
    @Column(name = "translation")
    private Translations translation;
    /**
     * ARGB colour int produced by setColor.
     */
    @Column(name = "color")
    private int color;
    
    public int getColor() {
        return color;
    }

    public Translations getTranslation() {
        // Lazily created so getCards callers and CardModel.getName never see a null translation.
        if (translation == null) {
            translation = new Translations();
        }
        return translation;
    }
    
    public String getType() {
        return type;
    }

    /**
     * Position 0 lists favorites and position 1 lists the saved cards. Any other position lists
     * this category's cards in the current content language.
     */
    public List<CardModel> getCards(){
        final TagsCore tagsCore = ServiceLocator.get(TagsCore.class);
        if (position == 0) {
            return tagsCore.getTagRepository().findAllCards();
        } else if (position == 1) {
            return tagsCore.getTagRepository().findCardsOrdered(false);
        } else {
            return tagsCore.getTagRepository().findCardsByCategory(this, tagsCore.getSyncStore().getContentLanguage().getValue());
        }
    }

    public List<SectionModel> getSections() {
        // The special listings at positions 0 and 1 never have sections.
        if (position == 0 || position == 1) {
            return Collections.emptyList();
        } else {
            final TagsCore tagsCore = ServiceLocator.get(TagsCore.class);
            // The content language is read on each call, so the result follows the current
            // language setting.
            return tagsCore.getTagRepository().findSectionsByCategory(this, tagsCore.getSyncStore().getContentLanguage().getValue());
        }
    }

    public String getTypeName() {
        // Looks up the theme's icon name for this type, with the theme's default when the type has
        // none.
        return ServiceLocator
            .get(TagsCore.class)
            .getTheme()
            .getIconOrDefault(type);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Surrounding spaces are trimmed first, so " #FF0000 " parses. Anything unparseable, including
     * a null string, whose trim throws, is logged and stored as gray.
     */
    public void setColor(final String color) {
        try {
            this.color = Color.parseColor(color.trim());
        } catch (Throwable e) {
            ErrorLogger.log(e);
            this.color = Color.GRAY;
        }
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public void setTranslation(final Translations translation) {
        this.translation = translation;
    }

    public void setType(final String type) {
        this.type = type;
    }
}
