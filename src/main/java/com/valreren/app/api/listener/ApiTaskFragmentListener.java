package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * Implemented by the activities that host an ApiTaskFragment; results arrive on the main thread.
 */
public interface ApiTaskFragmentListener {

	ApiTaskFragment getApiTaskFragment();

	void onTaskFinished(Integer taskId, Object data, ApiException e);
}
