/*
 * Shows one tab of resource articles as a paged, pull-to-refresh list fetched from the WordPress
 * resource service, choosing the request from the tab type stored in the arguments.
 * getResourceArticles picks the request, and every response goes through executeAdapterAction. On
 * the first page, marked by offset and limit both 0, that replaces the list and rebuilds the
 * adapter in setupAdapter; on later pages it appends through addItemsToAdapter.
 * setRecycleOrEmptyView swaps between the list and an empty view worded by connectivity and tab.
 * The category list is a static field shared by all instances and replaced by newInstance, update
 * and updateSearchQuery.
 */
package cca.mychaplain.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.ResourceArticle;
import cca.mychaplain.models.ResourceCategory;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.WordPressResourceService;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.activities.ResourcesSearchActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.adapters.ResourceArticlesRecyclerViewAdapter;
import cca.mychaplain.ui.helpers.Constants;
import cca.mychaplain.ui.helpers.FormattingHelper;
import cca.mychaplain.ui.listeners.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ResourceArticlesFragment extends BaseFragment {


    private static final String TAB_ARG = "tabTypesEnum";
    private static final String CATEGORY_NAME_ARG = "mCategoryName";
    private static final String CATEGORY_ID = "mCategoryId";
    /**
     * Shared by every instance; Featured, Recent, MostLiked and Search derive category IDs from
     * it, so a later newInstance or update changes what existing instances fetch next.
     */
    private static List<ResourceCategory> resourceCategoriesList = new ArrayList<>();
    WordPressResourceService wordPressResourceService;
    Constants.ResourcesTabTypesEnum resourceEnum;
    @BindView(R.id.article_list)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.empty_view_text)
    TextView emptyViewText;
    @BindView(R.id.empty_view_title)
    TextView emptyViewTitle;
    private OnListFragmentInteractionListener mListener;
    private ResourceArticlesRecyclerViewAdapter adapter;
    private View view;
    /**
     * Current list contents, replaced on a first-page load and grown on later pages; failure
     * handlers read it to decide whether the empty view shows.
     */
    private List<ResourceArticle> articles = new ArrayList<>();
    /**
     * Search keyword; null makes search() return an empty page without a request.
     */
    private String query;

    private UserRepository userRepository;

    public ResourceArticlesFragment() {
        wordPressResourceService = ServiceGenerator.getWordPressResourceServiceAPI();
    }

    public static ResourceArticlesFragment newInstance(List<ResourceCategory> resourceCategoriesList,
                                                       Constants.ResourcesTabTypesEnum tabType, String categoryName, int categoryId) {
        final ResourceArticlesFragment fragment = new ResourceArticlesFragment();
        final Bundle args = new Bundle();
        // The tab is stored as its ordinal and turned back into the enum in onCreate, so the
        // mapping relies on the enum's declaration order.
        args.putInt(TAB_ARG, tabType.ordinal());
        args.putInt(CATEGORY_ID, categoryId);
        args.putString(CATEGORY_NAME_ARG, categoryName);
        fragment.setArguments(args);
        // Keep the previously shared categories when none are passed
        if (resourceCategoriesList != null && !resourceCategoriesList.isEmpty()) {
            ResourceArticlesFragment.resourceCategoriesList = resourceCategoriesList;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inverse of the ordinal stored by newInstance; arguments must have been set, as
        // newInstance does.
        resourceEnum = Constants.ResourcesTabTypesEnum.values()[getArguments().getInt(TAB_ARG)];
        userRepository = new UserRepository();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the repository opened in onCreate; the null check covers onCreate not having
        // assigned it.
        if (userRepository != null) userRepository.close();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_resource_articles_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Every new view starts with a first-page load; (0, 0) is what executeAdapterAction reads
        // as replace the list.
        getResourceArticles(0, 0);
        return view;
    }

    /**
     * Runs after each first-page load: builds a fresh adapter over the formatted list and wires
     * infinite scroll and pull-to-refresh. Nothing happens while recyclerView is unbound.
     */
    void setupAdapter() {

        final Context context = view.getContext();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ResourceArticlesRecyclerViewAdapter(
                    FormattingHelper.setMainArlicleLayoutElements(articles), mListener, getArguments().getString(CATEGORY_NAME_ARG));
            // When the first article is shown as the main title, the list drops its padding so
            // that item sits flush with the edges.
            if (!articles.isEmpty() && articles.get(0).getShowAsMainTitle()) {
                recyclerView.setPadding(0, 0, 0, 0);
            }
            recyclerView.setAdapter(adapter);

            // Appends only when the listener passes offset and limit not both 0; requests always
            // ask for Constants.ARTICLES_PER_REQUEST items whatever limit is.
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(final int offset, final int limit) {
                    getResourceArticles(offset, limit);
                }
            });


            // Reloads the first page; a successful response turns the spinner off in
            // executeAdapterAction.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ResourceArticlesFragment.this.swipeRefreshLayout.setRefreshing(true);
                    getResourceArticles(0, 0);
                }
            });
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        }
    }

    /**
     * Appends a later page and notifies only the new range: with 10 items shown and 10 returned,
     * oldSize is 10 and notifyItemRangeInserted(10, 10) is sent. Needs setupAdapter to have run so
     * adapter is set.
     */
    public void addItemsToAdapter(final List<ResourceArticle> articlesList) {
        final int oldSize = adapter.getItemCount();
        articles.addAll(FormattingHelper.setMainArlicleLayoutElements(articlesList));
        adapter.notifyItemRangeInserted(oldSize, articles.size() - oldSize);
    }

    /**
     * Reloads only when saved bookmark IDs differ from loaded article IDs. Sorting both makes
     * order irrelevant: saved {7, 3} against loaded {3} gives [3, 7] vs [3], so it reloads; saved
     * {3, 7} against loaded {7, 3} match and nothing is fetched.
     */
    public void updateBookmarksList() {
        setRecycleOrEmptyView(articles);
        int[] userBookmarksIdsArray = this.userRepository.getUserBookmarksIds();
        int[] articlesIdsArray = FormattingHelper.getArticlesIdsArray(articles);

        Arrays.sort(userBookmarksIdsArray);
        Arrays.sort(articlesIdsArray);

        if (!Arrays.equals(userBookmarksIdsArray, articlesIdsArray)) {
            getResourceArticles(0, 0);
        }
    }

    /**
     * Replaces the category list for all instances and reloads this instance's first page.
     */
    public void update(List<ResourceCategory> resourceCategoriesList) {
        ResourceArticlesFragment.resourceCategoriesList = resourceCategoriesList;
        getResourceArticles(0, 0);
    }

    /**
     * Empties the list in place and shows the empty state via the first-page path, with no
     * request.
     */
    public void clearSearch() {
        query = "";
        articles.clear();
        executeAdapterAction(0, 0, articles);
    }

    /**
     * Stored before update runs because the Search branch reads query at that point.
     */
    public void updateSearchQuery(List<ResourceCategory> resourceCategoriesList, String query) {
        this.query = query;
        this.update(resourceCategoriesList);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Any host not implementing the listener makes attaching throw; the listener goes to each
        // adapter built afterwards.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Toggles the progress bar of either host activity type and does nothing for other hosts;
     * every request callback ends by hiding it.
     */
    private void showProgress(boolean show) {
        if (getBaseActivity() instanceof ResourcesSearchActivity) {
            ((ResourcesSearchActivity) getBaseActivity()).progressBar.showProgressBar(show);

        }
        if (getBaseActivity() instanceof TabActivity) {
            ((TabActivity) getBaseActivity()).progressBar.showProgressBar(show);
        }
    }

    /**
     * Featured and CategoryItem both hit the category endpoint: Featured with the features
     * category found in the shared list, CategoryItem with the ID from the arguments. Unlisted
     * types fall back to recent articles.
     */
    void getResourceArticles(int offset, int limit) {
        switch (resourceEnum) {
            case Recent: {
                getRecentArticles(offset, limit);
                break;
            }
            case Featured: {
                getCategoryItemArticles(offset, limit,
                        FormattingHelper.getResourceFeaturesCategory(resourceCategoriesList).getId());
                break;
            }
            case MostLiked: {
                getMostLikedArticles(offset, limit);
                break;
            }
            case Bookmark: {
                getBookMarks(offset, limit);
                break;
            }
            case CategoryItem: {
                getCategoryItemArticles(offset, limit, Objects.requireNonNull(getArguments()).getInt(CATEGORY_ID));
                break;
            }
            case Search: {
                search(offset, limit, query);
                break;
            }
            default: {
                getRecentArticles(offset, limit);
                break;
            }
        }

    }

    void getRecentArticles(final int offset, final int limit) {
        // limit only reaches executeAdapterAction to tell first from later pages; Recent excludes
        // the features category.
        wordPressResourceService.recent(offset, Constants.ARTICLES_PER_REQUEST, FormattingHelper.getResourceCategoryIdsWithoutFeatures(resourceCategoriesList)).enqueue(new RestCallback<List<ResourceArticle>>(this) {
            @Override
            public void onSuccess(List<ResourceArticle> articles) {
                executeAdapterAction(offset, limit, articles);
                showProgress(false);
            }

            @Override
            public void onFailure(RestError error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                // Here articles is the fragment's current list, not a response, so loaded items
                // stay visible and the empty view shows only if nothing was loaded.
                setRecycleOrEmptyView(articles);
                showProgress(false);
            }
        });
    }

    void search(final int offset, final int limit, String keyword) {
        // Only null skips the request; any other keyword, even blank, is sent.
        if (keyword == null) {
            executeAdapterAction(offset, limit, new ArrayList<>());
        } else {
            // Unlike Recent and MostLiked, search includes the features category.
            wordPressResourceService.search(offset, Constants.ARTICLES_PER_REQUEST, FormattingHelper.getResourceCategoryIds(resourceCategoriesList), keyword).enqueue(new RestCallback<List<ResourceArticle>>
                    (this) {
                @Override
                public void onSuccess(List<ResourceArticle> articles) {
                    executeAdapterAction(offset, limit, articles);
                    showProgress(false);

                }

                @Override
                public void onFailure(RestError error) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    setRecycleOrEmptyView(articles);
                    showProgress(false);

                }
            });
        }
    }

    void getMostLikedArticles(final int offset, final int limit) {
        wordPressResourceService.mostLiked(offset, Constants.ARTICLES_PER_REQUEST, FormattingHelper.getResourceCategoryIdsWithoutFeatures(resourceCategoriesList)).enqueue(new RestCallback<List<ResourceArticle>>(this) {
            @Override
            public void onSuccess(List<ResourceArticle> articles) {
                executeAdapterAction(offset, limit, articles);
                showProgress(false);

            }

            @Override
            public void onFailure(RestError error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                setRecycleOrEmptyView(articles);
                showProgress(false);

            }
        });
    }

    void getBookMarks(final int offset, final int limit) {
        // With no saved IDs no request is made and the list is replaced by an empty one whatever
        // the paging values, showing the saved-articles empty text.
        int[] articleIds = this.userRepository.getUserBookmarksIds();
        if (articleIds.length == 0) {
            executeAdapterAction(0, 0, new ArrayList<>());
        } else {
            wordPressResourceService.bookmarks(offset, Constants.ARTICLES_PER_REQUEST, articleIds).enqueue(new RestCallback<List<ResourceArticle>>(this) {
                @Override
                public void onSuccess(List<ResourceArticle> articles) {
                    executeAdapterAction(offset, limit, articles);
                    showProgress(false);

                }

                @Override
                public void onFailure(RestError error) {
                    Toast.makeText(getBaseActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    setRecycleOrEmptyView(articles);
                    showProgress(false);

                }
            });
        }
    }

    void getCategoryItemArticles(final int offset, final int limit, int categoryId) {
        wordPressResourceService.getCategory(offset, Constants.ARTICLES_PER_REQUEST, categoryId).enqueue(new RestCallback<List<ResourceArticle>>(this) {
            @Override
            public void onSuccess(List<ResourceArticle> articles) {
                executeAdapterAction(offset, limit, articles);
                showProgress(false);

            }

            @Override
            public void onFailure(RestError error) {
                Toast.makeText(getBaseActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                setRecycleOrEmptyView(articles);
                showProgress(false);

            }
        });
    }

    /**
     * Only offset and limit both 0 count as a first page: that swaps in the new list, rebuilds the
     * adapter and stops the spinner; any other pair, e.g. (20, 10), appends.
     */
    void executeAdapterAction(int offset, int limit, List<ResourceArticle> articles) {
        // First page replaces the list, later pages are appended
        if (offset == 0 && limit == 0) {
            setRecycleOrEmptyView(articles);
            this.articles = articles;
            setupAdapter();
            if (this.swipeRefreshLayout != null) {
                this.swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            addItemsToAdapter(articles);
        }
    }

    void setRecycleOrEmptyView(final List<ResourceArticle> articles) {
        // Unbound views make this a no-op, so callbacks arriving after the view is gone change
        // nothing.
        if (recyclerView != null && emptyView != null) {
            if (articles.isEmpty()) {
                // Wording priority: no network first, then the Bookmark tab, then Search, else a
                // generic not-found message.
                if(!getBaseActivity().isNetworkConnected()) {
                    emptyViewText.setText(getResources().getString(R.string.resources_no_internet_articles_text));
                    emptyViewTitle.setText(getResources().getString(R.string.resources_no_internet_articles_title));
                }
                else if (resourceEnum == Constants.ResourcesTabTypesEnum.Bookmark) {
                    emptyViewText.setText(getResources().getString(R.string.resources_no_saved_articles_text));
                    emptyViewTitle.setText(getResources().getString(R.string.resources_no_saved_articles_title));
                } else if (resourceEnum == Constants.ResourcesTabTypesEnum.Search) {
                    // A keyword with visible characters gets the no-results title; null or
                    // whitespace-only gets the prompt to search.
                    if (query != null && query.trim().length() != 0) {
                        emptyViewTitle.setText(getResources().getString(R.string.resources_empty_articles_search_title));
                    } else {
                        emptyViewTitle.setText(getResources().getString(R.string.resources_search_articles));
                    }

                    emptyViewText.setText(getResources().getString(R.string.resources_empty_articles_search_text));
                } else {
                    emptyViewText.setText(getResources().getString(R.string.resources_no_found_articles_text));
                    emptyViewTitle.setText(getResources().getString(R.string.resources_no_found_articles_title));
                }
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ResourceArticle item);
    }
}
