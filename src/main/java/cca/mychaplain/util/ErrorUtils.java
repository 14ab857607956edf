package cca.mychaplain.util;

import cca.mychaplain.App;
import cca.mychaplain.R;
import cca.mychaplain.models.RestError;

import com.google.gson.Gson;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class ErrorUtils {

    /**
     * The server's error from a failed response's body ("message" or "error_description",
     * "user_not_valid"). Never null: a body that is empty or not such JSON gives the generic
     * service error.
     */
    public static RestError parseError(Response<?> response) {
        RestError error = null;
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                error = new Gson().fromJson(body.string(), RestError.class);
            } catch (Exception e) {
                error = null;
            }
        }
        if (error == null) {
            error = new RestError(null);
        }
        if (error.getMessage() == null || error.getMessage().isEmpty()) {
            error.setMessage(App.Companion.getContext().getString(R.string.error_service));
        }
        return error;
    }
}
