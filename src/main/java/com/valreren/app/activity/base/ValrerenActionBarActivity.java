package com.valreren.app.activity.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.squareup.otto.Subscribe;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the headless ApiTaskFragment whose results arrive in onTaskFinished,
 * Otto bus registration, the section the screen shows, and the up button.
 */
public abstract class ValrerenActionBarActivity extends AppCompatActivity implements ApiTaskFragmentListener {

    public static final String TAG_TASK_FRAGMENT = "task_fragment";
    public static final String TAG_FLURRY_FRAGMENT = "flurry_fragment";
    public static final String EXTRA_SECTION_ID = "section_id";
    public static final String EXTRA_FROM_SECTION = "from_section";

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected ManagerTask managerTask = valrerenContext.getManagerTask();
    protected ApiTaskFragment apiTaskFragment;
    protected FlurryFragment flurryFragment;
    /**
     * Registered on the bus while the screen is resumed: ends the session when the API reports
     * it expired.
     */
    protected Object valrerenListener = new ValrerenListener();
    /**
     * The section this screen shows; read from the "section_id" extra by getSection() unless set.
     */
    protected Section section;

    private final List<Object> registeredObjects = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        flurryFragment = (FlurryFragment) fm.findFragmentByTag(TAG_FLURRY_FRAGMENT);
        if (flurryFragment == null) {
            flurryFragment = new FlurryFragment();
            fm.beginTransaction().add(flurryFragment, TAG_FLURRY_FRAGMENT).commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
        }
    }

    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ValrerenApplication.activityResumed();
        register(valrerenListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValrerenApplication.activityPaused();
        unregister(valrerenListener);
    }

    @Override
    protected void onDestroy() {
        // objects a subclass left registered
        for (Object object : new ArrayList<Object>(registeredObjects)) {
            unregister(object);
        }
        super.onDestroy();
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    /**
     * Default dispatch: success to processTaskFinish, failure to processTaskFinishError.
     */
    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException exception) {
        if (exception == null) {
            processTaskFinish(taskId, data);
        } else {
            processTaskFinishError(taskId, data, exception);
        }
    }

    protected void processTaskFinish(Integer taskId, Object data) {
    }

    /**
     * Shows the error's message when it is meant for the user.
     */
    protected void processTaskFinishError(Integer taskId, Object data, ApiException exception) {
        if (exception.mustAlertUser()) {
            UITools.alertUser(this, exception.getMessage(), true, null, null);
        }
    }

    /**
     * Registers the object on the bus unless this screen already registered it.
     */
    public void register(Object object) {
        if (!registeredObjects.contains(object)) {
            ValrerenApplication.bus.register(object);
            registeredObjects.add(object);
        }
    }

    /**
     * Unregisters the object if this screen registered it.
     */
    public void unregister(Object object) {
        if (registeredObjects.remove(object)) {
            ValrerenApplication.bus.unregister(object);
        }
    }

    /**
     * True with a network connection; otherwise tells the user and returns false.
     */
    protected boolean existsConnectionOrAlertUser() {
        if (Tools.existConnection(this)) {
            return true;
        }
        UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
        return false;
    }

    /**
     * The section the user came from (extra "from_section", a section id), or null.
     */
    protected Section getSectionFrom() {
        return findSection(getIntent().getStringExtra(EXTRA_FROM_SECTION));
    }

    /**
     * The section this screen shows, or null.
     */
    public Section getSection() {
        if (section == null) {
            section = findSection(getIntent().getStringExtra(EXTRA_SECTION_ID));
        }
        return section;
    }

    private Section findSection(String sectionId) {
        if (sectionId == null) {
            return null;
        }
        for (Section item : valrerenContext.getSectionManager().getAllSections()) {
            if (sectionId.equals(item.id)) {
                return item;
            }
        }
        return null;
    }

    private class ValrerenListener {
        @Subscribe
        public void onNotAuthorize(NotAuthorizedException e) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }

        @Subscribe
        public void onSessionExpired(RetrieveAccessTokenException e) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }
    }
}
