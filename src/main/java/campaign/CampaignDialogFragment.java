/*
 * Shows a CampaignCard view inside an AlertDialog. show creates the fragment and shows it under a
 * fixed tag; onCreateDialog inflates the card once, registers the fragment as the card's listener
 * and puts it into a dialog that ignores outside touches. Either card action dismisses the dialog,
 * and so does any pause of the fragment, so it does not survive its host going to the background.
 */
package campaign;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import res.CampaignLayouts;
import res.DialogStyles;

import com.fenlavo.common.view.widget.CampaignCard;

import app.util.ActivityUtils;

public final class CampaignDialogFragment extends DialogFragment implements CampaignCard.ActionListener {
    private CampaignCard campaignCard;

    public static CampaignDialogFragment show(FragmentManager fragmentManager) {
        CampaignDialogFragment fragment = new CampaignDialogFragment();
        try {
            // Any exception from show, for example after the state is saved, is swallowed, and the
            // fragment is returned even if it never appeared.
            fragment.show(fragmentManager, "CampaignDialogFragment");
        } catch (Throwable e) {}
        return fragment;
    }

    private CampaignDialogFragment inflateCard() {
        // The card is inflated once per fragment; with no activity attached it stays null and the
        // dialog gets a null view.
        if (campaignCard == null && getActivity() != null) {
            campaignCard = (CampaignCard) getActivity().getLayoutInflater().inflate(CampaignLayouts.campaignCard, null);
            campaignCard.setListener(this);
        }

        return this;
    }

    @Deprecated
    public static CampaignDialogFragment showIfNotInUse() {
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        // Returns null when there is no live current activity.
        return !ActivityUtils.isDead(currentActivity) ? show(currentActivity.getFragmentManager()) : null;
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    @Override
    public void onOpen() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogStyles.DialogAlarmTheme);
        inflateCard();
        builder.setView(campaignCard);
        Dialog dialog = builder.create();
        // Only outside touches are blocked; the dialog's cancelable flag is left as it is.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // super.onPause runs first, then the dialog is dismissed.
        dismiss();
    }
}
