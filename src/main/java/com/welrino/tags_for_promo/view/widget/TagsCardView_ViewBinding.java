/*
 * Connects TagsCardView's public view fields to the views under a source view by id, and sends
 * clicks on six of them to the matching handler methods. The constructor looks up each id, failing
 * if a view is missing or has the wrong type, and keeps the clickable views so unbind can detach
 * their listeners. unbind works once: it nulls the target's view fields, clears each click
 * listener and drops its own references; a second call throws IllegalStateException.
 */
package com.welrino.tags_for_promo.view.widget;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenlavo.common.view.widget.FontIconView;
import com.sunraylabs.tags_for_promo.R;

public class TagsCardView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to mean the bindings
   * are already cleared.
   */
  private TagsCardView target;

  /**
   * Kept only so unbind can remove the click listeners later.
   */
  private View optionsView;
  private View saveTagsView;
  private View copyView;
  private View expandView;
  private View saveView;
  private View clearView;

  public TagsCardView_ViewBinding(final TagsCardView target, View source) {
    this.target = target;

    // Reused for each clickable lookup, so the same view is both cast into its field and given a
    // listener.
    View view;
    target.cardNameTextView = Utils.findRequiredViewAsType(source, R.id.card_name_text_view, "field 'cardNameTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.tags_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.favoriteCheckBox = Utils.findRequiredViewAsType(source, R.id.favorite_tags_button, "field 'favoriteCheckBox'", RoundCheckView.class);
    // The description string goes into the error message if the id is missing, naming both the
    // field and the method.
    view = Utils.findRequiredView(source, R.id.options_item_button, "field 'optionsCheckBox' and method 'onOptionsClick'");
    target.optionsCheckBox = Utils.castView(view, R.id.options_item_button, "field 'optionsCheckBox'", RoundCheckView.class);
    optionsView = view;
    // DebouncingOnClickListener ignores a repeat click that follows too quickly, so rapid taps
    // call onOptionsClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOptionsClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_tags_button, "field 'saveCheckBox' and method 'onSaveTagsClick'");
    target.saveCheckBox = Utils.castView(view, R.id.save_tags_button, "field 'saveCheckBox'", RoundCheckView.class);
    saveTagsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveTagsClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.copy_button, "field 'copyCheckBox' and method 'onCopyClick'");
    target.copyCheckBox = Utils.castView(view, R.id.copy_button, "field 'copyCheckBox'", RectCheckView.class);
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.expand_message_button, "field 'expandButton' and method 'onExpandClick'");
    target.expandButton = Utils.castView(view, R.id.expand_message_button, "field 'expandButton'", FontIconView.class);
    expandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExpandClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_message_button, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = Utils.castView(view, R.id.save_message_button, "field 'saveButton'", FontIconView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_message_button, "field 'clearMessageButton' and method 'onMessageClearClick'");
    target.clearMessageButton = Utils.castView(view, R.id.clear_message_button, "field 'clearMessageButton'", FontIconView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageClearClick();
      }
    });
    // The message field gets no click listener here; TagsCardView sets its own touch and item
    // listeners on it.
    target.autoCompleteTextView = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'autoCompleteTextView'", AppCompatAutoCompleteTextView.class);
  }

  @Override
  public void unbind() {
    TagsCardView target = this.target;
    // Copying to a local and nulling the field before anything else makes a second unbind throw
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardNameTextView = null;
    target.recyclerView = null;
    target.favoriteCheckBox = null;
    target.optionsCheckBox = null;
    target.saveCheckBox = null;
    target.copyCheckBox = null;
    target.expandButton = null;
    target.saveButton = null;
    target.clearMessageButton = null;
    target.autoCompleteTextView = null;

    // Removing the listeners stops these views from reaching the target through the anonymous
    // click classes.
    optionsView.setOnClickListener(null);
    optionsView = null;
    saveTagsView.setOnClickListener(null);
    saveTagsView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    expandView.setOnClickListener(null);
    expandView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
