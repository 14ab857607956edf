/*
 * Base Retrofit callback that turns each call result into one of two abstract hooks, onSuccess
 * with the body or onFailure with a RestError. A subclass chooses its owner through one of the two
 * constructors, and the owner is held through a WeakReference so a pending call does not keep it
 * alive. Responses are delivered only while that owner is still reachable, but transport failures
 * are delivered whether or not it is. Error responses are parsed by ErrorUtils and may log the
 * user out before onFailure runs.
 */
package cca.mychaplain.networking.callbacks

import android.content.Context
import androidx.fragment.app.Fragment
import cca.mychaplain.App
import cca.mychaplain.R
import cca.mychaplain.models.RestError
import cca.mychaplain.util.ErrorUtils
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class RestCallback<T>: Callback<T>{
    @Throws(IOException::class)
    abstract fun onSuccess(data: T?)
    abstract fun onFailure(error: RestError?)
    private var contextReference: WeakReference<Context>? = null
    private var fragmentReference: WeakReference<Fragment>? = null
    /**
     * Chooses which reference onResponse checks; it is set only by the constructor.
     */
    private var hasContext: Boolean = false

    constructor(context: Context) {
        hasContext = true
        contextReference = WeakReference(context)
    }

    constructor(fragment: Fragment){
        hasContext = false
        fragmentReference = WeakReference(fragment)
    }

    override fun onResponse(call: Call<T>, response: Response<T?>) {
        if (hasContext){
            if (contextReference?.get()!=null){
                handleResponse(response)
            }
        }else{
            // A fragment that is still referenced but detached, with isAdded false, also drops the
            // response, so the hooks do not run for a removed fragment.
            if (fragmentReference?.get() != null && fragmentReference!!.get()!!.isAdded) { // Is the fragment still active?
                handleResponse(response)
            }
        }
    }

    private fun handleResponse(response: Response<T?>){
        if (response.isSuccessful){
            try {
                onSuccess(response.body())
            } catch (e:IOException){
                e.printStackTrace()
            }
        }else{
            val error = ErrorUtils.parseError(response)

            // App.logout runs before onFailure, so the subclass receives the error after logout
            // has already happened.
            if (error.userNotValid) {
                App.logout()
            }
            onFailure(error)
        }
    }

    /**
     * Unlike onResponse, this path does not check whether the owner is still alive.
     */
    override fun onFailure(call: Call<T>?, exception: Throwable?) {
        // The generic service message is kept when exception is null, because the let in the else
        // branch then does not run.
        var error: RestError = RestError(App.context?.getString(R.string.error_service))
        exception?.printStackTrace()
        when (exception) {
            is SocketTimeoutException -> error = RestError(App.context?.getString(R.string.error_failed_to_connect))
            is ConnectException, is UnknownHostException -> error = RestError(App.context?.getString(R.string.error_connection))
            else -> exception?.let{error = RestError(it.localizedMessage)}
        }
        onFailure(error)
    }
}
