package app.bridge;

import android.text.TextUtils;

import com.welrino.tags_for_promo.model.local.CardModel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.di.ServiceLocator;
import app.events.CardsRefreshEvent;
import app.model.Hashtag;
import app.model.TagGroup;

/**
 * The card view's actions on the database: favourite, edit, delete, save as a card, keep a
 * message; copy puts the message and the tags on the clipboard. The favourite and saved lists
 * reload after a card changes.
 */
public final class BillingCacheWriter {
    private static BillingCacheWriter instance;

    public static synchronized BillingCacheWriter getInstance() {
        if (instance == null) {
            instance = new BillingCacheWriter();
        }
        return instance;
    }

    private LocalTagRepository repository() {
        return ServiceLocator.get(TagsCore.class).getTagRepository();
    }

    public void setFavorite(CardModel card, boolean favorite) {
        card.setFavorite(favorite);
        repository().saveCard(card);
        EventBus.getDefault().post(new CardsRefreshEvent());
    }

    /** The editor gives the card's name and its tags as text. */
    public void updateCard(CardModel card, String name, String tags) {
        card.setEnglishTranslation(name);
        card.setTags(tags);
        repository().saveCard(card);
        EventBus.getDefault().post(new CardsRefreshEvent());
    }

    public void deleteCard(CardModel card) {
        repository().deleteCard(card);
        EventBus.getDefault().post(new CardsRefreshEvent());
    }

    public void copyMessage(String message, List<Hashtag> tags) {
        new TagShareBuilder().shareText(message, tags == null ? "" : TextUtils.join(" ", tags));
    }

    public boolean saveMessage(String message) {
        return repository().saveMessage(message);
    }

    /** Saves the card's tags as a card of the user's own. */
    public void saveTags(TagGroup card) {
        AppSettings.getInstance().addTag(card.getName(), card.getJoinedNames());
    }
}
