package cca.mychaplain.ui.fragments;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Unbinder;
import cca.mychaplain.ui.activities.BaseActivity;

public class BaseFragment extends Fragment {

    /** Set by subclasses from ButterKnife.bind; released in onDestroyView. */
    protected Unbinder unbinder;

    /** The host activity, or null while detached. */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** Replaces the container's fragment; with addToBackStack, Back returns to this one. */
    public void openFragment(@IdRes int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void hideKeyboard() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.hideKeyboard();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
