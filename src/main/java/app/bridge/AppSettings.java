package app.bridge;

import android.text.TextUtils;

import com.sunraylabs.tags_for_promo.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.billing.PlacementManager;
import app.core2.AppCharsets;
import app.core2.ErrorLogger;
import app.di.ServiceLocator;
import app.events.CardsRefreshEvent;
import app.json.JsonParser;
import app.model.Hashtag;
import app.model.SocialLink;
import app.tags.TransferRepository;
import kotlin.Unit;

/**
 * The tags the user has ticked, kept across starts, and the actions they allow: premium (from the
 * billing store) adds saving cards to copying and clearing.
 */
public final class AppSettings {
    private static final String KEY_SELECTED = "selected_tags";
    private static final String KEY_USED = "used_social:";
    private static AppSettings instance;

    private final Set<Hashtag> selected = new LinkedHashSet<>();

    private AppSettings() {
        String json = AppCharsets.getInstance().getPreferences().getString(KEY_SELECTED, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                selected.addAll(JsonParser.parseList(new JSONArray(json), Hashtag.class));
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public boolean isPremium() {
        return Boolean.TRUE.equals(PlacementManager.INSTANCE.isPremium()) && isLite();
    }

    /** Tags are ticked: they can be copied and cleared. */
    public boolean isLite() {
        return !selected.isEmpty();
    }

    /** On the saved cards the ticked tags can also be saved as a card. */
    public boolean isSavedPromo() {
        return isLite();
    }

    public String getCustomLabel() {
        return AppCharsets.getInstance().getContext().getString(R.string.menu_saved);
    }

    public synchronized boolean isTagSelected(Hashtag hashtag) {
        return selected.contains(hashtag);
    }

    public synchronized void addTag(Hashtag hashtag) {
        selected.add(hashtag);
    }

    public synchronized void addTags(Collection<Hashtag> hashtags) {
        selected.addAll(hashtags);
    }

    public synchronized void removeTag(Hashtag hashtag) {
        selected.remove(hashtag);
    }

    public synchronized void clearSelection() {
        selected.clear();
    }

    public synchronized List<Hashtag> getSelectedTags() {
        return new ArrayList<>(selected);
    }

    public synchronized String getTagsText() {
        return TextUtils.join(" ", selected);
    }

    /** Saves a card of the user's own: its name and its tags as text; the saved list reloads. */
    public void addTag(String name, String tags) {
        ServiceLocator.get(TagsCore.class).getTagRepository().addCard(name, tags);
        EventBus.getDefault().post(new CardsRefreshEvent());
    }

    /** The given tags become the selection, which is stored and copied as TagShareBuilder writes it. */
    public synchronized void saveTags(String name, Collection<Hashtag> hashtags) {
        selected.clear();
        selected.addAll(hashtags);
        save();
        new TagShareBuilder().setTags(new ArrayList<>(hashtags), TransferRepository.INSTANCE.getConfig(), tags -> Unit.INSTANCE);
    }

    public void markUsed(SocialLink item) {
        if (item != null) {
            String key = KEY_USED + item.getLabel();
            AppCharsets.getInstance().getPreferences().putInt(key, AppCharsets.getInstance().getPreferences().getInt(key, 0) + 1);
        }
    }

    public synchronized void save() {
        AppCharsets.getInstance().getPreferences().putString(KEY_SELECTED, JsonParser.collectionToJsonArray(selected).toString());
    }
}
