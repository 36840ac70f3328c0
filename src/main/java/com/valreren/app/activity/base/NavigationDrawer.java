/*
 * The constructor wraps the given content view but leaves the list empty. refresh, called from
 * each onResume of ValrerenDrawerActivity, rebuilds the rows from the section and user managers
 * and records which row is the screen's own. The click handler reads the same sections list and
 * activePosition, so a tapped row maps to the section that the latest refresh placed at that
 * index.
 */
package com.valreren.app.activity.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of ValrerenDrawerActivity: a DrawerLayout around the screen's content with
 * the list of the app's sections at its start edge (with login and register for a guest). Tapping a
 * section opens it through SectionManager. A disabled drawer stays locked closed.
 */
public class NavigationDrawer {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final ListView sectionsList;
    private final boolean enabled;
    private final List<Section> sections = new ArrayList<Section>();
    /**
     * Index in sections of the screen's own section, or -1 when none matched. Each refresh
     * recomputes it.
     */
    private int activePosition = -1;

    public NavigationDrawer(Activity activity, View content, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;

        drawerLayout = new DrawerLayout(activity);
        // The content is added first, at full size and with no drawer gravity, so DrawerLayout
        // treats it as the main view.
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        sectionsList = new ListView(activity);
        sectionsList.setBackgroundColor(Color.WHITE);
        sectionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        DrawerLayout.LayoutParams listParams = new DrawerLayout.LayoutParams(
                Tools.dpToPx(activity, 280), ViewGroup.LayoutParams.MATCH_PARENT);
        // START gravity makes the list the sliding panel and matches the GravityCompat.START used
        // to open and close it.
        listParams.gravity = Gravity.START;
        drawerLayout.addView(sectionsList, listParams);

        sectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // the screen's own section: nothing to open
                if (position == activePosition) {
                    return;
                }
                // The adapter's rows follow the order of sections, so position picks the section
                // that was tapped.
                ValrerenContext.getInstance().getSectionManager().startActivitySection(
                        NavigationDrawer.this.activity, sections.get(position));
            }
        });

        if (!enabled) {
            // While locked it cannot be swiped open. toggleDrawer and isOpen also check enabled,
            // so code cannot open it either.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Reloads the sections and marks the active one (may be null).
     */
    public void refresh(Section activeSection) {
        // Cleared before refilling, so repeated refreshes do not duplicate rows.
        sections.clear();
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        sections.addAll(valrerenContext.getSectionManager().getAllSections());
        // a guest can sign in, or register where the app allows it
        if (!valrerenContext.getUserManager().getUser().getLogged()) {
            sections.add(valrerenContext.getSectionManager().getLoginSection());
            if (valrerenContext.getApp().allowUserRegistration) {
                sections.add(valrerenContext.getSectionManager().getRegisterSection());
            }
        }
        List<String> names = new ArrayList<String>();
        // Reset so that an index from an earlier list is never re-checked.
        activePosition = -1;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            names.add(section.name);
            // If several sections match, the last one wins.
            if (activeSection != null && isSame(section, activeSection)) {
                activePosition = i;
            }
        }
        sectionsList.setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_activated_1, names));
        // Drops the check left from the previous list before marking the new active row.
        sectionsList.clearChoices();
        if (activePosition >= 0) {
            sectionsList.setItemChecked(activePosition, true);
        }
    }

    private static boolean isSame(Section a, Section b) {
        // Ids take precedence. For example, ids "a" and null do not match. Only when both ids are
        // null are the types compared, and a null type on a never matches.
        if (a.id != null || b.id != null) {
            return a.id != null && a.id.equals(b.id);
        }
        return a.type != null && a.type.equals(b.type);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isOpen() {
        return enabled && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void toggleDrawer() {
        if (!enabled) {
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
