/*
 * Base class for the app's searchable, selectable lists. onCreateView installs the subclass
 * adapter and sends plain taps to the host's OnItemSelectedListener. A long press starts a
 * contextual action mode for multi-select favourite actions, and a data observer shows an
 * empty-state icon and message whenever the adapter has no items. Subclasses implement updateList,
 * which rebuilds rows from the shared filters map; that map holds at most one Filter per type key.
 * Search text, the category argument and tag filters add entries to the map, and onResume
 * re-applies them before refreshing. onAttach requires the host activity to implement
 * OnItemSelectedListener.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.SelectableListAdapterInterface;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.CategoryFilter;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.sf.junidecode.Junidecode;

public abstract class ValrerenListFragment
        extends ValrerenBaseFragment implements SearchView.OnQueryTextListener {


    /**
     * Implemented by the host activity; onAttach fails without it, and taps made outside action
     * mode are forwarded to onItemSelected.
     */
    public static interface OnItemSelectedListener {
        boolean isDaysEnabled();

        boolean isTagsEnabled();

        void onItemSelected(AdapterView<?> parent, View view, int pos, long id);
    }

    public static final String FILTER_CUSTOM = "FILTER_CUSTOM";
    /**
     * Argument key whose value getSection compares against each section id.
     */
    public static final String SECTION_ID = "SECTION_ID";
    /**
     * Keys into filters; putting an existing key again replaces its filter. This class sets only
     * FILTER_TYPE_QUERY and FILTER_TYPE_CATEGORY, and the exhibitor list puts FILTER_TYPE_TAG in
     * initTagFilter.
     */
    public static final String FILTER_TYPE_TAG = "FILTER_TYPE_TAG";
    public static final String FILTER_TYPE_DAY = "FILTER_TYPE_DAY";
    public static final String FILTER_TYPE_QUERY = "FILTER_TYPE_QUERY";
    public static final String FILTER_TYPE_SURVEY_IN_DATE = "FILTER_TYPE_SURVEY_IN_DATE";
    public static final String FILTER_TYPE_CATEGORY = "FILTER_TYPE_CATEGORY";
    protected OnItemSelectedListener listener;
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected ListView listView;
    protected View tagsContainerView, dayContainerView;
    /**
     * Last text seen by onQueryTextChange, kept so onResume can rebuild the query filter; empty
     * means no search.
     */
    public String textSearch = "";
    SearchView searchView;
    /**
     * Read back from listView after setAdapter; the empty-state observer and subclasses such as
     * the exhibitor list use it to refresh rows.
     */
    ListAdapter baseListAdapter;

    MenuItem searchItem;

    /**
     * Shared with subclasses, whose updateList passes the whole map to their repository query.
     */
    public HashMap<String, Filter> filters = new HashMap<>();

    /**
     * Non-null only while the contextual action bar is showing; tap and long-press handling change
     * behaviour based on it.
     */
    ActionMode mActionMode = null;
    /**
     * Drives the contextual action bar used to add or remove favourites for several selected items
     * at once.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            // Inflates the fixed cab_menu, then lets subclasses adjust it through
            // configureCABMenu.
            inflater.inflate(getCabMenuResource(), menu);
            configureCABMenu(menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returns false, reporting that the menu is not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // Both actions follow the same order: apply the change to the selected items,
                // clear the selection, close the mode, then reload the list so the changed
                // favourites appear.
                case R.id.action_add_favourite:
                    ((SelectableListAdapterInterface) listView.getAdapter()).addSelectedToFavourite();
                    clear();
                    actionMode.finish();
                    updateList();
                    return true;
                case R.id.action_remove_favourite:
                    ((SelectableListAdapterInterface) listView.getAdapter()).removeSelectedToFavourite();
                    clear();
                    actionMode.finish();
                    updateList();
                    return true;
                default:
                    return false;
            }
        }

        // Empties the adapter's selection, redraws the rows and refreshes the title. When called
        // from onDestroyActionMode, mActionMode is already null, so the title update does nothing.
        private void clear() {
            ((SelectableListAdapterInterface) listView.getAdapter()).selectItemCabHasMapClear();
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            updateCabTitle();
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Set to null before clear(), so updateCabTitle skips the title and later taps go back
            // to normal item selection.
            mActionMode = null;
            clear();
        }
    };

    /**
     * Empty hook that subclasses may override to change the inflated action-mode menu.
     */
    protected void configureCABMenu(Menu menu) {

    }

    private int getCabMenuResource() {
        return R.menu.cab_menu;
    }

    /**
     * True only when the host is an ValrerenDrawerActivity with its drawer open. Any other host
     * counts as closed.
     */
    private boolean drawerIsOpen() {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof ValrerenDrawerActivity) {
                ValrerenDrawerActivity valrerenDrawerActivity = (ValrerenDrawerActivity) activity;
                return valrerenDrawerActivity.isOpen();
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so listener is set before any item can be tapped.
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet OnItemSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is open, no search or options items are added, and the method returns
        // even before calling super.
        if (drawerIsOpen()) {
            return;
        }
        if (hasSearch()) {
            inflater.inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.menu_search);
            // MenuItemCompat returns the action view; if it is null, no query listener or styling
            // is applied.
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            if (searchView != null) {
                searchView.setOnQueryTextListener(this);

                // Casts the search_src_text child to EditText and makes its text and hint white.
                EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
                searchEditText.setTextColor(Color.WHITE);
                searchEditText.setHintTextColor(Color.WHITE);

                // the cursor drawable is only reachable through reflection; failures are ignored
                try {
                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    mCursorDrawableRes.set(searchEditText, R.drawable.color_cursor_search);
                } catch (Exception e) {
                }
            }

            // The options item comes from menu_search, so hasSubMenu only takes effect when
            // hasSearch is also true.
            if (hasSubMenu()) {
                MenuItem options = menu.findItem(R.id.options);
                options.setVisible(true);
                // Subclasses fill the options item, which has just been made visible.
                onCreateOptionsMenuSubmenuCustom(menu, options);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected boolean hasSubMenu() {
        return false;
    }

    protected void onCreateOptionsMenuSubmenuCustom(Menu menu, MenuItem options) {
    }

    protected abstract boolean hasSearch();

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_basic, container, false);
        listView = (ListView) rootView.findViewById(R.id.valreren_list_basic);
        // getAdapter is called on every view creation, so each new view gets a fresh adapter from
        // the subclass.
        listView.setAdapter(getAdapter());

        listView.setOnItemClickListener(getOnItemClickListener());
        // A long press starts multi-select only for IdInterface items in a selectable adapter. If
        // a mode is already running, it returns false and the press is not consumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mActionMode != null) {
                    return false;
                }
                Object item = adapterView.getItemAtPosition(position);
                if (item instanceof IdInterface) {
                    Adapter adapter = adapterView.getAdapter();
                    if (adapter instanceof SelectableListAdapterInterface) {
                        SelectableListAdapterInterface selectableListAdapterInterface = (SelectableListAdapterInterface) adapter;
                        // Clears any previous selection first, so the new mode starts with only
                        // the pressed item selected.
                        selectableListAdapterInterface.selectItemCabHasMapClear();

                        // when the user press the item we start the ActionMode
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                        selectableListAdapterInterface.toggleSelectItemCab((IdInterface) item);
                        updateCabTitle();
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                    // Returns true for any IdInterface item, consuming the press even when the
                    // adapter is not selectable.
                    return true;
                }
                return false;
            }
        });
        baseListAdapter = listView.getAdapter();


        // The empty-state views may be missing from the layout, and without the message view no
        // observer is registered. The image is used without a null check whenever the message view
        // exists.
        final TextView noItemTextMessages = (TextView) rootView.findViewById(R.id.no_items_message);
        final CustomImageView noitemImage = (CustomImageView) rootView.findViewById(R.id.no_items_icon);



        if (noItemTextMessages != null) {
            // Runs on every notifyDataSetChanged, so the empty state follows each refresh.
            baseListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (baseListAdapter.getCount() > 0) {
                        noItemTextMessages.setVisibility(View.GONE);
                        noitemImage.setVisibility(View.GONE);
                    } else {
                        noItemTextMessages.setVisibility(View.VISIBLE);
                        noitemImage.setVisibility(View.VISIBLE);

                        // Called for its effect: it looks up and caches the section field that is
                        // read next.
                        getSection();
                        if (section != null) {
                            // A known built-in icon key is used directly; otherwise the icon is
                            // loaded from section.iconUrl through BitmapCacheTask.
                            if (Section.iconResources.containsKey(section.icon)) {

                                noitemImage.setImageResource(
                                        Section.iconResources.get(section.icon));
                                noitemImage.applyColor();
                            } else {

                                BitmapCacheTask task = new BitmapCacheTask(
                                        getActivity(),
                                        noitemImage,
                                        section.iconUrl,
                                        valrerenContext.getCurrentAppEvent() == null ? null : valrerenContext.getCurrentAppEvent().id
                                );
                                // Uncached icons are loaded on the thread pool. Cached icons are
                                // tinted here: a colored URL icon gets the info text color.
                                // Without an icon URL and with MENU_ICON_COLORED on, every icon
                                // except icon_type_custom gets ColorFaker's dashboard menu color.
                                if (!task.isCached()) {
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    if (section.hasIconUrl()) {
                                        if (section.hasColored()) {
                                            Tools.applyColor(noitemImage, getResources().getColor(R.color.info_text_color));
                                        }
                                    } else {
                                        if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED")) {
                                            // custom section icons keep their own colors
                                            if (!section.icon.equals("icon_type_custom")) {
                                                Tools.applyColor(noitemImage, Color.parseColor(
                                                        ColorFaker.dashBoardMenuItemColor()));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Comes from getNoItemsMessage, which returns an empty string when no
                        // section matches.
                        noItemTextMessages.setText(getNoItemsMessage());
                    }
                }
            });
        }

        // These lookups search the activity's views, not this fragment's, so the filter bars
        // belong to the host.
        dayContainerView = getActivity().findViewById(R.id.active_day_layout);
        tagsContainerView = getActivity().findViewById(R.id.active_tag_layout);

        return rootView;
    }

    protected abstract ListAdapter getAdapter();

    /**
     * Overridable default: outside action mode it forwards the tap to the host, and inside the
     * mode it toggles the item's selection.
     */
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mActionMode == null) {
                    listener.onItemSelected(adapterView, view, i, l);
                } else {
                    Object item = adapterView.getAdapter().getItem(i);
                    Adapter adapter = adapterView.getAdapter();
                    if (item instanceof IdInterface && adapter instanceof SelectableListAdapterInterface) {
                        SelectableListAdapterInterface selectableListAdapterInterface = (SelectableListAdapterInterface) adapter;
                        selectableListAdapterInterface.toggleSelectItemCab((IdInterface) item);
                        updateCabTitle();
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * The title shows the selected count, for example three selected rows give "3 items". It casts
     * the list adapter, so the adapter must be selectable whenever a mode is open.
     */
    private void updateCabTitle() {
        if (mActionMode != null) {
            SelectableListAdapterInterface selectableListAdapterInterface = (SelectableListAdapterInterface) listView.getAdapter();
            mActionMode.setTitle(selectableListAdapterInterface.getCountSelected() + " items");
        }
    }


    /**
     * Every keystroke rebuilds the list. The text is transliterated with Junidecode before the
     * filter is built, so accented input such as "é" searches as "e". Empty text removes the
     * filter and drops focus.
     */
    @Override
    public boolean onQueryTextChange(String newQuery) {
        textSearch = newQuery;
        if (textSearch.isEmpty()) {
            filters.remove(ValrerenListFragment.FILTER_TYPE_QUERY);
            searchView.clearFocus();
        } else {
            filters.put(FILTER_TYPE_QUERY, getQueryFilter(Junidecode.unidecode(textSearch)));
        }
        updateList();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only drops focus, because filtering already happened in onQueryTextChange.
        searchView.clearFocus();
        return false;
    }

    protected abstract Filter getQueryFilter(String textSearch);

    public ListAdapter getBaseListAdapter() {
        return baseListAdapter;
    }

    /**
     * Cached by getSection on its first successful lookup.
     */
    Section section;

    /**
     * Scans all sections for the SECTION_ID argument, and the loop keeps the last match. If
     * nothing matches, section stays null and the scan repeats on the next call.
     */
    protected Section getSection() {
        if (section == null) {

            for (Section itemSection : valrerenContext.getSectionManager().getAllSections()) {
                // match the section whose id was passed in the arguments
                if (itemSection.id.equals(getArguments().getString(SECTION_ID))) {
                    section = itemSection;
                }
            }
        }


        return section;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the query filter from the stored text, transliterated as in onQueryTextChange.
        if (!textSearch.isEmpty()) {
            filters.put(FILTER_TYPE_QUERY, getQueryFilter(Junidecode.unidecode(textSearch)));
        }

        // The category filter is put again on every resume, replacing the previous one; without
        // the argument the map is left unchanged.
        String categoryId = getArguments().getString(ARG_CATEGORY_ID, null);
        if (categoryId != null) {
            filters.put(ValrerenListFragment.FILTER_TYPE_CATEGORY, new CategoryFilter(categoryId));
        }

        updateList();

        // Inherited flag. The page event calls getSection without a null check, so a matching
        // section must exist at this point.
        if (firstTimeFragmentCreated) {
            AppEvent appEvent = valrerenContext.getCurrentAppEvent();
            String currentAppEventId = null;
            if (appEvent != null) {
                currentAppEventId = appEvent.id;
            }
            FlurryTools.pageLogEvent(getFlurryName(),
                    FlurryTools.getParams(getSection().id, getSection().type, getSection().name, currentAppEventId));
        }
    }

    /**
     * Subclasses rebuild the adapter items from filters and notify the adapter. It is called after
     * search changes, on resume and after favourite actions.
     */
    public abstract void updateList();

    @SuppressLint("StringFormatMatches")
    protected String getNoItemsMessage() {
        Section section = getSection();
        if (section != null) {
            // A non-empty empty_label overrides the default no_items_info text, which is formatted
            // with the section name.
            if (section.empty_label != null && section.empty_label.length() > 0) {
                return section.empty_label;
            }
            return String.format(getString(R.string.no_items_info), section.name);
        }
        return "";
    }

    /**
     * Defaults to the section type, so it needs a matching section.
     */
    protected String getFlurryName() {
        return getSection().type;
    }

    public abstract void initTagFilter(String tagId);

    /**
     * Both bars were looked up in the host activity during onCreateView. invalidateOptionsMenu
     * makes the menu rebuild through onCreateOptionsMenu.
     */
    protected void showFilters() {
        tagsContainerView.setVisibility(View.VISIBLE);
        dayContainerView.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Hiding also removes the query filter but keeps textSearch, so onResume restores the filter
     * while text remains.
     */
    protected void hideFilters() {
        tagsContainerView.setVisibility(View.GONE);
        dayContainerView.setVisibility(View.GONE);
        filters.remove(FILTER_TYPE_QUERY);
        getActivity().invalidateOptionsMenu();
    }
}
