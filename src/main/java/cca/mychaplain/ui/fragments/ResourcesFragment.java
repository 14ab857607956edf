/*
 * Shows resource content as five swipeable tabs (categories, featured, recent, most liked,
 * bookmarks) under a toolbar, with menu actions for search and an in-app reader. The category list
 * is fetched when the view is built and again on each resume. Every page gets the same list, and a
 * changed list is pushed into the existing pages through the adapter rather than by rebuilding
 * them. Tags of article pages are recorded as the pager instantiates them, so the bookmarks page
 * can be found and told to reload when it is shown. While started, the fragment listens on the
 * event bus for a media event that adds a custom toolbar button.
 */
package cca.mychaplain.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.models.ResourceCategory;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.ResourcesService;
import cca.mychaplain.networking.callbacks.ResourceCategoriesCallback;
import cca.mychaplain.ui.activities.ArticleActivity;
import cca.mychaplain.ui.activities.ResourcesSearchActivity;
import cca.mychaplain.ui.events.UpdateMediaIconEvent;
import cca.mychaplain.ui.helpers.Constants;
import cca.mychaplain.ui.helpers.FormattingHelper;
import cca.mychaplain.ui.views.toolbars.ToolbarView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ResourcesFragment extends BaseFragment {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.toolbarView)
    ToolbarView toolbarView;

    /**
     * Created anew in each onCreateView and reused by refreshCategories, so the view must have
     * been built before a refresh.
     */
    ResourcesService resourcesService;
    /**
     * Must equal the bookmarks case in SectionsPagerAdapter.getItem, or the bookmarks page would
     * never be told to reload.
     */
    private final int BOOKMARK_TAB_POSITION = 4;
    /**
     * Must equal the case that builds ResourceCategoriesFragment, because refreshCategories checks
     * the page at this position.
     */
    private final int CATEGORIES_TAB_POSITION = 0;
    /**
     * The list every page is built from and updated with; setViewPager sets it, and a failed
     * refresh empties it without touching the pages.
     */
    public List<ResourceCategory> resourceCategoriesList;

    /**
     * Null until the first category load finishes, so code that reaches the pager before then
     * finds no adapter and does nothing.
     */
    private SectionsPagerAdapter sectionsPagerAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarView.setup("Resources", null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resources, container, false);
        unbinder = ButterKnife.bind(this, view);

        resourcesService = new ResourcesService();

        if (viewPager == null) {
            viewPager = view.findViewById(R.id.view_pager);
        }

        // Results arrive asynchronously and only onSuccessCategoriesGet and onFailure act, so the
        // pager gets its adapter only after one of them runs.
        resourcesService.mobileCategories(this, new ResourceCategoriesCallback<List<ResourceCategory>, List<ResourceCategory>>(this) {
            @Override
            public void onSuccessCategoriesGet(List<ResourceCategory> data) {
                setViewPager(data);
            }

            @Override
            public void onFailure(RestError error) {
                // On failure the pager is still built, with an empty list, so the tabs appear and
                // the error message is shown as a toast.
                resourceCategoriesList = new ArrayList<>();
                setViewPager(resourceCategoriesList);
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<ResourceCategory> data) {
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_resources, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_resource_search:
                // Both menu actions start an activity and return true to mark the item handled;
                // other items go to the base implementation.
                startActivity(new Intent(getContext(), ResourcesSearchActivity.class));
                return true;
            case R.id.action_resource_bible:
                Intent resourceIntent = new Intent(getContext(), ArticleActivity.class);
                resourceIntent.putExtra("ExternalResourceLink", "https://www.bible.com/bible/59/jhn.1.kjv");

                startActivity(resourceIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The options menu is enabled only once the toolbar has become the activity's action bar, so
     * menu_resources has somewhere to be inflated.
     */
    public void setSupportActionBar() {
        if (toolbarView != null && toolbarView.getToolbar() != null) {
            getBaseActivity().setSupportActionBar(toolbarView.getToolbar());
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onResume() {
        // On the first resume the load started in onCreateView may still be running; both calls
        // return early while the pager has no adapter.
        initBookmarkFragmentUpdate((SectionsPagerAdapter) viewPager.getAdapter());
        refreshCategories();

        super.onResume();
    }

    /**
     * Stores the list before touching the adapter, because getItem and getItemPosition read the
     * field and not the argument.
     */
    private void setViewPager(List<ResourceCategory> resourceCategoriesList) {
        this.resourceCategoriesList = resourceCategoriesList;
        if (sectionsPagerAdapter != null && viewPager.getAdapter() != null) {
            // notifyDataSetChanged makes the pager call getItemPosition on every live page, which
            // hands each page the new list.
            sectionsPagerAdapter.notifyDataSetChanged();
        } else {
            // The adapter is built on the first load of each view (a recreated view has a new
            // ViewPager without one). Later loads go through notifyDataSetChanged, so tabs and
            // listeners are attached only once per view. The pages are this fragment's children.
            sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), getBaseActivity());

            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            viewPager.setAdapter(sectionsPagerAdapter);
            // A limit of five pages on each side covers all five tabs, so every page is created
            // once and kept, which also fills fragmentTags for positions 1 to 4.
            viewPager.setOffscreenPageLimit(5);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Each time the user lands on the bookmarks tab, its list is reloaded.
                    initBookmarkFragmentUpdate((SectionsPagerAdapter) viewPager.getAdapter());
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Reloads the bookmarks page only when it is the current page and instantiateItem has recorded
     * its tag; a null adapter or a page not yet instantiated is ignored.
     */
    public void initBookmarkFragmentUpdate(SectionsPagerAdapter sectionsPagerAdapter) {
        if (sectionsPagerAdapter != null) {
            ResourceArticlesFragment fragment = sectionsPagerAdapter.getFragment(viewPager.getCurrentItem());

            if (viewPager.getCurrentItem() == BOOKMARK_TAB_POSITION && fragment != null) {
                fragment.updateBookmarksList();
            }
        }
    }

    /**
     * Fetches the categories again and rebuilds the page data only if the set of category ids
     * changed; it does nothing before the pager has an adapter.
     */
    public void refreshCategories() {
        if (viewPager == null) {
            return;
        }

        SectionsPagerAdapter sectionsPagerAdapter = (SectionsPagerAdapter) viewPager.getAdapter();

        if (sectionsPagerAdapter == null) {
            return;
        }

        // The page returned by getItem here is used only for the type check and is never added to
        // the pager.
        Fragment fragment = sectionsPagerAdapter.getItem(CATEGORIES_TAB_POSITION);

        if (fragment == null || !(fragment instanceof ResourceCategoriesFragment)) {
            return;
        }

        resourcesService.mobileCategories(this, new ResourceCategoriesCallback<List<ResourceCategory>, List<ResourceCategory>>(this) {
            @Override
            public void onSuccessCategoriesGet(List<ResourceCategory> data) {
                // For example, holding ids 1,2,3 and fetching 1,2,4 makes the helper report a
                // difference, so setViewPager pushes the new list to the pages; an equal set
                // leaves the pages and the field as they were.
                int[] currentCategoryIds = FormattingHelper.getResourceCategoryIds(resourceCategoriesList);
                int[] fetchedCategoryIds = FormattingHelper.getResourceCategoryIds(data);

                if (!FormattingHelper.checkIfArraysContainsSameElements(currentCategoryIds, fetchedCategoryIds)) {
                    setViewPager(data);
                }
            }

            @Override
            public void onFailure(RestError error) {
                // Only the field is cleared; the pages keep their current data until a later load
                // finds a changed list.
                resourceCategoriesList = Collections.emptyList();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<ResourceCategory> data) {
            }
        });
    }

    @Subscribe
    public void handleNothingIsReady(UpdateMediaIconEvent event) {
        // Events where isMedia is false are ignored; a media event takes over the action bar and
        // puts an icon in the navigation slot.
        if (event.isMedia()) {
            setHasOptionsMenu(true);
            getBaseActivity().setSupportActionBar(toolbarView.getToolbar());
            toolbarView.setCustomNavigation(R.mipmap.right_now_rounded, () -> {
                // Tries to launch the installed app first and falls back to its store page when it
                // cannot be launched.
                if (!openApp("com.rightnowmedia.atworkandroid")) {
                    openPlayStore("com.rightnowmedia.atworkandroid");
                }

                return null;
            });

        }
    }

    private boolean openApp(String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, which gives the false result here.
        Intent intent = getBaseActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        } else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            getBaseActivity().startActivity(intent);

            return true;
        }
    }

    private void openPlayStore(String app_package_name) {
        try {
            // The market scheme opens the store app; if no activity handles it,
            // ActivityNotFoundException sends the user to the store web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so media events arrive only while the
        // fragment is started, and each register is matched by one unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Maps positions 0 to 4 to the category page and four article pages, all built from
     * resourceCategoriesList at the moment the pager asks for them.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        /**
         * Maps position to fragment tag, filled only for ResourceArticlesFragment pages, so
         * position 0 never has an entry.
         */
        private Map<Integer, String> fragmentTags;
        private Context context;

        public SectionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.fragmentManager = fm;
            this.context = context;
            this.fragmentTags = new HashMap<>();
        }

        /**
         * The pager calls this only when the manager holds no fragment for the position; later
         * data reaches the pages through getItemPosition.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ResourceCategoriesFragment.newInstance(resourceCategoriesList);
                case 1:
                    return ResourceArticlesFragment.newInstance(resourceCategoriesList, Constants.ResourcesTabTypesEnum.Featured, getBaseActivity().getResources().getString(R.string.resources_featured), 0);
                case 2:
                    return ResourceArticlesFragment.newInstance(resourceCategoriesList, Constants.ResourcesTabTypesEnum.Recent, getResources().getString(R.string.resources_recent), 0);
                case 3:
                    return ResourceArticlesFragment.newInstance(resourceCategoriesList, Constants.ResourcesTabTypesEnum.MostLiked, getResources().getString(R.string.resources_most_liked), 0);
                case 4:
                    return ResourceArticlesFragment.newInstance(resourceCategoriesList, Constants.ResourcesTabTypesEnum.Bookmark, "", 0);
                default:
                    return ResourceCategoriesFragment.newInstance(resourceCategoriesList);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base method reuses a fragment the manager already holds for this position, so
            // the recorded tag belongs to the live page, including pages restored after
            // recreation.
            Object item = super.instantiateItem(container, position);

            if (item instanceof ResourceArticlesFragment) {
                ResourceArticlesFragment fragment = (ResourceArticlesFragment) item;

                fragmentTags.put(position, fragment.getTag());
            }

            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getBaseActivity().getResources().getString(R.string.resources_categories);
                case 1:
                    return getBaseActivity().getResources().getString(R.string.resources_featured);
                case 2:
                    return getBaseActivity().getResources().getString(R.string.resources_recent);
                case 3:
                    return getBaseActivity().getResources().getString(R.string.resources_most_liked);
                case 4:
                    return getBaseActivity().getResources().getString(R.string.resources_bookmark);
            }

            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }

        /**
         * Hands the current list to each live page, then returns the base result, which keeps
         * every page in place instead of destroying and rebuilding it.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof ResourceCategoriesFragment) {
                ((ResourceCategoriesFragment) object).update(resourceCategoriesList);
            } else if (object instanceof ResourceArticlesFragment) {
                ((ResourceArticlesFragment) object).update(resourceCategoriesList);
            }

            return super.getItemPosition(object);
        }

        /**
         * Returns null for position 0, for pages not instantiated yet, and when the manager no
         * longer holds a fragment with the recorded tag.
         */
        public ResourceArticlesFragment getFragment(int position) {
            String tag = fragmentTags.get(position);
            if (tag == null) {
                return null;
            }

            return (ResourceArticlesFragment) fragmentManager.findFragmentByTag(tag);
        }

    }
}
