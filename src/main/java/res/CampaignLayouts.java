/*
 * Exposes the campaign card dialog layout id as a constant.
 */
package res;

import com.sunraylabs.tags_for_promo.R;

public final class CampaignLayouts {
    public static final int campaignCard = R.layout.dialog_campaign_card;
}
