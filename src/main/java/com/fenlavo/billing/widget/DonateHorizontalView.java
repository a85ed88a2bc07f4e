/*
 * Lays out a donation panel with a header, a details line and up to three checkable buttons, one
 * per product. initViews inflates the layout and looks up the views, and setProducts binds
 * products to buttons by list position. A button whose product is missing or unavailable is
 * hidden, and a click on a shown button passes its product to onProductClick.
 */
package com.fenlavo.billing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavo.base.util.CollectionUtils;
import com.fenlavo.billing.R;
import com.fenlavo.billing.model.Product;
import com.fenlavo.view.widget.shaper.CheckedButton;

import java.util.List;

public class DonateHorizontalView extends DonateView {

    protected TextView headerView;
    protected TextView detailsView;

    protected CheckedButton firstButton;
    protected CheckedButton secondButton;
    protected CheckedButton thirdButton;

    public DonateHorizontalView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        View view = inflate(getContext(), R.layout.donate_horizontal_view, this);

        this.headerView = view.findViewById(R.id.header_text);
        this.detailsView = view.findViewById(R.id.details_text);

        this.firstButton = view.findViewById(R.id.first_button);
        this.secondButton = view.findViewById(R.id.second_button);
        this.thirdButton = view.findViewById(R.id.third_button);
    }

    @Override
    protected void resetSelection() {
        // All three buttons are unchecked, including any that bindButton has hidden.
        firstButton.setChecked(false);
        secondButton.setChecked(false);
        thirdButton.setChecked(false);
    }

    @Override
    public void setHeader(final String header) {
        headerView.setText(header);
    }

    @Override
    public void setDetails(String details) {
        detailsView.setText(details);
    }

    @Override
    public void setFooter(String footer) {}

    @Override
    public void setProducts(List<Product> products) {
        // Products map to buttons by position, and any product after the third is never read.
        final Product firstProduct = CollectionUtils.get(products, 0);
        final Product secondProduct = CollectionUtils.get(products, 1);
        final Product thirdProduct = CollectionUtils.get(products, 2);
        bindButton(firstButton, firstProduct);
        bindButton(secondButton, secondProduct);
        bindButton(thirdButton, thirdProduct);
    }

    protected void bindButton(CheckedButton button, Product product) {
        // A null or unavailable product sets its button to GONE rather than INVISIBLE, so the
        // shown buttons take up the freed space.
        boolean canBind = product != null && !product.isUnavailable();
        if (canBind) {
            button.setVisibility(VISIBLE);
            setupButton(button, product);
        } else {
            button.setVisibility(GONE);
        }
    }

    protected void setupButton(CheckedButton button, final Product product) {
        button.setLabel(product.getLabel());
        // The listener captures this product, and rebinding the button replaces the listener with
        // one for the new product.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClick(v, product);
            }
        });
    }
}
