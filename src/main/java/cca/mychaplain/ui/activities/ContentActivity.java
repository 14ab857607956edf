/*
 * Displays one server-provided HTML page in a WebView. The page kind arrives as an int intent
 * extra that indexes ContentPage and also supplies the toolbar title. setContentPage picks the
 * matching NetworkService call, and loadPage runs it and loads the returned content. The loader is
 * shown before the request and hidden when the WebView finishes the page or the request fails.
 */
package cca.mychaplain.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.models.Content;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.helpers.ContentPage;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import retrofit2.Call;

public class ContentActivity extends BaseActivity {

    public ContentPage pageType;

    @BindView(R.id.webview)
    WebView webView;

    @BindView(R.id.progress_bar)
    RelativeViewWithLoader progressBar;

    @BindView(R.id.toolbar)
    TransparentToolbarView toolbarView;

    NetworkService networkService;

    public ContentActivity() {
        networkService = ServiceGenerator.getNetworkAPI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content);

        ButterKnife.bind(this);

        // A missing extra gives index 0, the first ContentPage; a value outside the enum's range
        // throws.
        pageType = ContentPage.values()[getIntent().getIntExtra("pageType", 0)];

        setup(toolbarView, pageType.toString(), R.color.colorPrimary, R.drawable.ic_back);

        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Because the loader is hidden only here, it stays up through rendering as well as the
        // download.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressBar.showProgressBar(false);
            }
        });

        setContentPage();
    }

    private void setContentPage() {
        Call<Content> call = null;
        switch (pageType) {
            case TermsAndConditions:
                call = networkService.terms();
                break;
            case Privacy:
                call = networkService.privacy();
                break;
            case Beliefs:
                call = networkService.beliefs();
                break;
            case Mission:
                call = networkService.mission();
                break;
            // Any other page kind falls back to the terms call.
            default:
                call = networkService.terms();
        }
        loadPage(call);
    }

    private void loadPage(Call<Content> call) {
        progressBar.showProgressBar(true);

        call.enqueue(new RestCallback<Content>(this) {
            @Override
            public void onSuccess(Content response) {
                // With no base URL, the body is loaded as inline HTML decoded as UTF-8, matching
                // the default encoding set in onCreate.
                webView.loadDataWithBaseURL(null, response.getContent(), "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(RestError error) {
                progressBar.showProgressBar(false);
                Toast.makeText(ContentActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
