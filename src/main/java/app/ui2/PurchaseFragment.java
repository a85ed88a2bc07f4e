/*
 * Runs a screen that combines in-app purchase offers with about and info rows: app name, website,
 * privacy policy, terms, email, version and privacy consent. onViewCreated binds the views, fills
 * the info rows through updateInfo, and then subscribes to BillingViewModel LiveData. Products
 * show or hide the purchase list, errors and messages are shown, a false premium flag hides
 * purchases and the subtitle extends the title. Sync payloads refresh the premium status and the
 * info rows. Clicks are dispatched by view id, product picks go to viewModel2.purchase, and
 * activity results go to both the billing view model and the consent manager.
 */
package app.ui2;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.billing2.AdBanner;
import app.billing2.AdPlacement;
import app.billing3.AppBase;
import app.billing4.SyncTask;
import app.consent2.ConsentManager;
import app.consent3.ConsentInfoBase;
import app.consent3.ConsentState;
import app.core.AppActions;
import app.core2.AppCharsets;
import app.core2.ListUtils;
import app.di.LayoutIds;
import app.di.ServiceLocator;
import app.di.StringIds;
import app.di.ViewIds;
import app.layout.ViewUtils;
import app.onboarding.ResultListener;
import app.util.ActivityUtils;

import com.fenlavo.billing.widget.BasePurchaseView;
import com.fenlavo.common.view.viewmodel.BillingViewModel;
import com.fenlavo.common.view.viewmodel.ChecksViewModel;
import com.fenlavo.common.view.widget.CampaignCard;
import com.fenlavo.common.view.widget.AppPurchasesView;
import com.fenlavo.onboarding.view.ConsentActivity;

