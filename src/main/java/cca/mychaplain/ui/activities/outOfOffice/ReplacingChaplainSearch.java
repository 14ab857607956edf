/*
 * Lets the user search for a replacing chaplain and sends the chosen one back to the calling
 * screen. Each change of the query text runs setUpView. That method builds the list URL with the
 * encoded term, cancels the previous request and enqueues a new one, and a successful reply
 * replaces the list's data and adapter. Tapping a row reaches onListClickInteraction through the
 * adapter listener, which puts the row's id and text into the result and finishes.
 */
package cca.mychaplain.ui.activities.outOfOffice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.models.ReplacingChaplains;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.ui.activities.BaseActivity;
import cca.mychaplain.ui.adapters.ReplacingChaplainAdapter;
import cca.mychaplain.ui.views.progressViews.TransparentRelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplacingChaplainSearch extends BaseActivity implements ReplacingChaplainAdapter.OnListVacationInteractionListener {

    @BindView(R.id.searchedChaplainList)
    RecyclerView searchedList;
    ReplacingChaplainAdapter adapter;

    @BindView(R.id.progress_bar)
    TransparentRelativeViewWithLoader progressBar;


    @BindView(R.id.toolbar)
    TransparentToolbarView toolbarView;

    EditText searchEditText;

    @BindView(R.id.searcher)
    public SearchView searcher;
    @BindView(R.id.progress_search)
    public ProgressBar mrProgress;
    @BindView(R.id.search_bar)
    public RelativeLayout searchView;

    NetworkService networkService = ServiceGenerator.getNetworkAPI();

    /**
     * Starts empty so the first adapter has an object to read before any reply arrives; each
     * successful reply swaps in a new one.
     */
    ReplacingChaplains chaplains = new ReplacingChaplains();
    /**
     * The latest search; a newer one cancels it, so an older reply never replaces newer results.
     */
    Call<ReplacingChaplains> lastCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_replacing_chaplain);
        ButterKnife.bind(this);
        setup(toolbarView, "Choose Replacing Chaplain", R.color.colorPrimary, R.drawable.ic_clear);
        adapter = new ReplacingChaplainAdapter(chaplains, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        searchedList.setLayoutManager(linearLayoutManager);
        searchedList.setItemAnimator(new DefaultItemAnimator());
        searchedList.setAdapter(adapter);
        // Runs an empty search so the list is filled before the user types anything.
        setUpView("");
        // search_src_text is looked up inside search_bar by hand, since it is not one of the bound
        // fields.
        searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.black));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The query listener is registered only afterwards, so setting this prefilled name
            // does not reach setUpView.
            searchEditText.setText(bundle.getString("repChaplainName"));
        }


        searcher.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                hideKeyboard();
                setUpView(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every change of the query text; the cancel in setUpView keeps only the
                // newest request alive.
                setUpView(newText);
                return false;
            }
        });

    }

    /**
     * Shows the small spinner until the reply, or a failure that is not a cancel, hides it again.
     */
    public void setUpView(String searchTerm) {
        mrProgress.setVisibility(View.VISIBLE);
        String encodedTerm;
        // Encodes the term for a query string, so "John Smith" becomes "John+Smith" and "&"
        // becomes "%26" and cannot break the other parameters.
        try {
            encodedTerm = URLEncoder.encode(searchTerm, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedTerm = searchTerm;
        }
        String url = ServiceGenerator.serviceUrl("vacation/replacingChaplainList?SearchTerm={searchTerm}&Page=1&PageSize=10&AdditionalParams[0].Value=1&AdditionalParams[0].Type=Chaplain");
        // Plain text replacement of the placeholder, so the rest of the fixed query (first page,
        // ten rows, Chaplain type) stays as written.
        url = url.replace("{searchTerm}", encodedTerm);
        Call<ReplacingChaplains> call = networkService.getReplacingChaplainList(url);
        if (lastCall != null) lastCall.cancel();
        lastCall = call;

        call.enqueue(new Callback<ReplacingChaplains>() {
            @Override
            public void onResponse(Call<ReplacingChaplains> call, Response<ReplacingChaplains> response) {
                if (response.isSuccessful()) {
                    chaplains = response.body();
                    // A new adapter is built around the new body instead of updating the old one,
                    // since the adapter holds its data in a final field.
                    adapter = new ReplacingChaplainAdapter(chaplains, ReplacingChaplainSearch.this);
                    searchedList.setAdapter(adapter);
                } else {
                    // An error status leaves the previous results on screen.
                    Toast.makeText(ReplacingChaplainSearch.this.getApplication(), "Not found any records", Toast.LENGTH_SHORT).show();
                }
                mrProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ReplacingChaplains> call, Throwable t) {
                // Calls cancelled by a newer search land here too; returning early skips the error
                // toast and leaves the spinner to the newer call.
                if (call.isCanceled()) return;
                Toast.makeText(ReplacingChaplainSearch.this.getApplication(), "Cannot createConnect to server!", Toast.LENGTH_SHORT).show();
                Log.d("onFailure", t.getMessage());
                mrProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The caller reads the pick from the newChaplainId and newChaplainName extras that come with
     * RESULT_OK.
     */
    @Override
    public void onListClickInteraction(ReplacingChaplains.Item item) {
        searchEditText.setText(item.getText());
        Intent returnIntent = new Intent();
        returnIntent.putExtra("newChaplainId", item.getId());
        returnIntent.putExtra("newChaplainName", item.getText());
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
