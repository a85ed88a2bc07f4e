/*
 * Shows purchase cards in a horizontally scrolling, snapping carousel with a page indicator.
 * setPurchases hands a SparseArray of AdBanner items and a buy listener to PurchasesAdapter, which
 * binds the cards in index order and uses the full-size layout for items of type 6. After each
 * update, the view scrolls smoothly to the requested index if it differs from the last one. A
 * one-shot scroll listener then rebinds every card once scrolling stops, and selectedIndex records
 * the last index scrolled to.
 */
package com.fenlavo.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core2.ListUtils;
import app.billing2.AdBanner;
import com.fenlavo.billing.widget.BasePurchaseView;
import com.sdk.R;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class AppPurchasesView extends LinearLayout {

    public static class PurchaseViewHolder extends RecyclerView.ViewHolder {

        protected BasePurchaseView card;

        public PurchaseViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.purchase_view);
        }

        void bind(AdBanner product, BasePurchaseView.PurchaseListener recipientBuyListener) {
            card.bind(product);
            card.setBuyRequest(recipientBuyListener);
        }

    }

    public static class PurchasesAdapter extends RecyclerView.Adapter {

        private BasePurchaseView.PurchaseListener buyListener;

        private SparseArray<AdBanner> products = new SparseArray<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast works because createPurchaseViewHolder is the only place holders are made.
            bindViewHolder((PurchaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPurchaseViewHolder(parent, viewType);
        }

        public PurchaseViewHolder createPurchaseViewHolder(ViewGroup parent, int viewType) {
            final View view;
            // view type 6 uses the full-size item layout
            if (viewType == 6) {
                final Context context = parent.getContext();
                final LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.purchase_item_full, parent, false);
            } else {
                final Context context = parent.getContext();
                final LayoutInflater inflater = LayoutInflater.from(context);
                // Every type value other than 6 falls back to the compact layout.
                view = inflater.inflate(R.layout.purchase_item, parent, false);
            }
            return new PurchaseViewHolder(view);
        }

        public void bindViewHolder(PurchaseViewHolder holder, int position) {
            final AdBanner nextProduct = getProduct(position);
            // The listener is read at bind time, so a listener replaced by updateProducts reaches
            // each card as it rebinds.
            holder.bind(nextProduct, buyListener);
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public int getItemViewType(int position) {
            final AdBanner product = getProduct(position);
            // The item's own type is the view type, so RecyclerView pools holders by type and type
            // 6 items reuse only full-size holders.
            return product.getType();
        }

        private AdBanner getProduct(int position) {
            // valueAt counts by storage order, not by key: keys {3, 10} give position 0 for key 3
            // and position 1 for key 10, so gaps between keys make no empty slots.
            return products.valueAt(position);
        }

        /**
         * On null or empty input the current array is cleared in place; otherwise the adapter
         * holds the caller's array object itself, not a copy.
         */
        public void updateProducts(SparseArray<AdBanner> newProducts, BasePurchaseView.PurchaseListener buyRequest) {
            this.buyListener = buyRequest;
            if (ListUtils.isEmpty(newProducts)) {
                products.clear();
            } else {
                this.products = newProducts;
            }
            notifyDataSetChanged();
        }

    }

    protected RecyclerView recyclerView;

    protected ScrollingPagerIndicator pagerIndicator;

    protected PurchasesAdapter adapter;

    /**
     * The value -1 means no scroll has happened yet, so the first valid index of 0 or more always
     * scrolls.
     */
    protected int selectedIndex = -1;

    public AppPurchasesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public AppPurchasesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This runs from the constructor, so overrides of initViews, createAdapter and onInitComplete
     * execute before a subclass's own field initializers.
     */
    protected void initialize() {
        initViews();
        onInitComplete();
    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        final View view = inflate(getContext(), R.layout.app_purchases_view, this);

        recyclerView = view.findViewById(R.id.purchases_recycler_view);

        pagerIndicator = view.findViewById(R.id.purchases_pager_indicator);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // After a fling, the snap helper brings the nearest card to the centre.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        pagerIndicator.attachToRecyclerView(recyclerView);
    }

    protected void setupScrollListener() {
        // The cast requires the item animator to be a SimpleItemAnimator, and turning off change
        // animations stops rebound cards from cross-fading.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Each setPurchases call adds one listener, and each listener removes itself at
                // the first idle state. If no scroll follows, the listener waits for the next
                // scroll that ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyDataSetChanged();
                    recyclerView.removeOnScrollListener(this);
                }
            }
        });
    }

    protected PurchasesAdapter createAdapter() {
        return new PurchasesAdapter();
    }

    public void setPurchases(SparseArray<AdBanner> products, BasePurchaseView.PurchaseListener buyListener, final int index) {
        // A null adapter or empty products leaves the current cards and visibility untouched.
        if (adapter != null && ListUtils.isNotEmpty(products)) {
            adapter.updateProducts(products, buyListener);
            final int count = products.size();
            setupScrollListener();
            setVisibility(VISIBLE);
            // With 3 items and selectedIndex -1, index 2 scrolls and stores 2, repeating index 2
            // skips the scroll, and index 3 is out of range and is skipped.
            if (index < count && index != selectedIndex) {
                final int _index = index;
                // Posting delays the scroll until after the layout pass triggered by
                // notifyDataSetChanged.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(_index);
                    }
                });
                selectedIndex = index;
            }
        }
    }

    /**
     * Empty hook that runs once the views and adapter exist.
     */
    protected void onInitComplete() {
    }

}