public class PurchaseFragment extends
        BaseViewModelFragment
        implements View.OnClickListener, BasePurchaseView.PurchaseListener {

    public static PurchaseFragment newInstance() {
        return new PurchaseFragment();
    }

    @Override
    protected void onPayloadReceived(SyncTask.SyncResponse payload) {
        super.onPayloadReceived(payload);
        // FORCE_SETTINGS refreshes the data and also shows a settings message dialog. NOTIFICATION
        // only refreshes. Any other request gets only the base handling.
        SyncTask.SyncRequest request = payload.getRequest();
        if (request == SyncTask.SyncRequest.FORCE_SETTINGS) {
            if (ActivityUtils.isAlive(getActivity())) {
                // viewModel2 is assigned in observeViewModel2 during onViewCreated, so a payload
                // that arrives earlier skips the refresh.
                if (viewModel2 != null) viewModel2.refreshPremiumStatus();
                updateInfo();
                messageDialog(AppCharsets.getInstance().getResources().getString(StringIds.message_title),
                        AppCharsets.getInstance().getResources().getString(StringIds.settings_message)).showCurrent();
            }
        } else if (request == SyncTask.SyncRequest.NOTIFICATION) {
            if (ActivityUtils.isAlive(getActivity())) {
                if (viewModel2 != null) viewModel2.refreshPremiumStatus();
                updateInfo();
            }
        }
    }


    /**
     * The base view model returned here is the one whose sync the title row starts.
     */
    @Override
    protected ChecksViewModel.SimpleChecksViewModel createViewModel() {
        return new ChecksViewModel.SimpleChecksViewModel();
    }


    /**
     * Null until observeViewModel2 runs. onProductSelected and onActivityResult call it without a
     * check, so they rely on the view having been created.
     */
    protected BillingViewModel viewModel2;

    protected AppPurchasesView purchasesView;
    protected TextView versionView, titleView, nameView, websiteView, privacyPolicyView, termsOfUseView,
            emailView, privacyView, versionText;
    protected CampaignCard campaignCard;
    protected View divider;

    protected void hidePurchases() {
        purchasesView.setVisibility(View.GONE);
    }

    protected void bindViews(View view) {
        purchasesView = view.findViewById(ViewIds.purchases_view);
        versionView = view.findViewById(ViewIds.version_view);
        titleView = view.findViewById(ViewIds.title_view);
        nameView = view.findViewById(ViewIds.name_view);
        // Several field names differ from their ids: websiteView is token_view, privacyPolicyView
        // is support_phone_view, termsOfUseView is support_email_view and emailView is terms_view.
        // onClick dispatches by id, so these pairings decide which action each row runs.
        websiteView = view.findViewById(ViewIds.token_view);
        privacyPolicyView = view.findViewById(ViewIds.support_phone_view);
        termsOfUseView = view.findViewById(ViewIds.support_email_view);
        emailView = view.findViewById(ViewIds.terms_view);
        privacyView = view.findViewById(ViewIds.privacy_view);
        versionText = view.findViewById(ViewIds.version_text);
        divider = view.findViewById(ViewIds.divider);
        campaignCard = view.findViewById(ViewIds.campaign_card);
        // The campaign card only displays. Its install and action buttons are disabled.
        campaignCard.setInstallButtonEnabled(false);
        campaignCard.setActionButtonEnabled(false);

        titleView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        // Returning true marks the long press as handled, so the short-click share action does not
        // also fire.
        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) { AppActions.INSTANCE.sendDeviceInfo(); return true; }
        });
        nameView.setOnClickListener(this);
        websiteView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        termsOfUseView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        // Tints every row's compound drawables with the version row's current text color so the
        // icons match the text.
        ColorStateList colors = ColorStateList.valueOf(versionView.getCurrentTextColor());
        TextViewCompat.setCompoundDrawableTintList(versionView, colors);
        TextViewCompat.setCompoundDrawableTintList(titleView, colors);
        TextViewCompat.setCompoundDrawableTintList(nameView, colors);
        TextViewCompat.setCompoundDrawableTintList(websiteView, colors);
        TextViewCompat.setCompoundDrawableTintList(termsOfUseView, colors);
        TextViewCompat.setCompoundDrawableTintList(privacyPolicyView, colors);
        TextViewCompat.setCompoundDrawableTintList(emailView, colors);
        TextViewCompat.setCompoundDrawableTintList(privacyView, colors);
    }

    protected void showPurchases(SparseArray<AdBanner> products) {
        ViewUtils.setVisible(purchasesView, true);
        // Picks layout 0 for up to two products and 1 for more. For example, 2 products give 0 and
        // 3 products give 1.
        int layout = products.size() <= 2 ? 0 : 1;
        purchasesView.setPurchases(products, this, layout);
    }

    /**
     * Only false acts here. true leaves the list as it is, and it is shown again only when a
     * non-empty product list arrives.
     */
    protected void onAvailabilityChanged(boolean available) {
        if (!available) hidePurchases();
    }

    /**
     * Each link row is shown only when the value its click opens is non-empty (the website, the
     * privacy policy URL, the terms URL, the support email).
     */
    protected void updateInfo() {
        // The divider is shown only when the campaign card reports an available campaign.
        boolean hasCampaign = campaignCard.isCampaignAvailable();
        ViewUtils.setVisible(divider, hasCampaign);

        // Passes the application name and an empty string as the two format arguments.
        String text = getString(StringIds.name_format, ServiceLocator.getInstance().getConfig().getApplicationName(), "");
        nameView.setText(text);

        boolean valid = !TextUtils.isEmpty(ServiceLocator.getApp().getSettings().getWebsite());
        // The row always shows the fixed token_text string, not the website URL it opens.
        websiteView.setText(StringIds.token_text);
        ViewUtils.setVisible(websiteView, valid);

        ConsentManager consentManager = ConsentManager.INSTANCE;
        ConsentInfoBase info = consentManager.getSettings().getTextProvider();
        valid = !TextUtils.isEmpty(info.getPrivacyPolicyUrl());
        ViewUtils.setVisible(privacyPolicyView, valid);

        valid = !TextUtils.isEmpty(info.getTermsUrl());
        ViewUtils.setVisible(termsOfUseView, valid);

        valid = !TextUtils.isEmpty(ServiceLocator.getApp().getSettings().getEmail());
        ViewUtils.setVisible(emailView, valid);

        // For example, a version name "2.3" gives "v.2.3".
        text = "v." + ServiceLocator.getInstance().getConfig().getVersionName();
        versionText.setText(text);

        // The privacy row is visible only for EEA users whose age is not valid. isEea true with
        // isAgeValid false shows it, and any other combination hides it.
        valid = !consentManager.getConsentInfo().isAgeValid();
        valid = consentManager.getConsentInfo().isEea() && valid;
        ViewUtils.setVisible(privacyView, valid);

        text = consentManager.getPrivacyText();
        privacyView.setText(text);
    }


    /**
     * An empty subtitle shows the title alone. "Pro" gives the title, a line break, then "(Pro)".
     */
    protected void showSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle))
            titleView.setText(StringIds.title_text);
        else {
            String name = getString(StringIds.title_text);
            String value = new StringBuilder(name)
                    .append("\n(").append(subtitle).append(")")
                    .toString();
            titleView.setText(value);
        }
    }

    protected void observeViewModel2() {
        // The view model is scoped to this fragment and follows its lifecycle. The LiveData
        // observers use the view lifecycle owner, so they are removed when the view is destroyed.
        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel2 = provider.get(BillingViewModel.class);
        getLifecycle().addObserver(viewModel2);

        viewModel2.getProducts().observe(getViewLifecycleOwner(), new Observer<SparseArray<AdBanner>>() {
            @Override
            public void onChanged(SparseArray<AdBanner> value) {
                // A null or empty product list hides the purchase section.
                if (ListUtils.isNotEmpty(value))
                    showPurchases(value);
                else
                    hidePurchases();
            }
        });
        viewModel2.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable value) {
                if (value != null)
                    showError(value);
            }
        });
        viewModel2.getMessage().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
                if (value != null)
                    messageDialog(AppCharsets.getInstance().getResources().getString(StringIds.message_title), value)
                            .showCurrent();
            }
        });
        viewModel2.getPremium().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                // Unboxes the non-null flag, and only false hides the purchases.
                if (value != null)
                    onAvailabilityChanged(value);
            }
        });
        viewModel2.getSubtitle().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
                if (value != null)
                    showSubtitle(value);
            }
        });
    }


    @Override
    public void onProductSelected(AdPlacement product) {
        // Starts the purchase flow for the picked product with the current activity.
        viewModel2.purchase(product, getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers get every result. The consent callback refreshes the privacy row text once
        // the new consent state is known.
        viewModel2.onActivityResult(requestCode, resultCode, data);
        ConsentManager.INSTANCE.handleConsentResult(requestCode, resultCode, new ResultListener() {
            @Override
            public void onResult(ConsentState state) {
                String text = ConsentManager.INSTANCE.getPrivacyText();
                privacyView.setText(text);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.title_view) {
            // The title row starts a settings sync through the base view model, not through
            // viewModel2.
            getViewModel().sync();
        } else if (id == ViewIds.version_view) {
            // The share call gets the application name and the app's enabled flag.
            AppBase app = ServiceLocator.get(AppBase.class);
            boolean enabled = app.getValues().isEnabled();
            AppActions.INSTANCE.shareApp(ServiceLocator.getInstance().getConfig().getApplicationName(), enabled);
        } else if (id == ViewIds.name_view) {
            AppActions.INSTANCE.openPlayStore(ServiceLocator.getApp().getSettings().getPackageName());
        } else if (id == ViewIds.token_view) {
            AppActions.INSTANCE.openUrl(ServiceLocator.getApp().getSettings().getWebsite());
        } else if (id == ViewIds.support_phone_view) {
            ConsentManager consentManager = ConsentManager.INSTANCE;
            ConsentInfoBase info = consentManager.getSettings().getTextProvider();
            AppActions.INSTANCE.openUrl(info.getPrivacyPolicyUrl());
        } else if (id == ViewIds.support_email_view) {
            ConsentManager consentManager = ConsentManager.INSTANCE;
            ConsentInfoBase info = consentManager.getSettings().getTextProvider();
            AppActions.INSTANCE.openUrl(info.getTermsUrl());
        } else if (id == ViewIds.terms_view) {
            // This row opens the settings email value through openUrl.
            AppActions.INSTANCE.openUrl(ServiceLocator.getApp().getSettings().getEmail());
        } else if (id == ViewIds.privacy_view) {
            ConsentManager.INSTANCE.startConsentActivityForResult(this, ConsentActivity.class);
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.purchase_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, because updateInfo and the observers use the bound fields.
        bindViews(view);
        updateInfo();
        observeViewModel2();
    }

    @Override
    protected void handleError(Throwable error) {
        // Routes errors reported by the base class to the same display that the view model's error
        // stream uses.
        showError(error);
    }
}
