/*
 * Shows the Connect screen: seven rows (request contact, five social networks and an about link)
 * split into titled sections, and reacts to taps on them. onCreate builds the ConnectViewModel
 * list, wraps its adapter in a SectionedRecyclerViewAdapter and attaches it to the list. Taps come
 * back through onConnectInteraction, which maps the row index to RequestContactActivity, an
 * ArticleActivity given a link extra, or a social network intent.
 */
package cca.mychaplain.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.ui.adapters.ConnectRecyclerViewAdapter;
import cca.mychaplain.ui.adapters.SectionedRecyclerViewAdapter;
import cca.mychaplain.ui.helpers.ContentPage;
import cca.mychaplain.ui.helpers.SocialNetwork;
import cca.mychaplain.ui.viewModels.ConnectViewModel;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;
import cca.mychaplain.util.SocialNetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectActivity extends BaseActivity implements ConnectRecyclerViewAdapter.OnConnectInteractionListener {
    @BindView(R.id.recycleview_about)
    RecyclerView aboutRecycleView;

    @BindView(R.id.toolbar)
    TransparentToolbarView toolbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect);

        ButterKnife.bind(this);

        setup(toolbarView, getString(R.string.action_connect), R.color.colorPrimary, R.drawable.ic_back);

        aboutRecycleView.setHasFixedSize(true);
        aboutRecycleView.setLayoutManager(new LinearLayoutManager(this));

        // Row order matters: onConnectInteraction reads index 0 as the request row, 1 to 5 as
        // SocialNetwork values and 6 as the about row.
        ArrayList<ConnectViewModel> data = new ArrayList<ConnectViewModel>() {{
            add(new ConnectViewModel(R.drawable.ic_email, R.string.action_request, R.drawable.ic_arrow_gray, R.color.black));
            add(new ConnectViewModel(R.drawable.ic_cca, SocialNetwork.Chaplain.resourceId(), null));
            add(new ConnectViewModel(R.drawable.ic_twitter, SocialNetwork.Twitter.resourceId(), null));
            add(new ConnectViewModel(R.drawable.ic_facebook, SocialNetwork.Facebook.resourceId(), null));
            add(new ConnectViewModel(R.drawable.ic_youtube, SocialNetwork.YouTube.resourceId(), null));
            add(new ConnectViewModel(R.drawable.ic_linkedin, SocialNetwork.LinkedIn.resourceId(), null));
            add(new ConnectViewModel(null, R.string.action_our_why, R.drawable.ic_arrow_gray, R.color.black));
        }};
        ConnectRecyclerViewAdapter adapter = new ConnectRecyclerViewAdapter(this, data, this);

        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList();
        // Section offsets index into the seven rows: 0 is the request row, 6 is the about row, and
        // 7 is one past the last row.
        sections.add(new SectionedRecyclerViewAdapter.Section(0, getString(R.string.prompt_connect_with_us)));
        sections.add(new SectionedRecyclerViewAdapter.Section(6, getString(R.string.prompt_about_us)));
        sections.add(new SectionedRecyclerViewAdapter.Section(7, ""));

        // A correctly sized array lets toArray fill it in place.
        SectionedRecyclerViewAdapter.Section[] dummy = new SectionedRecyclerViewAdapter.Section[sections.size()];
        SectionedRecyclerViewAdapter mSectionedAdapter = new
                SectionedRecyclerViewAdapter(this, R.layout.item_section, R.id.textview_section_title, adapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));

        aboutRecycleView.setAdapter(mSectionedAdapter);
    }


    @Override
    public void onConnectInteraction(int position) {
        // Positions outside 0 to 6 do nothing.
        if (position == 0) {
            openRequestContact();
        } else if (position > 0 && position < 6) {
            // Relies on SocialNetwork declaring its constants in the same order as rows 1 to 5;
            // for example position 2 gives values()[1], which must be Twitter to match that row.
            SocialNetwork network = SocialNetwork.values()[position - 1];
            // The chaplain network opens in the in-app article screen; the others go through
            // SocialNetworkUtils.
            if (network == SocialNetwork.Chaplain) {
                Intent intent = new Intent(this, ArticleActivity.class);
                intent.putExtra("ExternalResourceLink", network.getLink());
                startActivity(intent);
            } else {
                SocialNetworkUtils.Companion.openSocialNetworkIntent(this, network);
            }
        } else if (position == 6) {
            Intent intent = new Intent(this, ArticleActivity.class);
            intent.putExtra("ExternalResourceLink", "https://org.example/mission/");
            startActivity(intent);
        }
    }

    void openRequestContact() {
        Intent intent = new Intent(this, RequestContactActivity.class);
        startActivity(intent);
    }

    /**
     * ContentActivity reads this int with default 0 and uses it as an index into
     * ContentPage.values(), so getValue must give a valid index for the intended page.
     */
    void showContent(ContentPage page) {
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra("pageType", page.getValue());
        startActivity(intent);
    }
}
