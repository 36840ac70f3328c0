package com.valreren.app.activity.base;

import androidx.fragment.app.Fragment;

import com.valreren.app.utils.FlurryTools;

import java.util.HashMap;

/**
 * Headless fragment through which an activity logs its page views.
 */
public class FlurryFragment extends Fragment {

    public FlurryFragment() {
        super();
    }

    public void pageLogEvent(String name, HashMap<String, String> params) {
        FlurryTools.pageLogEvent(name, params);
    }
}
