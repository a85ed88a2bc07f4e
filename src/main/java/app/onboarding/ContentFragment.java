/*
 * Onboarding screen 9 shows consent text from the shared settings: a title, a numbered list of
 * policy items and an HTML description with tappable links. onViewCreated looks up the views and
 * wires the list to its adapter before loadContent runs, because bindContent writes straight into
 * those views. attach reports the screen as completed, with no data, whenever a host is present.
 */
package app.onboarding;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.consent2.ConsentManager;
import app.consent2.LayoutIds;
import app.consent2.ViewIds;
import app.consent3.ConsentInfoBase;
import app.core2.HtmlTextHelper;

@Deprecated
public class ContentFragment extends OnboardingFragment {

    private TextView titleView;
    private TextView bodyView;
    private RecyclerView listView;

    /**
     * Built with the fragment, so it already exists when the list view is wired; each load
     * replaces its contents through setItems.
     */
    private final NumberedListAdapter itemAdapter = new NumberedListAdapter();

    @Override
    public void attach() {
        OnboardingHost host = getScreenHost();

        if (host != null)
            host.onScreenCompleted(getScreenId(), null);
    }

    @Override
    public int getScreenId() {
        return 9;
    }

    protected void bindContent(ConsentInfoBase info){
        titleView.setText(info.getTitle());

        List<String> policies = info.getPolicyItems();
        itemAdapter.setItems(policies);

        // Without link movement, links in the HTML description would not respond to taps.
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        HtmlTextHelper.setHtml(bodyView, info.getDescription());
    }

    protected void loadContent(){
        ConsentManager manager = ConsentManager.INSTANCE;
        ConsentInfoBase info = manager.getSettings().getTextProvider();

        bindContent(info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(ViewIds.content_title);
        bodyView  = view.findViewById(ViewIds.content_body);
        listView = view.findViewById(ViewIds.content_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(itemAdapter);

        loadContent();
    }
}
