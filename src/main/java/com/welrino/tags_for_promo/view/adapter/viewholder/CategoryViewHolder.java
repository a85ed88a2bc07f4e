/*
 * Holder for one category cell. The constructor fixes the cell width, binds the views and sets the
 * icon typeface. bindCategory then fills in the name, the icon text and the button's colors.
 */
package com.welrino.tags_for_promo.view.adapter.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseViewHolder;
import app.bridge.TagsCore;
import app.core.IconResolver;
import app.di.ServiceLocator;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlavo.view.widget.shaper.CheckedButton;
import com.welrino.tags_for_promo.model.local.Category;
import com.sunraylabs.tags_for_promo.R;

public class CategoryViewHolder extends BaseViewHolder {

    @BindView(R.id.name_text_view)
    public TextView nameTextView;
    @BindView(R.id.category_button)
    public CheckedButton checkedButton;
    @BindColor(R.color.gray_item_light)
    int selectedColor;
    @BindView(R.id.view_category_layout)
    View cardView;

    public CategoryViewHolder(View view, int width) {
        super(view);

        // The width is written before binding, so the view must already carry layout params;
        // otherwise getLayoutParams returns null here.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;

        ButterKnife.bind(this, view);
        checkedButton.setTypeface(IconResolver.getTypeface());
    }

    /**
     * Adds posterize to each RGB channel, caps each channel at 255 and sets alpha to 180 whatever
     * the input alpha was. For example, red 250 with posterize 10 becomes 255.
     */
    public static int lighten(int color, int posterize) {
        int a = 180;
        int r = Color.red(color) + posterize;
        int g = Color.green(color) + posterize;
        int b = Color.blue(color) + posterize;
        return Color.argb(Math.min(255, a), Math.min(255, r), Math.min(255, g), Math.min(255, b));
    }

    public void bindCategory(Category category) {
        if (category == null) {
            return;
        }

        nameTextView.setText(category.getTranslation().getText());

        int categoryColor = category.getColor();
        // This local selectedColor hides the bound color field and takes the current theme's
        // default text color instead.
        int selectedColor = ServiceLocator.get(TagsCore.class).getTheme().getDefaultTextColor();
        // With posterize 0 the result is the category color at alpha 180.
        int checkedColor = lighten(categoryColor, 0);

        checkedButton.setUncheckedColor(categoryColor);
        checkedButton.setDrawBounds(categoryColor, selectedColor, checkedColor, Color.BLACK, checkedColor);
        // Each bind resets the button to unchecked, so a recycled holder doesn't show an earlier
        // check state.
        checkedButton.setChecked(false);

        String icon = category.getTypeName();
        checkedButton.setText(icon);
    }

}
