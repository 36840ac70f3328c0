package com.valreren.app.fragment.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's list and detail fragments.
 */
public abstract class ValrerenBaseFragment extends Fragment {

    /**
     * Argument key of the category a list is limited to (copied by the host from
     * HomeActivity.EXTRA_CATEGORY_ID).
     */
    public static final String ARG_CATEGORY_ID = "com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID";

    /**
     * True only until the first pause of a newly created fragment (not one restored from saved
     * state), so subclasses can log a page view once in onResume.
     */
    protected boolean firstTimeFragmentCreated;

    public ValrerenBaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstTimeFragmentCreated = savedInstanceState == null;
    }

    @Override
    public void onPause() {
        super.onPause();
        firstTimeFragmentCreated = false;
    }
}
