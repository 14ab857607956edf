/*
 * Shows one page in a WebView, either a ResourceArticle passed in the intent or a bare external
 * link, and for articles adds share, bookmark and like actions to the toolbar. onCreate picks the
 * mode from the ExternalResourceLink extra and starts the load; onCreateOptionsMenu, only in
 * article mode, inflates the menu, then asks the server for the like state and records a history
 * entry. Bookmark and like taps change their icon at once and send a request, whose callbacks
 * commit the change to the local UserRepository or restore the icon on failure. Fast horizontal
 * flings on the WebView step through its history.
 */
package cca.mychaplain.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.Bookmark;
import cca.mychaplain.models.ResourceArticle;
import cca.mychaplain.models.ResourceArticleLike;
import cca.mychaplain.models.RestError;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.WordPressResourceService;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.helpers.FormattingHelper;
import cca.mychaplain.ui.helpers.WebViewExtension;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ArticleActivity extends BaseActivity {

    /**
     * Both clients come from ServiceGenerator when the activity object is built, before onCreate;
     * networkService carries the bookmark and history calls, the other the like calls.
     */
    NetworkService networkService = ServiceGenerator.getNetworkAPI();
    WordPressResourceService wordPressResourceService = ServiceGenerator.getWordPressResourceServiceAPI();

    private ResourceArticle resourceArticle;
    private String externalResourceLink;
    /**
     * Opened in onCreate and closed in onDestroy; it decides whether this article counts as
     * bookmarked and holds the local bookmark list kept in step with the server.
     */
    private UserRepository userRepository;
    /**
     * Read once in onCreate; its id goes into both like requests.
     */
    private User user;
    /**
     * Mirrors the like icon: true after the red icon was set, false after the plain one, since
     * setLikeButtonBehaviour flips both together.
     */
    private Boolean hasLike = false;
    public MenuItem barBookmarkBtn;
    public MenuItem barLikeBtn;
    public MenuItem barShareBtn;

    /**
     * Set to the external article link or the article's guid in article mode; stays empty in link
     * mode.
     */
    private String articleUrl = "";

    @BindView(R.id.article_webview)
    public WebViewExtension webView;

    @BindView(R.id.progress_view)
    RelativeViewWithLoader progressView;

    @BindView(R.id.toolbar)
    public TransparentToolbarView toolbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article);
        ButterKnife.bind(this);

        // The loader stays up until onPageFinished or shouldOverrideUrlLoading hides it.
        progressView.showProgressBar(true);

        // When ExternalResourceLink is null or empty, the article branch below dereferences
        // resourceArticle, so the ResourceArticle extra must be present in that case.
        resourceArticle = (ResourceArticle) getIntent().getSerializableExtra("ResourceArticle");
        externalResourceLink = (String) getIntent().getSerializableExtra("ExternalResourceLink");

        setup(toolbarView, null, R.color.colorPrimary, R.drawable.ic_back);

        userRepository = new UserRepository();
        // Fetched here, before the menu exists, because hasLike and sendLike read the user id.
        user = userRepository.getUser();

        webView.setGestureDetector(new GestureDetector(getBaseContext(), new CustomGestureDetector()));

        setSupportActionBar(toolbarView.getToolbar());

        // Pages are laid out at the WebView's own width instead of a wide desktop viewport, and
        // JavaScript and DOM storage are on for pages that rely on them.
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.showProgressBar(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hidden on every navigation attempt, including links handed to another app, where
                // no onPageFinished would follow.
                progressView.showProgressBar(false);

                // Web links load inside the WebView by returning false; every path below returns
                // true, so the WebView never tries to load any other scheme itself.
                if (url.startsWith("http") || url.startsWith("https"))
                    return false;

                Uri uri = Uri.parse(url);

                PackageManager pm = getPackageManager();
                // First choice: any installed app that can view the URI directly, such as a
                // mailto: or tel: link.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                if (intent.resolveActivity(pm) != null) {
                    startActivity(intent);
                    return true;
                }

                // An intent: link carries a serialized Intent that Intent.parseUri rebuilds.
                if (url.startsWith("intent:")) {
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Adding BROWSABLE and clearing component and selector make resolution go
                        // through ordinary matching of apps that accept links from a browser, not
                        // a component named inside the link.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            return true;
                        }

                        // With no matching app, the link's browser_fallback_url extra, if present,
                        // is loaded in this WebView.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            webView.loadUrl(fallbackUrl);
                            return true;
                        }

                        // Last resort is the store page for the package named in the intent; if
                        // nothing handles market: URIs the link is dropped.
                        intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        if (intent.resolveActivity(pm) != null) {
                            startActivity(intent);
                        }
                    } catch (URISyntaxException uriException) {}
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView v, final SslErrorHandler handler, SslError er) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ArticleActivity.this);

                builder.setMessage(R.string.error_ssl_cert_invalid);

                builder.setPositiveButton(R.string.action_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

            // Article mode when no external link was passed, link mode otherwise.
            if (externalResourceLink == null || externalResourceLink.isEmpty()) {

                getSupportActionBar().setTitle(FormattingHelper.decodeString(resourceArticle.getTitle().getRendered().toString()));

                // The length check comes first so an empty link array does not throw on index 0. A
                // non-empty first link is loaded as a URL; otherwise the article's own HTML body,
                // wrapped with its title by FormattingHelper, is loaded as UTF-8 data.
                if (resourceArticle.getExternalArticleLink().length != 0 && resourceArticle.getExternalArticleLink()[0] != null && !resourceArticle.getExternalArticleLink()[0].isEmpty()) {
                    articleUrl = resourceArticle.getExternalArticleLink()[0];
                    webView.loadUrl(articleUrl);
                } else {
                    articleUrl = resourceArticle.getGuid().getRendered();
                    webView.loadData(FormattingHelper.GetInternalArticleWebViewContent(getApplicationContext(), FormattingHelper.decodeString(resourceArticle.getTitle().getRendered().toString()), resourceArticle.getContent().getRendered()), "text/html; charset=utf-8", "UTF-8");
                }
            } else {
                // Link mode: the title comes from a fixed table of known links, and
                // onCreateOptionsMenu inflates no actions.
                setExternalResourceLinkTitle(externalResourceLink);

                webView.loadUrl(externalResourceLink);
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (externalResourceLink == null || externalResourceLink.isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_articles, menu);

            barBookmarkBtn = menu.findItem(R.id.article_bookmark_btn);
            barLikeBtn = menu.findItem(R.id.article_like_btn);
            barShareBtn = menu.findItem(R.id.article_share_btn);

            // Both requests start here rather than in onCreate because hasLike's callback sets the
            // icon on barLikeBtn, which exists only after inflation; the history entry is sent on
            // every call of this method.
            hasLike();
            saveArticleHistory();

            // The starting bookmark icon comes from the local repository, not the server.
            if (userRepository.userHasBookmark(resourceArticle.getId()))
                barBookmarkBtn.setIcon(R.drawable.ic_bookmark_red);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Loading a blank page stops whatever the current page is playing or running before the
        // activity leaves.
        webView.loadUrl("about:blank");

        // As the only activity in its task, going back would leave the app, so the tab screen is
        // started in its place.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, TabActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up follows the same rule as back: start TabActivity at the task root, otherwise
                // act like back.
                if (isTaskRoot()) {
                    Intent intent = new Intent(this, TabActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else {
                    onBackPressed();
                    super.onOptionsItemSelected(item);
                }
                break;
            case R.id.article_share_btn:
                this.share();
                break;
            case R.id.article_bookmark_btn:
                this.bookmark();
                break;
            case R.id.article_like_btn:
                this.sendLike();
                break;
            default:
                onBackPressed();
                break;
        }

        // Every case except the task-root Up branch reaches the superclass call here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (userRepository != null) {
            userRepository.close();
        }
    }

    /**
     * Builds a share intent whose body is an HTML link to the article, labelled with its decoded
     * title. The id is turned into a string first because MessageFormat would format the number
     * with grouping, so 1234 would appear as "1,234" and break the query.
     */
    void share() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        String url = MessageFormat.format("http://ministry.example/?p={0}", Integer.toString(resourceArticle.getId()));
        i.putExtra(Intent.EXTRA_TEXT, FormattingHelper.formatHtmlFromString("<a href=\"" + url + "\">" + FormattingHelper.decodeString(resourceArticle.getTitle().getRendered().toString()) + "</a>"));
        try {
            // If no app can take the intent, the exception message is shown as a toast.
            startActivity(Intent.createChooser(i, "Share"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server whether this user liked the article. The answer is inverted because
     * setLikeButtonBehaviour flips it back: a server true gives hasLike false, then the flip shows
     * the red icon and stores true; a false ends with the plain icon and false.
     */
    void hasLike() {
        Call<ResourceArticleLike> call = wordPressResourceService.hasLike(resourceArticle.getId(), user.getId());

        call.enqueue(new RestCallback<ResourceArticleLike>(this) {
            @Override
            public void onSuccess(ResourceArticleLike obj) {
                hasLike = !obj.getHasLike();

                setLikeButtonBehaviour();
            }

            @Override
            public void onFailure(RestError error) {
                Toast toast = Toast.makeText(ArticleActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * The local repository, not the current icon, decides between adding and removing.
     */
    void bookmark() {
        if (!userRepository.userHasBookmark(resourceArticle.getId())) {
            addBookmark();
        } else {
            deleteBookmark();
        }
    }

    /**
     * Records a view of this article on the server; success and failure are both ignored, so the
     * UI never reflects the outcome.
     */
    void saveArticleHistory() {
        Map<String, Object> params = new HashMap<>();
        params.put("articleId", resourceArticle.getId());

        Call<Void> call = networkService.saveArticleHistory(params);
        call.enqueue(new RestCallback<Void>(this) {
            @Override
            public void onSuccess(Void obj) {
            }

            @Override
            public void onFailure(RestError error) {
            }
        });
    }

    /**
     * Flips icon and hasLike before the request so the tap shows at once; on failure a second flip
     * restores the earlier state, while success keeps the new one.
     */
    void sendLike() {
        setLikeButtonBehaviour();

        Call<ResourceArticle> call = wordPressResourceService.like(user.getId(), resourceArticle.getId());
        call.enqueue(new RestCallback<ResourceArticle>(this) {
            @Override
            public void onSuccess(ResourceArticle resourceArticle) {}
            @Override
            public void onFailure(RestError error) {
                Toast toast = Toast.makeText(ArticleActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                toast.show();

                setLikeButtonBehaviour();
            }
        });
    }

    /**
     * Toggles icon and hasLike together, so two calls leave both unchanged; barLikeBtn is only set
     * once the article menu has been inflated.
     */
    public void setLikeButtonBehaviour() {
        if (hasLike) {
            barLikeBtn.setIcon(R.drawable.ic_like);
            hasLike = false;
        } else {
            barLikeBtn.setIcon(R.drawable.ic_like_red);
            hasLike = true;
        }
    }

    /**
     * Shows the red icon before the request; only on success is the bookmark stored locally, and
     * on failure the icon returns to plain and the error is toasted.
     */
    void addBookmark() {
        barBookmarkBtn.setIcon(R.drawable.ic_bookmark_red);
        Map<String, Object> params = new HashMap<>();
        params.put("articleId", resourceArticle.getId());
        Call<Void> call = networkService.setBookmark(params);
        call.enqueue(new RestCallback<Void>(this) {
            @Override
            public void onSuccess(Void obj) throws IOException {
                userRepository.addUserBookmark(new Bookmark(resourceArticle.getId()));
                barBookmarkBtn.setIcon(R.drawable.ic_bookmark_red);
            }

            @Override
            public void onFailure(RestError error) {
                barBookmarkBtn.setIcon(R.drawable.ic_bookmark);
                Toast toast = Toast.makeText(ArticleActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Reverse of addBookmark: plain icon first, local entry removed only when the server confirms,
     * red icon restored on failure.
     */
    void deleteBookmark() {
        barBookmarkBtn.setIcon(R.drawable.ic_bookmark);
        Call<Void> call = networkService.deleteBookmark(resourceArticle.getId());
        call.enqueue(new RestCallback<Void>(this) {
            @Override
            public void onSuccess(Void obj) {
                userRepository.deleteUserBookmark(resourceArticle.getId());
            }

            @Override
            public void onFailure(RestError error) {
                Toast toast = Toast.makeText(ArticleActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
                barBookmarkBtn.setIcon(R.drawable.ic_bookmark_red);
            }
        });
    }

    /**
     * Matches the link by exact string, scheme and trailing slash included; any other link, even
     * one differing by a single character, gets an empty title.
     */
    public void setExternalResourceLinkTitle(String link) {
        switch (link) {
            case "http://ministry.example/forgivemenow/":
                 getSupportActionBar().setTitle(R.string.resources_forgive_me_now_title);
                break;
            case "https://www.bible.com/bible/59/jhn.1.kjv":
                getSupportActionBar().setTitle(R.string.resources_bible_title);
                break;
            case "http://unitedstatesofprayer.org":
                getSupportActionBar().setTitle(R.string.action_prayer);
                break;
            case "https://ministry.example/mission/":
                getSupportActionBar().setTitle(R.string.action_our_why);
                break;
            case "https://secure2.convio.net/ccoa/site/Donation2;jsessionid=830C1411F70CF105F4CFA9D1442776F8.app222b?idb=2110395124&amp;1400.donation=form1&amp;df_id=1400&amp;mfc_pref=T&amp;idb=0":
                getSupportActionBar().setTitle(R.string.action_donate);
                break;
            default:
                getSupportActionBar().setTitle("");
                break;
        }
    }

    private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event may be missing; gestures with more than one finger are left to the
            // WebView so pinch zoom is not read as a swipe.
            if (e1 == null || e2 == null) return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
            else {
                try {
                    // A fling counts when the finger travels over 400 pixels horizontally at over
                    // 3000 pixels per second; right to left, such as x 900 to 300 at -4000, goes
                    // forward, and left to right goes back. The gesture is consumed even with no
                    // page to move to, and the loader shows only when navigation starts.
                    if (e1.getX() - e2.getX() > 400 && Math.abs(velocityX) > 3000) {
                        if (webView.canGoForward()) {
                            webView.goForward();

                            progressView.showProgressBar(true);
                        }
                        return true;
                    } else if (e2.getX() - e1.getX() > 400 && Math.abs(velocityX) > 3000) {
                        if (webView.canGoBack()) {
                            webView.goBack();

                            progressView.showProgressBar(true);
                        }
                        return true;
                    }
                } catch (Exception e) {}
            }
            // Shorter or slower flings, and any exception while checking, are passed on unhandled.
            return false;
        }
    }
}
