/*
 * Drives the Resources tab of TabActivity under Robolectric and checks what its five pager pages,
 * the category and search screens and the article screen show against the tables that
 * StandInServer.start() serves. Each test first calls openResources, which signs in, starts the
 * tab screen with the choreographer then paused, and waits until the fifth page fragment exists
 * and pending calls are answered. Helpers look views up afresh through resources(), pager() and
 * adapter(), and reach rows through row(), which scrolls and advances the main looper 50 ms at a
 * time until the row is bound. Tests edit the server's tables in place, then pull to refresh or
 * reselect tabs, so later replies carry the edits.
 */
package cca.mychaplain;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cca.mychaplain.database.UserRepository;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.ui.activities.ArticleActivity;
import cca.mychaplain.ui.activities.ResourceCategoryItemActivity;
import cca.mychaplain.ui.activities.ResourcesSearchActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.adapters.ResourceArticlesRecyclerViewAdapter;
import cca.mychaplain.ui.fragments.ResourceCategoriesFragment;
import cca.mychaplain.ui.fragments.ResourcesFragment;
import cca.mychaplain.ui.helpers.Constants;
import cca.mychaplain.ui.views.toolbars.BaseToolbarView;
import standin.StandInServer;

/** The Resources tab, its pages, search and the article screen, against the stand-in server. */
public class ResourcesTest extends AppTest {
    /**
     * Set by openResources and read by every lookup helper; a test that skips openResources gets a
     * NullPointerException from the first helper it uses.
     */
    private TabActivity tab;

    @Test
    public void resourcesTabHasFivePagesRebuiltOnlyWhenCategoriesChange() throws Exception {
        openResources();
        TabLayout pages = resources().getView().findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getTabCount(); i++) titles.add(pages.getTabAt(i).getText().toString());
        assertEquals(asList("Categories", "Featured", "Recent", "Most liked", "Bookmarks"), titles);

        // Page 2 is Recent; its adapter object is kept so that identity, not content, tells
        // whether the pages were rebuilt.
        RecyclerView recent = list(page(2));
        RecyclerView.Adapter<?> shown = recent.getAdapter();
        selectMainTab(2);
        selectMainTab(0);
        // Gives any replies set off by the reselection time to land, so the identity check below
        // sees their effect instead of passing too early.
        pause();
        assertSame(shown, recent.getAdapter());

