/*
 * Narrows RestCallback so subclasses implement only onSuccessAuth, which takes a value of the
 * first type parameter T and may throw IOException; the inherited success and failure hooks do
 * nothing.
 */
package cca.mychaplain.networking.callbacks;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cca.mychaplain.models.RestError;

import java.io.IOException;

public abstract class LoginCallback<T, U> extends RestCallback<U> {
    public LoginCallback(Fragment context) {
        super(context);
    }

    public LoginCallback(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(U obj) {}

    @Override
    public void onFailure(RestError error) {}

    public abstract void onSuccessAuth(T auth) throws IOException ;
}
