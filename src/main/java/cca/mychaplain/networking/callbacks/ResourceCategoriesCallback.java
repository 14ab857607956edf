/*
 * Empties RestCallback's onSuccess and onFailure, so plain responses and errors pass silently, and
 * leaves subclasses to implement onSuccessCategoriesGet for a result of type T, which may throw
 * IOException.
 */
package cca.mychaplain.networking.callbacks;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cca.mychaplain.models.RestError;

import java.io.IOException;

public abstract class ResourceCategoriesCallback<T, U> extends RestCallback<U> {

    public ResourceCategoriesCallback(Fragment context) {
        super(context);
    }

    public ResourceCategoriesCallback(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(U obj) {}

    @Override
    public void onFailure(RestError error) {}

    public abstract void onSuccessCategoriesGet(T categories) throws IOException ;
}
