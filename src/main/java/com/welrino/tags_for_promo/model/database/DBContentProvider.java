/*
 * Supplies ActiveAndroid's content provider with the database setup: the five model classes stored
 * in it, the database name and version, and the serializer that lets Translation fields in Card
 * and Category be stored as string columns.
 */
package com.welrino.tags_for_promo.model.database;

import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;
import com.welrino.tags_for_promo.model.database.serializer.TranslationSerializer;

public class DBContentProvider extends ContentProvider {

    @Override
    protected Configuration getConfiguration() {
        return new Configuration.Builder(getContext())
                .addModelClass(Card.class)
                .addModelClass(Category.class)
                .addModelClass(Message.class)
                .addModelClass(Snippet.class)
                .addModelClass(Section.class)
                .setDatabaseName("SocialHashTags.db").setDatabaseVersion(5)
                .addTypeSerializer(TranslationSerializer.class)
                .create();
    }


}
