/*
 * Shows the articles of one resource category. The category comes as a serializable intent extra
 * and supplies the toolbar title. Its name and id are passed to a ResourceArticlesFragment placed
 * in the category container. The fragment is created only after the category request ends: success
 * passes the fetched list, and failure passes an empty list and shows a toast, so the container is
 * filled on both paths. Tapping an article opens ArticleActivity with that article.
 */
package cca.mychaplain.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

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
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import java.util.ArrayList;
import java.util.List;

public class ResourceCategoryItemActivity extends BaseActivity implements ResourceArticlesFragment.OnListFragmentInteractionListener {
    @BindView(R.id.progressBar) RelativeViewWithLoader progressBar;
    @BindView(R.id.toolbar_view) TransparentToolbarView toolbarView;
    private ResourcesService resourcesService;
    private ResourceCategory resourceCategory;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_category_item);
        ButterKnife.bind(this);

        // The loader appears only when a network is available; both callback paths below hide it.
        if (isNetworkConnected())
            progressBar.showProgressBar(true);

        resourcesService = new ResourcesService();
        // The extra must be present, because its name is read on the next line.
        resourceCategory = (ResourceCategory)getIntent().getSerializableExtra("ResourceCategory");
        setup(toolbarView, resourceCategory.getName(), R.color.colorPrimary, R.drawable.ic_back);
        resourcesService.mobileCategories(this, new ResourceCategoriesCallback<List<ResourceCategory>, List<ResourceCategory>>(this) {
            // Left empty; the category list arrives through onSuccessCategoriesGet.
            @Override public void onSuccess(List<ResourceCategory> response) {
            }

            @Override public void onSuccessCategoriesGet(List<ResourceCategory> response) {
                progressBar.showProgressBar(false);
                initFragment(response);
            }

            @Override public void onFailure(RestError restError) {
                progressBar.showProgressBar(false);
                initFragment(new ArrayList<ResourceCategory>());
                Toast.makeText(ResourceCategoryItemActivity.this, restError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initFragment(List<ResourceCategory> categories) {
        // Skips the transaction when the activity is already finishing, since the response may
        // arrive after the user has left.
        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replaces the fragment there, also one restored after the activity was recreated.
            transaction.replace(R.id.category_fragment, ResourceArticlesFragment.newInstance(categories, Constants.ResourcesTabTypesEnum.CategoryItem, resourceCategory.getName(), resourceCategory.getId()));
            // Allows the commit even after the state was saved, e.g. when the response arrives
            // after onSaveInstanceState; the change may then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Opens the tapped article in ArticleActivity, passing it as the "ResourceArticle" extra.
     */
    @Override public void onListFragmentInteraction(ResourceArticle articleModel) {
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra("ResourceArticle", articleModel);
        startActivity(intent);
    }
}
