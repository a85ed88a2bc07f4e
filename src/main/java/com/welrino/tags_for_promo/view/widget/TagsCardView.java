/*
 * Shows one tag group as a card: a name line with a count, a wrapped list of tags, a message field
 * with a suggestion dropdown, and buttons. The buttons send the card and the message to
 * BillingCacheWriter to favorite, copy, save, edit or delete them. The constructor inflates the
 * layout and binds the views before any listener or theme icon is set. Later, setCard fills those
 * views from a TagGroup and keeps it in the card field, which the handlers below read. While the
 * view is attached it is registered on the default EventBus, so clear and update events refresh
 * the tag list. Selectable cards show the save-tags button; other cards show the favorite button
 * and the edit/delete menu, because only those are treated as CardModel.
 */
package com.welrino.tags_for_promo.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.bridge.BillingCacheWriter;
import app.bridge.TagsCore;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.di.ServiceLocator;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.fenlavo.common.view.widget.FontIconView;
import com.fenlavo.view.widget.shaper.ShaperFrameLayout;
import com.welrino.tags_for_promo.model.local.CardModel;
import com.welrino.tags_for_promo.model.local.Message;
import com.sunraylabs.tags_for_promo.R;

import app.events.ClearTagsEvent;
import app.events.TagsChangedEvent;
import app.events.TagsUpdateEvent;

import app.tags2.TagTheme;

import app.core.IconResolver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ui.MessageSearchAdapter;
import app.ui.TagAdapter;

import app.model.TagGroup;

import app.catalog.CardEditorDialogFragment;

import app.dialog.MessageDialog;

import app.layout.ViewAnimations;
import app.layout.ViewUtils;

import app.util.ActivityUtils;

public class TagsCardView extends RelativeLayout {

    @BindView(R.id.card_name_text_view)
    public TextView cardNameTextView;
    @BindView(R.id.tags_recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.favorite_tags_button)
    public RoundCheckView favoriteCheckBox;
    @BindView(R.id.options_item_button)
    public RoundCheckView optionsCheckBox;
    @BindView(R.id.save_tags_button)
    public RoundCheckView saveCheckBox;
    @BindView(R.id.copy_button)
    public RectCheckView copyCheckBox;
    @BindView(R.id.expand_message_button)
    public FontIconView expandButton;
    @BindView(R.id.save_message_button)
    public FontIconView saveButton;
    @BindView(R.id.clear_message_button)
    public FontIconView clearMessageButton;
    @BindView(R.id.message_edit_text)
    public AppCompatAutoCompleteTextView autoCompleteTextView;

    /**
     * Null until setCard receives a non-null group. setCard ignores null, so once a card is set
     * this view never clears it.
     */
    private TagGroup card;

    /**
     * Shared adapter taken from TagsCore. It feeds the message dropdown, and onExpandClick resets
     * it through applyFilter.
     */
    @Deprecated
    private final MessageSearchAdapter tagSuggestionAdapter;
    /**
     * Holds the current card's tags. setCard replaces its items; the event handlers only call
     * refresh on it.
     */
    private final TagAdapter tagsAdapter = new TagAdapter(1);
    /**
     * Writes the favorite state only for non-selectable cards, the ones that can be cast to
     * CardModel. For a selectable card, or when there is no card, the check change stays on screen
     * only.
     */
    private final ShaperFrameLayout.CheckedChangeAdapter favoriteChangeListener = new ShaperFrameLayout.CheckedChangeAdapter() {
        @Override
        public void onCheckedChanged(ShaperFrameLayout shaper, boolean isChecked) {
            if (card != null && !card.isSelectable()) {
                // The local name hides the field; it is the same object, cast down to CardModel.
                CardModel card = (CardModel) TagsCardView.this.card;
                BillingCacheWriter.getInstance().setFavorite(card, isChecked);
            }
        }
    };

    public TagsCardView(Context context, AttributeSet attrs) {
        // The two-argument constructor, used for XML inflation, passes a default style attribute
        // of 0.
        this(context, attrs, 0);
    }

