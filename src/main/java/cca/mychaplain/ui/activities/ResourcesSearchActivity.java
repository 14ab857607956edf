/*
 * Resource search screen. Most of its setup happens in onCreateOptionsMenu: it expands the search
 * action, places a search-mode ResourceArticlesFragment, connects the query listener to it, and
 * fetches the resource categories when none are held yet. Submitting a query shows the loader and
 * passes the cached category list and the text to the fragment. Clearing the text clears the
 * search. Collapsing the search action leaves the screen through back.
 */
package cca.mychaplain.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.models.ResourceArticle;
import cca.mychaplain.models.ResourceCategory;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.ResourcesService;
import cca.mychaplain.networking.callbacks.ResourceCategoriesCallback;
import cca.mychaplain.ui.fragments.ResourceArticlesFragment;
import cca.mychaplain.ui.helpers.Constants;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.ToolbarView;

import java.util.ArrayList;
import java.util.List;

public class ResourcesSearchActivity extends BaseActivity implements ResourceArticlesFragment.OnListFragmentInteractionListener {
    @BindView(R.id.category_fragment) FrameLayout frameLayout;
    @BindView(R.id.progressBar) public RelativeViewWithLoader progressBar;
    @BindView(R.id.toolbar_view) ToolbarView toolbarView;
    /**
     * Set in onCreateOptionsMenu before the query listener is attached, so listener calls always
     * find a fragment.
     */
    ResourceArticlesFragment fragment;
    SearchView searchView;
    MenuItem searchMenuItem;
    private ResourcesService resourcesService;
    /**
     * Starts empty and is replaced by the fetched list. A query submitted before the fetch
     * finishes passes the empty list, and later submits pass the fetched one.
     */
    List<ResourceCategory> resourceCategories = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resourcesService = new ResourcesService();

        setContentView(R.layout.activity_resources_search);
        ButterKnife.bind(this);
        setup(toolbarView, null, null, null);
        setSupportActionBar(toolbarView.getToolbar());
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated into the toolbar itself. The search item is then read from the menu argument,
        // so findItem must find it there for the lines below to work.
        toolbarView.getToolbar().inflateMenu(R.menu.menu_resources_search);
        searchMenuItem = menu.findItem(R.id.action_article_search);
        // Expanded at once, so the search field is open as soon as the screen appears.
        searchMenuItem.expandActionView();
        searchView = (SearchView)searchMenuItem.getActionView();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is put here so that it already exists before the query listener below can
        // call it. It takes the place of the one made by an earlier menu or restored on rotation.
        transaction.replace(R.id.category_fragment, fragment = ResourceArticlesFragment.newInstance(resourceCategories, Constants.ResourcesTabTypesEnum.Search, null, 0));
        transaction.commit();
        // Returning false from the collapse callback stops the search view from collapsing; the
        // screen is left through onBackPressed instead.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                onBackPressed();
                return false;
            }
        });
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        // Gives the search view the searchable configuration registered for this activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true tells the SearchView the query was handled, so it does not start a
            // default search.
            @Override public boolean onQueryTextSubmit(String query) {
                progressBar.showProgressBar(true);
                searchView.clearFocus();
                fragment.updateSearchQuery(resourceCategories, query);
                return true;
            }

            @Override public boolean onQueryTextChange(String newText) {
                // Blank or whitespace-only text resets the fragment; other edits do nothing until
                // the query is submitted.
                if (newText == null || newText.trim().length() == 0)
                    fragment.clearSearch();
                return true;
            }
        });

        // Load resource categories, unless an earlier menu already did
        if (resourceCategories.isEmpty()) resourcesService.mobileCategories(this, new ResourceCategoriesCallback<List<ResourceCategory>, List<ResourceCategory>>(this) {
            @Override public void onSuccess(List<ResourceCategory> response) {
            }

            @Override public void onSuccessCategoriesGet(List<ResourceCategory> response) {
                // Only the reference changes; the fragment keeps the list it was created with, and
                // each submit passes this one.
                resourceCategories = response;
            }

            // On failure the list stays empty, so searches pass an empty category list.
            @Override public void onFailure(RestError restError) {
                Toast.makeText(ResourcesSearchActivity.this, restError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the chosen article in ArticleActivity as the "ResourceArticle" extra.
     */
    @Override public void onListFragmentInteraction(ResourceArticle articleModel) {
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra("ResourceArticle", articleModel);
        startActivity(intent);
    }
}
