/*
 * Configures the ActiveAndroid database behind this content provider: it registers every persisted
 * model class, and it names the database file, its schema version and the cache size. It also adds
 * the serializer that stores Translations fields as JSON text columns.
 */
package com.welrino.tags_for_promo.model.local;

import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;
import com.welrino.tags_for_promo.model.local.serializer.TranslationSerializer;

public class DBContentProvider extends ContentProvider {
    @Override
    protected Configuration getConfiguration() {
        // Each model must be registered here for its table to exist. The translation columns
        // depend on the serializer.
        return new Configuration.Builder(getContext())
                .addModelClass(CardModel.class)
                .addModelClass(Category.class)
                .addModelClass(Recommend.class)
                .addModelClass(DateTimeModel.class)
                .addModelClass(Message.class)
                .addModelClass(Snippet.class)
                .addModelClass(SectionModel.class)
                .addModelClass(WrdSnippet.class)
                .setDatabaseName("SocialHashTags.db")
                .setDatabaseVersion(8)
                .setCacheSize(345)
                .addTypeSerializer(TranslationSerializer.class)
                .create();
    }
}