    public TagsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before setupViews, which hands this adapter to the text field. If the two lines
        // were swapped, the final field would still be null there.
        tagSuggestionAdapter = ServiceLocator.get(TagsCore.class).getMessageSearchAdapter();
        setupViews();
    }

    private void setupViews() {
        // Inflating with this view as root attaches the layout's children to this RelativeLayout,
        // so ButterKnife can find every bound id. Binding must happen before any field below is
        // touched.
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_cardview, this);
        ButterKnife.bind(this);

        favoriteCheckBox.setOnCheckedChangeListener(favoriteChangeListener);
        TagTheme theme = ServiceLocator.get(TagsCore.class).getTheme();
        expandButton.setIcon(theme.chevronDownIcon);
        saveButton.setIcon(theme.saveIcon);
        clearMessageButton.setIcon(theme.crossIcon);
        optionsCheckBox.setIconResolver(IconResolver.getInstance()).setIcon(theme.dotsIcon);
        favoriteCheckBox.setIconResolver(IconResolver.getInstance()).setIcon(theme.favoriteIcon);
        saveCheckBox.setIconResolver(IconResolver.getInstance()).setIcon(theme.saveIcon);
        optionsCheckBox.setChecked(false);
        saveCheckBox.setChecked(false);
        // Initial states: options and save-tags unchecked, copy checked with white text.
        copyCheckBox.setChecked(true);
        copyCheckBox.getTextView().setTextColor(Color.WHITE);

        // Lets the text field scroll itself while its content is taller than the view
        OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView textView = (TextView) v;
                int h1 = textView.getHeight();
                int h2 = textView.getLineHeight() * textView.getLineCount();
                // Example: a 100 px field with 30 px lines and 4 lines gives 120 > 100, so moves
                // are kept from the parent. With 3 lines, 90 is not above 100, so the parent may
                // take the gesture.
                boolean canScroll = h2 > h1;

                if (event.getAction() == MotionEvent.ACTION_MOVE && canScroll) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Any other action, or a move when there is nothing to scroll, gives
                    // interception back to the parent.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event to the text field's own handling, so its own
                // scrolling and cursor placement still run.
                return false;
            }
        };

        autoCompleteTextView.setOnTouchListener(touchListener);
        autoCompleteTextView.setAdapter(tagSuggestionAdapter);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared adapter. The chosen text is written to the card
                // first, then shown in the field, then the keyboard is hidden.
                Message item = tagSuggestionAdapter.getItem(position);
                if (card != null) {
                    card.setDescription(item.text);
                }
                autoCompleteTextView.setText(item.text);
                ViewUtils.hideKeyboard(autoCompleteTextView);
            }
        });

        // Nested scrolling is off, so the outer scrolling parent handles the gesture instead of
        // the tag list.
        recyclerView.setNestedScrollingEnabled(false);
        // Flexbox places tags along rows and wraps them as the width allows.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(tagsAdapter);
        // With no item animator, refresh redraws the tags without change animations.
        recyclerView.setItemAnimator(null);
    }


    /**
     * Does nothing without a card or for a selectable card, because only non-selectable cards are
     * cast to CardModel. The popup is built on the activity from ActivityUtils and anchored to
     * itemView.
     */
    public void showCardMenu(final View itemView, final String title) {
        if (card == null || card.isSelectable()) {return;}

        final CardModel cardModel = (CardModel) card;
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        PopupMenu popupMenu = new PopupMenu(currentActivity, itemView);
        popupMenu.getMenuInflater().inflate(R.menu.edit_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        // The editor opens with the card's translation text and joined names.
                        // onSave passes the edited name and description to updateCard for the
                        // captured cardModel.
                        CardEditorDialogFragment dialog =
                                CardEditorDialogFragment.newInstance(cardModel.getTranslationText(),
                                        card.getJoinedNames(), R.string.card_name, R.string.add_new_hashtag);
                        dialog.setListener(new CardEditorDialogFragment.EditorListenerAdapter() {
                            @Override
                            public void onSave(String tag, Object data, String name,
                                               String description) {
                                BillingCacheWriter.getInstance().updateCard(
                                        cardModel, name, description);
                            }
                        });
                        dialog.showDialog();
                        return true;
                    case R.id.delete:
                        // The card goes into the dialog as data with the action DELETE_ACTION, but
                        // the positive handler deletes the captured cardModel directly.
                        MessageDialog.Builder builder = new MessageDialog.Builder()
                                .setTitle(R.string.delete_card)
                                .setMessage(R.string.delete)
                                .setPositiveText(android.R.string.yes)
                                .setNegativeText(android.R.string.no)
                                .setAction("DELETE_ACTION")
                                .setData(card);
                        builder.build().setListener(new MessageDialog.Listener() {
                            @Override
                            public void onPositiveClick(String action, Object data) {
                                BillingCacheWriter.getInstance().deleteCard(cardModel);
                            }
                        }).showCurrent();
                        return true;
                }
                // Ids other than edit and delete are not consumed here.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check avoids registering twice, which the default EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // Events posted while detached were missed, so the ticks are redrawn.
            tagsAdapter.refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the bus from holding this view after it leaves the window.
        // A later attach registers it again and refreshes.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @OnClick(R.id.copy_button)
    public void onCopyClick() {
        // Sends the field's current text together with the card's tags, then posts
        // TagsChangedEvent so other subscribers can react.
        String message = autoCompleteTextView.getText().toString();
        BillingCacheWriter.getInstance().copyMessage(message, card.getItems());
        EventBus.getDefault().post(new TagsChangedEvent());
    }

    @OnClick(R.id.expand_message_button)
    public void onExpandClick() {
        // The shared adapter's filter is reset with null before the dropdown opens. The keyboard
        // is then hidden so it does not cover the list.
        tagSuggestionAdapter.applyFilter(null);
        autoCompleteTextView.showDropDown();
        ViewUtils.hideKeyboard(autoCompleteTextView);
    }

    @Subscribe
    public void onHashTagsDelete(ClearTagsEvent event) {
        tagsAdapter.refresh();
    }

    @Subscribe
    public void onHashTagsUpdate(TagsUpdateEvent event) {
        if (event.getCard() != null) {
            // An update that names this same card, compared by reference, is skipped. An update
            // naming another card, or no card, refreshes the list.
            if (card == event.getCard()) {return;}
        }
        tagsAdapter.refresh();
    }

    @OnClick(R.id.clear_message_button)
    public void onMessageClearClick() {
        if (card != null) {
            // The empty description goes to the card before the field is emptied, so a later
            // setCard with this card shows nothing.
            card.setDescription("");
        }
        autoCompleteTextView.setText(null);
    }

    @OnClick(R.id.options_item_button)
    public void onOptionsClick(View v) {
        showCardMenu(v, "огонь");
    }

    @OnClick(R.id.save_message_button)
    public void onSaveClick() {
        final String msgText = autoCompleteTextView.getText().toString();
        // The boolean from saveMessage picks the feedback: true shows the saved toast, false runs
        // the error animation on the save button.
        if (BillingCacheWriter.getInstance().saveMessage(msgText)) {
            ViewUtils.showToast(R.string.message_saved);
        } else {
            ViewAnimations.animateError(saveButton);
        }
    }

    @OnClick(R.id.save_tags_button)
    public void onSaveTagsClick(View v) {
        BillingCacheWriter.getInstance().saveTags(card);
    }

    /**
     * A null card is ignored and the previous one stays. Otherwise every view is refilled; for
     * example, the name "Travel" with count text "12" shows "Travel / 12". The favorite and
     * save-tags buttons are shown for opposite values of isSelectable.
     */
    public void setCard(TagGroup card) {
        if (card != null) {
            this.card = card;
            autoCompleteTextView.setText(card.getDescription());
            cardNameTextView.setText(card.getName() + " / " + card.getCountText());
            favoriteCheckBox.setChecked(card.isLoading());
            tagsAdapter.setTags(card.getItems());
            ViewUtils.setVisible(optionsCheckBox, card.isHidden());
            ViewUtils.setVisible(favoriteCheckBox, !card.isSelectable());
            ViewUtils.setVisible(saveCheckBox, card.isSelectable());
        }
    }
}
