/*
 * Fetches the resources site's category list for a ResourceCategoriesCallback. The two
 * mobileCategories overloads differ only in the owner handed to RestCallback, a Fragment or a
 * Context. Both wrap the caller's callback in a CategoriesCallback, which forwards failures to
 * onFailure.
 */
package cca.mychaplain.networking;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cca.mychaplain.models.ResourceCategory;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.callbacks.ResourceCategoriesCallback;
import cca.mychaplain.networking.callbacks.RestCallback;

import java.io.IOException;
import java.util.List;

/**
 * Loads the resource categories (the featured one included) into onSuccessCategoriesGet. The
 * owner's lifetime gates the reply as in RestCallback.
 */
public class ResourcesService {
    /**
     * Comes from ServiceGenerator's cached instance, so every ResourcesService shares one Retrofit
     * service.
     */
    private final WordPressResourceService service = ServiceGenerator.getWordPressResourceServiceAPI();

    public void mobileCategories(Fragment owner, ResourceCategoriesCallback<List<ResourceCategory>, List<ResourceCategory>> callback) {
        // A single request with per_page=100; no further pages are asked for.
        service.categories().enqueue(new CategoriesCallback(owner, callback));
    }

    public void mobileCategories(Context owner, ResourceCategoriesCallback<List<ResourceCategory>, List<ResourceCategory>> callback) {
        service.categories().enqueue(new CategoriesCallback(owner, callback));
    }

    /**
     * Static, so it keeps no reference to the enclosing ResourcesService, only the owner passed to
     * super and the caller's callback.
     */
    private static class CategoriesCallback extends RestCallback<List<ResourceCategory>> {
        private final ResourceCategoriesCallback<List<ResourceCategory>, List<ResourceCategory>> callback;

        CategoriesCallback(Fragment owner, ResourceCategoriesCallback<List<ResourceCategory>, List<ResourceCategory>> callback) {
            super(owner);
            this.callback = callback;
        }

        CategoriesCallback(Context owner, ResourceCategoriesCallback<List<ResourceCategory>, List<ResourceCategory>> callback) {
            super(owner);
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<ResourceCategory> data) throws IOException {
            callback.onSuccessCategoriesGet(data);
        }

        @Override
        public void onFailure(RestError error) {
            callback.onFailure(error);
        }
    }
}
