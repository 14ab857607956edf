/*
 * Chains the account calls of NetworkService through RestCallback handlers tied to a fragment.
 * token posts the credentials, passes the token to the callback and then requests users/me, with
 * that same callback object receiving the profile. registration posts the form and, once it
 * succeeds, signs in through token with the form's email and password. A failure at any step goes
 * to callback.onFailure and ends the chain.
 */
package cca.mychaplain.networking;

import androidx.fragment.app.Fragment;

import cca.mychaplain.models.RestError;
import cca.mychaplain.models.Token;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.callbacks.LoginCallback;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.viewModels.UserRegistrationViewModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in and registration: both end with the token handed to onSuccessAuth and then the
 * profile delivered to the same callback.
 */
public class LoginService {
    private final NetworkService networkService = ServiceGenerator.getNetworkAPI();

    public void token(Fragment fragment, String email, String password, final LoginCallback<Token, User> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        networkService.token(body).enqueue(new RestCallback<Token>(fragment) {
            @Override
            public void onSuccess(Token token) throws IOException {
                callback.onSuccessAuth(token);
                // The profile request starts only after onSuccessAuth returns, so a token saved
                // there is already sent as the Authorization header on users/me.
                networkService.profile().enqueue(callback);
            }

            @Override
            public void onFailure(RestError error) {
                callback.onFailure(error);
            }
        });
    }

    public void registration(final Fragment fragment, final UserRegistrationViewModel viewModel, final LoginCallback<Token, User> callback) {
        networkService.register(viewModel.dataAsMap()).enqueue(new RestCallback<Void>(fragment) {
            @Override
            public void onSuccess(Void data) {
                // Registration answers with no token, so the new account is signed in with the
                // credentials it was created with.
                token(fragment, viewModel.getEmail(), viewModel.getPassword(), callback);
            }

            @Override
            public void onFailure(RestError error) {
                callback.onFailure(error);
            }
        });
    }
}
