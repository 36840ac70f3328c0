package com.valreren.app.activity.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.valreren.app.model.Section;

/**
 * A screen with the navigation drawer: onCreate shows getContentViewLayout() inside the drawer.
 * The drawer is on unless the intent says otherwise (boolean extra ACTIVE_DRAWER); while it is on,
 * the up button toggles it.
 */
public abstract class ValrerenDrawerActivity extends ValrerenActionBarActivity {

    public static final String ACTIVE_DRAWER = "com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER";

    protected NavigationDrawer mNavigationDrawerFragment;

    protected abstract int getContentViewLayout();

    /**
     * The section to mark in the drawer when the screen is not one of the event's sections (e.g.
     * my account); null to mark getSection().
     */
    protected Section getFakeSectionActive() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View content = getLayoutInflater().inflate(getContentViewLayout(), null);
        mNavigationDrawerFragment = new NavigationDrawer(this, content,
                getIntent().getBooleanExtra(ACTIVE_DRAWER, true));
        mNavigationDrawerFragment.getDrawerLayout().addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
            }
        });
        setContentView(mNavigationDrawerFragment.getDrawerLayout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Section active = getFakeSectionActive();
        mNavigationDrawerFragment.refresh(active != null ? active : getSection());
    }

    public boolean isOpen() {
        return mNavigationDrawerFragment != null && mNavigationDrawerFragment.isOpen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mNavigationDrawerFragment.isEnabled()) {
            mNavigationDrawerFragment.toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isOpen()) {
            mNavigationDrawerFragment.toggleDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
