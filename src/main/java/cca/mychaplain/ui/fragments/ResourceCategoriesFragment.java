/*
 * Shows the resources home screen: a horizontal strip of featured articles above a vertical
 * category list, plus a tappable link to an external page. The category list is a static field
 * shared by all instances and set by newInstance or update. setUpView fetches featured articles
 * for it and fills both lists only when that request succeeds. Taps reach the host activity
 * through the two listener interfaces it must implement.
 */
package cca.mychaplain.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cca.mychaplain.R;
import cca.mychaplain.models.ResourceArticle;
import cca.mychaplain.models.ResourceCategory;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.WordPressResourceService;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.activities.ArticleActivity;
import cca.mychaplain.ui.adapters.FeaturesVerticalRecyclerViewAdapter;
import cca.mychaplain.ui.adapters.ResourceCategoriesRecyclerViewAdapter;
import cca.mychaplain.ui.helpers.Constants;
import cca.mychaplain.ui.helpers.FormattingHelper;

import java.util.List;

public class ResourceCategoriesFragment extends BaseFragment {


    /**
     * Null until newInstance or update supplies it; while null, setUpView does nothing.
     */
    private static List<ResourceCategory> resourceCategoriesList;
    WordPressResourceService wordPressResourceService;
    @BindView(R.id.categories_list)
    RecyclerView categoriesRecyclerView;
    @BindView(R.id.features_list)
    RecyclerView featuresRecyclerView;
    private OnListFragmentInteractionListener categoryListListener;
    private OnFeaturedListFragmentInteractionListener featuredCategoryListListener;
    private View view;

    public ResourceCategoriesFragment() {
        wordPressResourceService = ServiceGenerator.getWordPressResourceServiceAPI();
    }

    public static ResourceCategoriesFragment newInstance(List<ResourceCategory> resourceCategoriesList) {
        final ResourceCategoriesFragment fragment = new ResourceCategoriesFragment();
        // Stored statically, not in arguments, so it replaces the list seen by every existing
        // instance too.
        ResourceCategoriesFragment.resourceCategoriesList = resourceCategoriesList;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_resource_categories_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        setUpView();
        return view;
    }

    public void update(List<ResourceCategory> resourceCategoriesList) {
        ResourceCategoriesFragment.resourceCategoriesList = resourceCategoriesList;
        setUpView();
    }

    /**
     * Requests the first 15 articles of the features category from the shared list. Both adapters
     * are built only on success, so a failure shows a toast and leaves the categories empty too.
     * Runs from onCreateView and on every update.
     */
    public void setUpView() {
        if (resourceCategoriesList != null) {
            wordPressResourceService.getCategory(0, 15, FormattingHelper.getResourceFeaturesCategory(resourceCategoriesList).getId()).enqueue(new RestCallback<List<ResourceArticle>>(this) {
                @Override
                public void onSuccess(List<ResourceArticle> articles) {
                    // Uses the view inflated in onCreateView, so this callback relies on that
                    // having run.
                    final Context context = view.getContext();

                    featuresRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    featuresRecyclerView.setAdapter(new FeaturesVerticalRecyclerViewAdapter(articles, featuredCategoryListListener));

                    // Categories scroll with the enclosing view, not on their own
                    categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(context) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    categoriesRecyclerView.setAdapter(new ResourceCategoriesRecyclerViewAdapter(resourceCategoriesList, categoryListListener
                            , getBaseActivity()));
                }

                @Override
                public void onFailure(RestError error) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Both interfaces are required; the first missing one throws, so a host lacking both
        // reports only the first.
        if (context instanceof OnListFragmentInteractionListener) {
            categoryListListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }

        if (context instanceof OnFeaturedListFragmentInteractionListener) {
            featuredCategoryListListener = (OnFeaturedListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFeaturedListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        categoryListListener = null;
        featuredCategoryListListener = null;
    }

    @OnClick(R.id.textview_categories_forgive_me_now_wrapper)
    void openForgiveMeNow() {
        // Opens ArticleActivity with the constant URL under the ExternalResourceLink extra instead
        // of a loaded article.
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        intent.putExtra("ExternalResourceLink", Constants.FORGIVE_ME_NOW_URL);
        startActivity(intent);
    }


    /**
     * Implemented by the host to receive a tapped category.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ResourceCategory category);
    }

    /**
     * Implemented by the host to receive a tapped featured article.
     */
    public interface OnFeaturedListFragmentInteractionListener {
        void onFeaturedListFragmentInteraction(ResourceArticle article);
    }

}
