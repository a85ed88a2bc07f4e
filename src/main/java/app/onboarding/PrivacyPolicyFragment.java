/*
 * Onboarding screen 11 shows privacy policy text from a string resource, with its pp_value
 * placeholder replaced by the policy URL from the consent settings, rendered as HTML with tappable
 * links. Here attach does nothing: only the two buttons end the screen, reporting completion or a
 * skip to the host, with no data, when one is attached. The description view is looked up before
 * loadDescription runs, since setDescription does nothing while that view is null.
 */
package app.onboarding;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.consent2.ConsentManager;
import app.consent2.LayoutIds;
import app.consent2.StringIds;
import app.consent2.ViewIds;
import app.consent3.ConsentInfoBase;
import app.core2.HtmlTextHelper;

@Deprecated
public class PrivacyPolicyFragment extends OnboardingFragment {

    private TextView descriptionView;

    @Override
    public void attach() {

    }

    @Override
    public int getScreenId() {
        return 11;
    }

    protected void setDescription(String description){
        if (descriptionView != null) {
            String value = getString(StringIds.privacy_policy_text);
            // Every pp_value in the resource text is replaced, so the resource decides where the
            // URL appears.
            value = value.replace("pp_value", description);

            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            HtmlTextHelper.setHtml(descriptionView, value);
        }
    }

    protected void loadDescription(){
        ConsentManager manager = ConsentManager.INSTANCE;
        ConsentInfoBase info = manager.getSettings().getTextProvider();
        String url = info.getPrivacyPolicyUrl();

        setDescription(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_privacy_policy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        descriptionView = view.findViewById(ViewIds.privacy_description);


        Button btnTerms = view.findViewById(ViewIds.terms_button);
        Button btnSkip = view.findViewById(ViewIds.skip_button);

        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnboardingHost host = getScreenHost();

                if (host != null)
                    host.onScreenCompleted(getScreenId(), null);
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnboardingHost host = getScreenHost();

                // Reported as skipped rather than completed, so the host can tell the two buttons
                // apart.
                if (host != null)
                    host.onScreenSkipped(getScreenId(), null);
            }
        });

        loadDescription();
    }
}