        // Dropping category record 4 from the server changes the category list, so the next return
        // to the tab has to rebuild the pages, and "When Grief Comes" then disappears from Recent.
        table("categories").remove(4);
        selectMainTab(2);
        selectMainTab(0);
        // The wait ends only when the Recent list holds a different adapter object than the one
        // kept above.
        waitFor(() -> recent.getAdapter() != shown);
        assertFalse(rows(recent).contains("When Grief Comes"));
        assertEquals(asList("Family", "Work"), rows(categoriesPage().findViewById(R.id.categories_list), R.id.category_name));
    }

    @Test
    public void resourcesTabShowsItsPagesAgainInAViewMadeAnew() throws Exception {
        openResources();
        ResourcesFragment resources = resources();
        // The tab's view made anew on the same fragment, as on a return from the back stack.
        tab.getSupportFragmentManager().beginTransaction().detach(resources).commitNow();
        tab.getSupportFragmentManager().beginTransaction().attach(resources).commitNow();
        // pager() reads through the fragment's current view, so this looks at the pager in the new
        // view, whose adapter is set only after the attach.
        waitFor(() -> pager().getAdapter() != null);
        assertEquals(5, ((TabLayout) resources.getView().findViewById(R.id.tab_layout)).getTabCount());
        // Five children means every page's view is back in the new pager, not just the selected
        // one.
        assertEquals(5, pager().getChildCount());
    }

    @Test
    public void categoriesPageOpensFeaturedCategoriesAndForgiveMeNow() throws Exception {
        openResources();
        View page = categoriesPage();
        RecyclerView features = page.findViewById(R.id.features_list);
        // Featured rows carry R.id.featured_title and category rows R.id.category_name, so rows()
        // is given those ids instead of the article title id.
        assertEquals(asList("Words for Today", "Talking With Your Kids", "Finding Rest"), rows(features, R.id.featured_title));
        assertEquals(asList("Family", "Work", "Hope"), rows(page.findViewById(R.id.categories_list), R.id.category_name));

        // Row 0 of the featured list opens an ArticleActivity whose toolbar title is the featured
        // item's title.
        ArticleActivity article = open(tab, features, 0);
        assertEquals("Words for Today", title(article, R.id.toolbar));

        // The second category row, Work, opens ResourceCategoryItemActivity; performClick returns
        // true only when a click listener handled the tap.
        assertTrue(row(page.findViewById(R.id.categories_list), 1).itemView.performClick());
        ResourceCategoryItemActivity work = next(tab, ResourceCategoryItemActivity.class);
        assertEquals("Work", title(work, R.id.toolbar_view));
        // The article list lives in a fragment of the category screen, so the wait needs both the
        // list view and an adapter on it.
        waitFor(() -> work.findViewById(R.id.article_list) != null && list(work.findViewById(R.id.category_fragment)).getAdapter() != null);
        RecyclerView articles = work.findViewById(R.id.article_list);
        assertEquals(asList("Money Worries", "Safety & Care on the Floor", "A Good Break", "New on the Team", "Long Shifts"), rows(articles));
        assertEquals("Safety & Care on the Floor", title(open(work, articles, 1), R.id.toolbar));

        // Unlike the rows, this link loads Constants.FORGIVE_ME_NOW_URL as a web address, so the
        // WebView's last loaded URL is checked rather than loaded HTML data.
        assertTrue(page.findViewById(R.id.textview_categories_forgive_me_now_wrapper).performClick());
        ArticleActivity forgive = next(tab, ArticleActivity.class);
        assertEquals("Forgive me now", title(forgive, R.id.toolbar));
        assertEquals(Constants.FORGIVE_ME_NOW_URL, shadowOf(forgive.webView).getLastLoadedUrl());
    }

    @Test
    public void articlePagesLoadByPagesOfTenAndRefresh() throws Exception {
        openResources();
        // The featured category by its slug: its page has only its articles, Recent none of its own.
        assertEquals(asList("Words for Today", "Talking With Your Kids", "Finding Rest"), rows(list(page(1))));
        View recentPage = page(2);
        RecyclerView recent = list(recentPage);
        // The first reply fills exactly ten rows.
        assertEquals(10, recent.getAdapter().getItemCount());
        // Walking every row scrolls down to the tenth, which makes the list ask for the next page;
        // the server has one more article, so the count reaches 11.
        rows(recent);
        waitFor(() -> recent.getAdapter().getItemCount() == 11);
        assertEquals(asList("Money Worries", "When Grief Comes", "Safety & Care on the Floor", "Talking With Your Kids",
                "Finding Rest", "Saying Sorry", "A Good Break", "New on the Team", "Long Shifts", "Family Meals", "Holding On"), rows(recent));

        // Row 0 uses the large main layout with description, category, age and image; later rows
        // use item_resource_articles, and row 5 has no image, so its image view is gone.
        View big = row(recent, 0).itemView;
        assertEquals(R.layout.item_resource_articles_main, row(recent, 0).getItemViewType());
        assertEquals("Small steps help.", text(big, R.id.article_description));
        assertEquals("Recent", text(big, R.id.article_category));
        assertEquals("2 y", text(big, R.id.article_time));
        assertEquals(View.VISIBLE, big.findViewById(R.id.article_image).getVisibility());
        assertEquals(R.layout.item_resource_articles, row(recent, 1).getItemViewType());
        assertEquals(View.GONE, row(recent, 5).itemView.findViewById(R.id.article_image).getVisibility());

        // Retitling article 105, the first row, on the server and then pulling shows that a
        // refresh rereads the list rather than keeping the old rows.
        table("articles").get(105).addProperty("title", "Money Matters");
        pull(recentPage);
        waitFor(() -> text(row(recent, 0).itemView, R.id.article_title).equals("Money Matters"));
        assertFalse(((SwipeRefreshLayout) recentPage.findViewById(R.id.swipe_container)).isRefreshing());

        // A row of an article without image bound to one with, then the list emptied before the
        // line counts that its binding posted run.
        ResourceArticlesRecyclerViewAdapter adapter = (ResourceArticlesRecyclerViewAdapter) recent.getAdapter();
        ResourceArticlesRecyclerViewAdapter.ViewHolder recycled = (ResourceArticlesRecyclerViewAdapter.ViewHolder) row(recent, 5);
        adapter.bindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.imageView.getVisibility());
        // Clearing the adapter and settling lets the posts from the binding above run against an
        // empty list; the test only goes on if nothing throws.
        adapter.clear();
        settle();
        // With the articles table empty, a refresh shows the empty view with its no-articles
        // title.
        table("articles").clear();
        pull(recentPage);
        waitFor(() -> recentPage.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("No articles yet", text(recentPage, R.id.empty_view_title));
        // A null active network makes the next refresh report no connection instead of an empty
        // list, so the empty view's title changes.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(recentPage);
        waitFor(() -> text(recentPage, R.id.empty_view_title).equals("No internet connection"));
    }

    @Test
    public void articleAgeCountsFromGmtOnADeviceBehindGmt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // New York lies behind GMT, so a GMT time read as local time would be off by several
        // hours.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Field api = ServiceGenerator.class.getDeclaredField("wordPressResourceServiceAPI");
            api.setAccessible(true);
            api.set(null, null); // made anew in that zone, as on such a device
            // Article 105 gets a GMT time three hours before now. Read as New York time with the
            // zone five hours behind, a string of 12:00 written at 15:00 GMT would mean 17:00 GMT,
            // two hours in the future instead of three hours ago, and the row would not show "3
            // h".
            table("articles").get(105).addProperty("date_gmt", LocalDateTime.now(ZoneOffset.UTC).minusHours(3)
                    .format(DateTimeFormatter.ofPattern(ServiceGenerator.DATE_FORMAT)));
            openResources();
            assertEquals("3 h", text(row(list(page(2)), 0).itemView, R.id.article_time));
        } finally {
            // Restored in finally, so later tests in the same JVM run in their usual zone even
            // when an assertion above fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bookmarksPageFollowsBookmarksSetInArticles() throws Exception {
        openResources();
        // Page 4 is Bookmarks; at start the member has one bookmark.
        RecyclerView bookmarks = list(page(4));
        assertEquals(asList("Finding Rest"), rows(bookmarks));
        ArticleActivity rest = open(tab, bookmarks, 0);
        // red() is true while the bookmark icon carries the highlight color, here because the
        // article is bookmarked.
        assertTrue(red(rest.barBookmarkBtn));
        tap(rest, R.id.toolbar, R.id.article_bookmark_btn);
        assertFalse(red(rest.barBookmarkBtn));
        // The removal has to reach both the server's bookmarks of user 20 and the local
        // UserRepository; the icon is checked at once, the stores only after waiting.
        waitFor(() -> !bookmarks().contains(new JsonPrimitive(101)) && !hasBookmark(101));
        rest.finish();
        // Going to Recent and back makes the Bookmarks page load again, so it now shows its empty
        // view.
        page(2);
        View empty = page(4);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals("No saved articles", text(empty, R.id.empty_view_title));

        // Row 3 of Recent is "Talking With Your Kids", article 102, which is bookmarked next.
        ArticleActivity kids = open(tab, list(page(2)), 3);
        tap(kids, R.id.toolbar, R.id.article_bookmark_btn);
        waitFor(() -> bookmarks().contains(new JsonPrimitive(102)) && hasBookmark(102));
        assertTrue(red(kids.barBookmarkBtn));
        kids.finish();
        page(2);
        page(4);
        // The list comes back into view once the page has reloaded with the new bookmark;
        // awaitCalls then lets any remaining replies land before the rows are read.
        waitFor(() -> list(page(4)).getVisibility() == View.VISIBLE);
        awaitCalls();
        assertEquals(asList("Talking With Your Kids"), rows(list(page(4))));

        // Row 2 of Recent is "Safety & Care on the Floor", article 103.
        ArticleActivity floor = open(tab, list(page(2)), 2);
        awaitCalls(); // the screen's own calls (like, history) answered before the article goes
        // The article goes from the server after the screen has loaded, so the bookmark call
        // fails: a toast names the article, and neither the icon nor the local store changes.
        table("articles").remove(103);
        tap(floor, R.id.toolbar, R.id.article_bookmark_btn);
        waitFor(() -> "No article 103".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(red(floor.barBookmarkBtn));
        assertFalse(hasBookmark(103));
    }

    @Test
    public void searchListsMatchesOverAllCategoriesClearsAndLeaves() throws Exception {
        openResources();
        // The search action sits in the Resources tab's toolbar view (R.id.toolbarView) and starts
        // ResourcesSearchActivity.
        tap(resources().getView(), R.id.toolbarView, R.id.action_resource_search);
        ResourcesSearchActivity search = next(tab, ResourcesSearchActivity.class);
        waitFor(() -> search.findViewById(R.id.article_list) != null);
        // The SearchView is the action view of the search item in the search screen's own toolbar.
        MenuItem item = ((BaseToolbarView) search.findViewById(R.id.toolbar_view)).getToolbar().getMenu().findItem(R.id.action_article_search);
        SearchView field = (SearchView) item.getActionView();
        RecyclerView found = search.findViewById(R.id.article_list);
        assertEquals("Search articles", text(search, R.id.empty_view_title));

        // setQuery with submit true runs the search as a submitted query; "verse" matches only
        // "Words for Today", across all categories.
        field.setQuery("verse", true);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(asList("Words for Today"), rows(found));
        // A query with no match hides the list and changes the empty view's title.
        field.setQuery("zebra", true);
        waitFor(() -> found.getVisibility() == View.GONE);
        assertEquals("No matching articles", text(search, R.id.empty_view_title));
        field.setQuery("verse", true);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        // The checks below run with no waiting, so clearing the text without submitting empties
        // the adapter and restores the prompt at once.
        field.setQuery("", false);
        assertEquals(0, found.getAdapter().getItemCount());
        assertEquals("Search articles", text(search, R.id.empty_view_title));

        // Collapsing the search field finishes the whole screen.
        item.collapseActionView();
        assertTrue(search.isFinishing());
    }

    @Test
    public void articleShowsItsPageExternalLinksAndGoesBackHome() throws Exception {
        openResources();
        ArticleActivity money = open(tab, list(page(2)), 0);
        assertEquals("Money Worries", title(money, R.id.toolbar));
        // An article's page is loaded as HTML data built from its title, as an h1, and its
        // content, so getLastLoadData is read rather than a URL.
        String html = shadowOf(money.webView).getLastLoadData().data;
        assertTrue(html, html.contains("<h1>Money Worries</h1>") && html.contains("Write a plan and share it."));

        // The Bible action opens an ArticleActivity on a web address instead of HTML data.
        tap(resources().getView(), R.id.toolbarView, R.id.action_resource_bible);
        ArticleActivity bible = next(tab, ArticleActivity.class);
        assertEquals("Bible", title(bible, R.id.toolbar));
        assertEquals("https://www.bible.com/bible/59/jhn.1.kjv", shadowOf(bible.webView).getLastLoadedUrl());

        // A resolver entry for this mailto view intent lets the package manager find an app for
        // it, so the screen can start one.
        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:help@example.com"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(bible.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        WebViewClient client = shadowOf(bible.webView).getWebViewClient();
        // Web links stay in the WebView (false); a mailto link is handed out as a started activity
        // (true) carrying the same data.
        assertFalse(client.shouldOverrideUrlLoading(bible.webView, "https://www.bible.com/bible/59/jhn.2.kjv"));
        assertTrue(client.shouldOverrideUrlLoading(bible.webView, "mailto:help@example.com"));
        assertEquals(Uri.parse("mailto:help@example.com"), shadowOf(bible).getNextStartedActivity().getData());
        // A page whose certificate is not valid is not loaded, Continue tapped or not.
        String[] answer = {null};
        // The handler records which answer the screen gives; the SslError argument is null because
        // only the dialog and the answer are checked.
        client.onReceivedSslError(bible.webView, new SslErrorHandler() {
            @Override public void proceed() { answer[0] = "proceed"; }
            @Override public void cancel() { answer[0] = "cancel"; }
        }, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("cancel", answer[0]);

        // When the screen is not the task's root, back only finishes it and starts nothing.
        shadowOf(bible).setIsTaskRoot(false);
        bible.onBackPressed();
        assertTrue(bible.isFinishing());
        assertNull(shadowOf(bible).getNextStartedActivity());
        // As the task's root, back finishes the screen and also starts TabActivity, so the user
        // lands back in the app.
        shadowOf(money).setIsTaskRoot(true);
        money.onBackPressed();
        assertTrue(money.isFinishing());
        assertEquals(TabActivity.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likeShowsStoredStateFlipsAndOrdersMostLiked() throws Exception {
        openResources();
        View mostLikedPage = page(3);
        RecyclerView mostLiked = list(mostLikedPage);
        // The page is ordered by likes; its first four rows are compared.
        assertEquals(asList("Finding Rest", "When Grief Comes", "Talking With Your Kids", "Money Worries"), rows(mostLiked).subList(0, 4));

        ArticleActivity rest = open(tab, mostLiked, 0);
        // The liked state comes in a reply after the screen opens, so the test waits for the icon
        // to change.
        waitFor(() -> red(rest.barLikeBtn));
        // Each tap flips the icon at once; each wait that follows checks that user 20 leaves, then
        // rejoins, the likes of article 101 on the server.
        tap(rest, R.id.toolbar, R.id.article_like_btn);
        assertFalse(red(rest.barLikeBtn));
        waitFor(() -> !likes(101).contains(new JsonPrimitive(20)));
        tap(rest, R.id.toolbar, R.id.article_like_btn);
        assertTrue(red(rest.barLikeBtn));
        waitFor(() -> likes(101).contains(new JsonPrimitive(20)));

        // Row 3 is Money Worries, article 105, not yet liked by this user; pause lets its stored
        // state arrive before the icon is checked.
        ArticleActivity money = open(tab, mostLiked, 3);
        pause();
        assertFalse(red(money.barLikeBtn));
        tap(money, R.id.toolbar, R.id.article_like_btn);
        assertTrue(red(money.barLikeBtn));
        waitFor(() -> likes(105).contains(new JsonPrimitive(20)));
        // After the new like, a refresh moves Money Worries from fourth place to second.
        pull(mostLikedPage);
        // The first rows only: the rest may be replaced while they are read.
        waitFor(() -> asList("Finding Rest", "Money Worries", "When Grief Comes", "Talking With Your Kids").equals(
                asList(0, 1, 2, 3).stream().map(i -> text(row(mostLiked, i).itemView, R.id.article_title)).collect(Collectors.toList())));
    }

    @Test
    public void shareSendsTheArticleLinkAndOpeningRecordsHistory() throws Exception {
        openResources();
        ArticleActivity money = open(tab, list(page(2)), 0);
        JsonObject member = table("users").get(20);
        // Opening an article adds its id, 105, to the user's history on the server; the record may
        // lack a history array until then.
        waitFor(() -> member.has("history") && member.getAsJsonArray("history").contains(new JsonPrimitive(105)));

        // Share starts a chooser that wraps an ACTION_SEND intent, so the inner intent is read
        // from EXTRA_INTENT.
        tap(money, R.id.toolbar, R.id.article_share_btn);
        Intent chooser = shadowOf(money).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is Spanned: its plain text is the title, and its first link span points at the
        // article by id.
        Spanned text = (Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertEquals("Money Worries", text.toString());
        assertEquals("http://ministry.example/?p=105", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
    }

    /** Signs the member in, opens the tabs and selects Resources, whose five pages get built. */
    private void openResources() throws Exception {
        signIn("member@example.com", "member123");
        // The choreographer runs while the tab screen starts, so its first layout and frames
        // happen inside start().
        ShadowChoreographer.setPaused(false);
        tab = start(TabActivity.class, new Intent());
        // From here frames run only as the clock moves: the article screen's loader turns for good
        // (Robolectric's WebView never finishes a page), which would keep idle() from ever ending.
        ShadowChoreographer.setPaused(true);
        selectMainTab(0);
        // Page 4's fragment is the last of the five, so once it exists every page is built.
        waitFor(() -> resources().getView() != null && pager().getAdapter() != null && adapter().getFragment(4) != null);
        // Selecting the tab also reloads the profile (its bookmarks included): it is stored before the test goes on.
        awaitCalls();
        settle();
    }

    /**
     * Selects a tab of the tab screen's own TabLayout (R.id.tabs), not a Resources page, then runs
     * 50 ms of main looper time.
     */
    private void selectMainTab(int position) {
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(position).select();
        settle();
    }

    /**
     * Null until the Resources fragment is added; helpers that use it then fail with a
     * NullPointerException.
     */
    private ResourcesFragment resources() {
        return fragment(ResourcesFragment.class);
    }

    /** A tab's fragment, or a page of the Resources tab (its child). */
    private <T extends Fragment> T fragment(Class<T> type) {
        // Top-level fragments are checked before their children, and only one level down; the
        // first match in that order is returned, and null means none.
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }

    private ViewPager pager() {
        return resources().getView().findViewById(R.id.view_pager);
    }

    /**
     * The cast gives access to getFragment(position), which answers null for a page whose fragment
     * is not built yet.
     */
    private ResourcesFragment.SectionsPagerAdapter adapter() {
        return (ResourcesFragment.SectionsPagerAdapter) pager().getAdapter();
    }

    /** Taps a page's tab in the Resources tab; answers the page's view once its first list is in. */
    private View page(int position) {
        ((TabLayout) resources().getView().findViewById(R.id.tab_layout)).getTabAt(position).select();
        settle();
        View view = adapter().getFragment(position).getView();
        // Pages are checked through R.id.article_list; the categories page is reached with
        // categoriesPage(), which waits on R.id.categories_list.
        waitFor(() -> list(view).getAdapter() != null);
        return view;
    }

    private View categoriesPage() {
        ((TabLayout) resources().getView().findViewById(R.id.tab_layout)).getTabAt(0).select();
        // The categories page is found by its type, ResourceCategoriesFragment, not by its
        // position.
        View view = fragment(ResourceCategoriesFragment.class).getView();
        waitFor(() -> ((RecyclerView) view.findViewById(R.id.categories_list)).getAdapter() != null);
        return view;
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.article_list);
    }

    /** The row at the position, scrolled to (again if a reply replaced the list meanwhile). */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // At most 50 tries of 50 ms each, so a row that does not appear within 2.5 s of looper
        // time fails the test.
        for (int i = 0; i < 50; i++) {
            list.scrollToPosition(position);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) return holder;
        }
        throw new AssertionError("no row " + position);
    }

    /** What each row of the list says, scrolling through it as the user would. */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // getItemCount() is read again at each step, so rows that arrive during the walk are read
        // too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i).itemView, id));
        return out;
    }

    private static List<String> rows(RecyclerView list) {
        return rows(list, R.id.article_title);
    }

    private static ArticleActivity open(Activity from, RecyclerView list, int position) {
        // performClick returns true only if a click listener was set on the row.
        assertTrue(row(list, position).itemView.performClick());
        return next(from, ArticleActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity, int toolbarView) {
        // String.valueOf turns a null title into "null", so a missing title shows in the assertion
        // message.
        return String.valueOf(((BaseToolbarView) activity.findViewById(toolbarView)).getToolbar().getTitle());
    }

    /** Taps an item of the menu in the toolbar (a BaseToolbarView) of the given id. */
    private static void tap(Object screen, int toolbarView, int item) {
        // An Activity is searched from its window's decor view; anything else must be the View to
        // search, such as a fragment's view.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        Menu menu = ((BaseToolbarView) root.findViewById(toolbarView)).getToolbar().getMenu();
        // The item must be visible to count as something the user could tap.
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        settle();
    }

    private static boolean red(MenuItem item) {
        // Reads the icon as a GradientDrawable and compares its default color with one fixed ARGB
        // value; any other icon type throws ClassCastException.
        return ((GradientDrawable) item.getIcon()).getColor().getDefaultColor() == 0xFFD32F2F;
    }

    /** Pull to refresh: what the layout calls once its spinner is pulled down far enough. */
    private static void pull(View page) throws Exception {
        // The listener is a private field of SwipeRefreshLayout, read by reflection and called
        // directly, so no drag gesture is needed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_container))).onRefresh();
    }

    private static Map<Integer, JsonObject> table(String name) {
        // The maps are the server's own tables: tests edit them in place and the next replies show
        // the edits.
        return StandInServer.start().table(name);
    }

    private static JsonArray bookmarks() {
        // Null if user 20's record has no bookmarks array.
        return table("users").get(20).getAsJsonArray("bookmarks");
    }

    private static JsonArray likes(int article) {
        return table("articles").get(article).getAsJsonArray("likes");
    }

    private static boolean hasBookmark(int article) {
        // Each check opens its own UserRepository and closes it after the single read.
        UserRepository repository = new UserRepository();
        boolean has = repository.userHasBookmark(article);
        repository.close();
        return has;
    }

    private static void settle() {
        // Advances the main looper clock by 50 ms and runs whatever falls due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets replies that change nothing visible arrive. */
    private static void pause() {
        // The span is 500 ms of wall-clock time, not main looper time.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
