/*
 * Shows a promotional campaign from the app settings as a card with an HTML title and description,
 * an image loaded by Glide, and two buttons. Construction inflates the layout and calls refresh.
 * refresh either hides the card, or stores the settings' campaign, binds it and makes the card its
 * own click listener for itself, the image and both buttons. onClick routes those clicks: the
 * card, the image and the install button mark the campaign shown, log a promotion event, open its
 * URL and then call the listener's onOpen. The action button only marks the campaign shown and
 * calls onDismiss.
 */
package com.fenlavo.common.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.di.R;
import app.di.ServiceLocator;

import app.core.AppActions;

import app.core2.HtmlTextHelper;

import app.layout.ViewUtils;

import settings.Campaign;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class CampaignCard extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private Button actionButton;
    private Button installButton;
    /**
     * Campaign read by the last refresh that found one; it stays null until then, and onClick
     * ignores every click while it is null.
     */
    private Campaign campaign;

    public CampaignCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CampaignCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the call returns this card itself, so the lookups below search
        // the freshly inflated children.
        final View layout = inflater.inflate(R.layout.view_campaign_card, this, true);
        titleView = layout.findViewById(R.id.campaign_title);
        descriptionView = layout.findViewById(R.id.campaign_description);
        imageView = layout.findViewById(R.id.campaign_image);
        actionButton = layout.findViewById(R.id.campaign_action_button);
        installButton = layout.findViewById(R.id.campaign_install_button);

        // Running refresh during construction means the card starts hidden when the settings hold
        // no campaign.
        refresh();
    }

    private void bindCampaign(Campaign campaign) {
        if (campaign != null) {
            HtmlTextHelper.setHtml(titleView, campaign.title);
            HtmlTextHelper.setHtml(descriptionView, campaign.description);

            // Both callbacks return false, so Glide still sets the drawable or handles the error
            // itself; a successful load also makes the image view visible, while a failed one
            // leaves its visibility as the layout set it.
            Glide.with(getContext()).load(campaign.imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            imageView.setVisibility(VISIBLE);
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    public boolean isCampaignAvailable() {
        return ServiceLocator.getApp().getSettings().hasCampaign();
    }

    public void refresh() {
        if (isCampaignAvailable()) {
            campaign = ServiceLocator.getApp().getSettings().getCampaign();

            setVisibility(VISIBLE);
            bindCampaign(campaign);

            // Registered again on each refresh that finds a campaign; setting the same listener
            // again just replaces the old registration.
            setOnClickListener(this);
            imageView.setOnClickListener(this);
            installButton.setOnClickListener(this);
            actionButton.setOnClickListener(this);
        } else {
            setVisibility(GONE);
        }
    }

    public void setActionButtonEnabled(boolean enabled) {
        ViewUtils.setEnabled(actionButton, enabled);
    }

    public void setInstallButtonEnabled(boolean enabled) {
        ViewUtils.setEnabled(installButton, enabled);
    }

    @Override
    public void onClick(View v) {
        if (campaign == null) {
            return;
        }

        final int id = v.getId();
        // The card itself is matched by its type rather than an id, so a click on the card's own
        // area counts as an open whatever id the card has.
        if (id == R.id.campaign_install_button || id == R.id.campaign_image || v instanceof CampaignCard) {
            ServiceLocator.getApp().getSettings().markCampaignShown();
            ServiceLocator.getApp().getAdsConfig().logEvent("PROMOTION", campaign.trackingId);
            AppActions.INSTANCE.openUrl(campaign.url);

            if (listener != null) {
                listener.onOpen();
            }
        } else if (id == R.id.campaign_action_button) {
            ServiceLocator.getApp().getSettings().markCampaignShown();

            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * Optional; each callback is skipped while no listener is set.
     */
    private ActionListener listener;

    public interface ActionListener {

        void onOpen();

        void onDismiss();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
