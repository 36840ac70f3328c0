/*
 * Home dashboard that builds a grid of section tiles for the current event, a sponsor strip and
 * the event logo, and sends notification intents to the message or notification lists. Every
 * resume clears and rebuilds the tiles and registers an event-bus listener, and a layout pass then
 * sizes the tiles as squares and sets their separator backgrounds. Each tile leaves a runnable,
 * keyed by section type, that recomputes its badge count, and bus events about unread messages,
 * comments or notifications rerun them. Pull-to-refresh forces an update check whose completion
 * event stops the spinner, and after resume a logged-in user may be asked to attend the event.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.SponsorHomeListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.service.Notification;
import com.valreren.app.ui.widget.CustomSwipeToRefresh;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.squareup.otto.Subscribe;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends ValrerenDrawerActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    public static final String SECTION_ID = "section_id";
    public static final String SECTION_TYPE = "section_type";
    /**
     * Extra key under which the category id travels between screens; the exhibitor list reads it
     * to narrow its tags.
     */
    public static final String EXTRA_CATEGORY_ID  = "com.valreren.app.activity.HomeActivity.CATEGORY_ID";


    protected ImageView logoView;
    protected GridView gridView;
    ScrollView scrollView;
    LinearLayout tableLayout;
    HListView sponsorsListView;
    CustomSwipeToRefresh swipeRefreshLayout;

    /**
     * Holds the Otto subscriber methods; it is registered in onResume and unregistered in onPause,
     * so badge updates and the refresh spinner react only while this screen is resumed.
     */
    HomeActivityListener homeActivityListener = new HomeActivityListener();
    /**
     * One badge-refresh runnable per section type, filled while tiles are built; a second section
     * with the same type replaces the earlier entry, so updateBadges refreshes only the later
     * tile's badge.
     */
    HashMap<String, Runnable> sectionsRunnable = new HashMap<String, Runnable>();
    /**
     * Lets the layout listener size tiles once per render; onResume sets it back to false before
     * rebuilding the dashboard.
     */
    private boolean isRenderDashBoard = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the action bar hidden, the drawer is reached through the logo tap set up in
		// renderDashBoardItems.
		getSupportActionBar().hide();

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));

        swipeRefreshLayout = (CustomSwipeToRefresh) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        UITools.configureSwipeRefresh(this, swipeRefreshLayout);

        // The periodic update check of the open event (started once per process).
        valrerenContext.initBackgroundService();

        // The launch intent may carry a notification; it is routed here, before onResume draws the
        // dashboard.
        processNotifications(getIntent());

        // The password screen is started on top; onCreate still completes, so home stays beneath
        // it.
        if (valrerenContext.isForceChangePassword()) {
            startActivity(new Intent(this, ForceChangePassword.class));
        }
	}

    /**
     * The yes button starts the attend request for the current event, whose result comes back
     * through onTaskFinished; the no button does nothing.
     */
    private void askForAttendee() {
        UITools.alertUser(this, getString(R.string.ask_attend_to_event),
                true, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());

                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

    }


    /**
     * Prompts only a logged-in user, and only where attending is not automatic: multi-event apps,
     * or apps that do not make users attendees at registration. The event must also be open for
     * the first time, have an attendees section, and not be attended yet; it is marked as opened
     * whether or not the prompt was shown.
     */
    private void checkFirstOpenEvent() {
        User userApi = valrerenContext.getUserManager().getUser();
        if ((valrerenContext.isMultiEvent() ||
                !valrerenContext.getApp().usersAttendToEventWhenRegistering) && userApi.getLogged()) {
            if (valrerenContext.getCurrentAppEvent() != null && userApi.isFirstOpenEvent(valrerenContext.getCurrentAppEvent())) {
                if (existsAttendeeSection() && !userApi.isAttendEvent(valrerenContext.getCurrentAppEvent())) {
                    askForAttendee();
                }
                userApi.setFirstOpenEvent(valrerenContext.getCurrentAppEvent());
            }
        }
    }

	/**
	 * False when there is no current event; otherwise true only if that event has a section of
	 * type attendees.
	 */
	private boolean existsAttendeeSection() {
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        if (appEvent == null) {
            return false;
        }
        return valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", appEvent.id) != null;
	}

	/**
	 * Tiles per dashboard row; it drives both where rows break and the width of each square tile.
	 */
	private int getNbItems(){
		return getResources().getInteger(R.integer.nb_items_dashboard);
	}


    /**
     * Zero-based column test: with 3 tiles per row, positions 2, 5 and 8 are on the right edge,
     * since (2 + 1) % 3 == 0.
     */
    private boolean isOnBorderRight(int elementPosition, int nbItems) {
        return (elementPosition + 1) % nbItems == 0;
    }



	/**
	 * The current event is switched before routing, to the notification's own event when it names
	 * one, so the list opened belongs to that event.
	 */
	private void processNotifications(Intent intent) {

		Notification notification = Notification.getNotificationFromIntent(intent);

		if(!notification.isEmpty()){

			AppEvent appEvent = valrerenContext.getCurrentAppEvent();
			if(notification.eventId != null){
				appEvent = valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(notification.eventId);
			}

			valrerenContext.setCurrentAppEvent(appEvent);

			// Message notifications open the thread list. Notifications with an event id open that
			// event's notification list only if the event has a notifications section, otherwise
			// nothing opens. Notifications with no or an empty event id open the global list, and
			// other types open nothing.
			switch (notification.getItemType()) {
                case Notification.TYPE_MESSAGE:
                    Intent messagesIntent = new Intent(this, MessagesThreadListActivity.class);
                    // An event without a "messages" section opens the list without a section id.
                    Section messagesSection = appEvent == null ? null : valrerenContext.getDatabaseManager()
                            .getSectionRepository().findOneByType("messages", appEvent.id);
                    if (messagesSection != null) {
                        messagesIntent.putExtra(SECTION_ID, messagesSection.id);
                    }
                    notification.populateIntent(messagesIntent);
                    startActivity(messagesIntent);

                    break;
                case Notification.TYPE_NOTIFICATION:
                    if (notification.eventId != null && !notification.eventId.equals("")) {

                        Intent notificationIntent = new Intent(this, NotificationListActivity.class);
                        Section section = valrerenContext.getDatabaseManager().getSectionRepository().
                                findOneByType("notifications", notification.eventId);
                        // Without a notifications section nothing is started, though the current
                        // event was already switched above.
                        if (section != null) {

                            notificationIntent.putExtra(SECTION_ID, section.id);
                            notification.populateIntent(notificationIntent);

                            startActivity(notificationIntent);
                        }

                    } else {

                        Intent notificationIntent = new Intent(this, GlobalNotificationListActivity.class);
                        notificationIntent.putExtra(SECTION_ID, valrerenContext.getSectionManager().getGlobalNotificationsSection().id);
                        notification.populateIntent(notificationIntent);
                        startActivity(notificationIntent);
                    }
                    break;
                default:
                    break;
            }
		}

		// Reached for empty and handled notifications alike, after any screen has been started
		// from the intent.
		Notification.removeExtras(intent);
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_home;
	}

	@Override
    protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

    private class HomeActivityListener {
        @Subscribe
        public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent event) {
            // Badges are recounted only when the load reports unread messages; otherwise the shown
            // counts stay.
            if(event.hasNotReadMessages()) {
                updateBadges();
            }
        }

        @Subscribe
        public void onSynCheckEvent(SynCheckEvent event) {
            // Every sync-check event stops the spinner that onRefresh leaves running.
            swipeRefreshLayout.setRefreshing(false);
        }

        @Subscribe
        public void onNewCommentsEvent(NewCommentsEvent event) {
            if (event.getNbComments() > 0) {
                updateBadges();
            }
        }

        @Subscribe
        public void onSynCheckNotificationEvent(SynCheckNotificationEvent event) {
            if (event.getNbNotifications() > 0) {
                updateBadges();
            }
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
        // Pairs with register in onResume, so bus events no longer reach this screen once it is
        // paused.
        unregister(homeActivityListener);
	}

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after onResume has rebuilt the dashboard, so the attend prompt appears
        // over it.
        checkFirstOpenEvent();
    }

    @Override
    public void onRefresh() {
        // Clears the update check for the current event first, so the next check actually fetches.
        // onSynCheckEvent ends the spinner; with no current event there is nothing to check.
        if (valrerenContext.getCurrentAppEvent() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        valrerenContext.resetCheckForUpdates(valrerenContext.getCurrentAppEvent().id);
        valrerenContext.checkForUpdate();
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Cleared before rendering so the layout listener sizes the freshly built tiles.
        isRenderDashBoard = false;
        register(homeActivityListener);
		renderDashBoardItems();
			// Each rebuild returns the dashboard to its top.
			scrollView.fullScroll(ScrollView.FOCUS_UP);

        // The page log needs both the app and event ids, so it is skipped when no event is
        // current.
        if(valrerenContext.getCurrentAppEvent() != null){
            FlurryTools.pageLogEvent("home", new HashMap<String, String>() {{put("app_id", ValrerenContext.getInstance().getApp().id);
                                                put("app_event", valrerenContext.getCurrentAppEvent().id);}});

        }
        if(valrerenContext.canShowUpdateAvailable()){
            valrerenContext.showUpdateDialog(this);
        }
	}

	private boolean isLastRow(int elementPosition, int nbItems) {
        // True only for the last child index: with 2 rows, row 1 is last.
        return elementPosition == nbItems - 1;
    }

	private void renderDashBoardItems() {

        AppEvent eventApi = valrerenContext.getCurrentAppEvent();
        final SectionManager sectionManager = valrerenContext
				.getSectionManager();
		// With no current event nothing is rebuilt and any earlier views stay as they were.
		if(eventApi == null){
			return;
		}

		final AppEvent appEvent = eventApi;

		logoView = (ImageView)findViewById(R.id.logo);
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mNavigationDrawerFragment.toggleDrawer();
			}
		});

		tableLayout = (LinearLayout) findViewById(R.id.sections_list);
        tableLayout.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));

        sponsorsListView = (HListView)findViewById(R.id.sponsors_list);
        SponsorHomeListAdapter sponsorListAdapter = new SponsorHomeListAdapter(this);
        // The home sponsors of the current event, ordered or not according to the event's own
        // flag.
        sponsorListAdapter.setItems(valrerenContext.getDatabaseManager().getSponsorRepository().getAllForHome(appEvent.id, appEvent.isShowSponsorsOrderedAtHome()));
        // An empty sponsor list hides the strip.
        if(sponsorListAdapter.getCount() == 0){
            sponsorsListView.setVisibility(View.GONE);
        }

        sponsorsListView.setAdapter(sponsorListAdapter);
        sponsorListAdapter.notifyDataSetChanged();

        String logoUrl = appEvent.appLogo;
        // Loads the event's logo URL into the logo view, keyed by the current event id, on the
        // thread pool unless already cached.
        BitmapCacheTask asyncLoadImage = new BitmapCacheTask(
                this, logoView, logoUrl, valrerenContext.getCurrentAppEvent().id);
        if (!asyncLoadImage.isCached()) {
            asyncLoadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Cleared because this method runs on every resume; without it, rows would pile up.
        tableLayout.removeAllViews();
		List<Section> dashboardSections = valrerenContext
				.getSectionManager().getAllDashBoardSections();

        List<Section> dashboardSectionsFiltered = new ArrayList<Section>();
        for (Section section : dashboardSections) {
            // Outside debug mode, sections whose type maps to no activity are dropped; debug mode
            // keeps them all.
            if(!valrerenContext.isDebugMode() && section.getActivityByType() == null){
                continue;
            }
            dashboardSectionsFiltered.add(section);
        }


        // Ascending by position; Collections.sort is stable, so sections with equal positions keep
        // the section manager's order.
        Collections.sort(dashboardSectionsFiltered, new Comparator<Section>() {

            public int compare(Section section1, Section section2) {
                int result = 0;
                if (section1.position < section2.position) {
                    result = -1;
                } else if (section1.position > section2.position) {
                    result = 1;
                }
                return result;
            }
        });

		// rowSection is the row being filled and itemPosition counts its tiles, going back to 0
		// each time a row is added to the table.
		LinearLayout rowSection = null;
		final int nbItems = getNbItems();
		int itemPosition = 0;
        int sectionIndex = 0;
        for (final Section section : dashboardSectionsFiltered) {
			// Counted before the skips below, so it tracks place in the whole sorted list rather
			// than tiles placed.
			sectionIndex ++;
			// Sections with a negative position and the home section get no tile.
			if (section.position < 0 || section.type.equals("home")) {
				continue;
			}

			if(!valrerenContext.isDebugMode() && section.getActivityByType() == null){
				continue;
			}

			// A new row, styled through the homeSectionRow attribute, starts with each first tile.
			if (itemPosition == 0) {
				rowSection = new LinearLayout(this, null, R.attr.homeSectionRow);
			}
			View sectionsLayout = getLayoutInflater()
					.inflate(R.layout.list_item_home, null);

			final TextView badgeView = (TextView) sectionsLayout.findViewById(R.id.badge);
			GradientDrawable backgroundBadge = (GradientDrawable)
					((GradientDrawable) getResources()
							.getDrawable(R.drawable.part_drawer_menu_item_bar_badge_background)).
							getConstantState().newDrawable();

			backgroundBadge.setColor(Color.parseColor(ColorFaker.PartDrawermenuItemBarBadgeBackgroundColor()));
			badgeView.setBackgroundDrawable(backgroundBadge);

			// Fixed 100dp height and zero weight; the layout pass later replaces both width and
			// height.
			sectionsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Tools.dpToPx(this, 100), 0f));

            final TextView nameView = (TextView) sectionsLayout
					.findViewById(R.id.name);

            // Single-word names are held to one line; longer names may wrap to two.
            if (Tools.getNumWords(section.name) == 1) {
                nameView.setMaxLines(1);
            } else {
                nameView.setMaxLines(2);
            }
            nameView.setText(section.name);
            nameView.setTextColor(Color.parseColor(ColorFaker.get_theme_icons_text_color()));

			ImageView imgView = (ImageView) sectionsLayout
					.findViewById(R.id.image);
			// Hard coded icons
			if (Section.iconResources.containsKey(section.icon)) {
                imgView.setImageResource(Section.iconResources.get(section.icon));

			} else if (section.icon.equals("icon_type_custom")) {
                BitmapCacheTask iconLoadTask = new BitmapCacheTask(
                        this, imgView, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                if (!iconLoadTask.isCached()) {
                    iconLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
				ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
				layoutParams.height = Tools.dpToPx(valrerenContext.getContext(), 56);
				layoutParams.width = Tools.dpToPx(valrerenContext.getContext(), 56);
			} else {
                imgView.setImageResource(R.drawable.ic_menu_item_dashboard_info);
			}

			// The dashboard tint is applied when the section asks to colour its URL icon, or when
			// the menu-icon-colour config flag is on and the icon is not custom.
			if(section.hasIconUrl() && section.hasColored()){
				Tools.applyColor(imgView, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
			}
			else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED")
					&& !section.icon.equals("icon_type_custom")) {
				Tools.applyColor(imgView, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
			}

			// The runnable captures this tile's badge view, so updateBadges can recount without
			// looking views up again.
			sectionsRunnable.put(section.type, new Runnable() {
				@Override
					public void run() {
					// A count of zero or less hides the badge; a count of 3 shows "3".
					int nbItemsPending = sectionManager.getNbItemsPending(section, appEvent);
					if (nbItemsPending > 0) {
						badgeView.setVisibility(View.VISIBLE);
						badgeView.setText(String.valueOf(nbItemsPending));
					} else {
						badgeView.setVisibility(View.GONE);
					}
				}
			});
			// Run once now so the tile starts with its current badge.
			sectionsRunnable.get(section.type).run();

			sectionsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					valrerenContext.getSectionManager().startActivitySection(HomeActivity.this, section);
				}
			});
			rowSection.addView(sectionsLayout);
			itemPosition++;

			// A row is closed when full or at the last section in sorted order; with 3 tiles per
			// row, 5 tiles give rows of 3 and 2.
			if (itemPosition == nbItems || sectionIndex >= dashboardSectionsFiltered.size()) {
				tableLayout.addView(rowSection);
				itemPosition = 0;
			}
		}
		// The last row is still open when the last section in order was skipped.
		if (itemPosition > 0) {
			tableLayout.addView(rowSection);
		}

        // Widths are zero until layout, so sizing waits for a global layout; the listener fires on
        // every layout, and the flag limits the work to the first one after a render.
        tableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (!isRenderDashBoard) {

                    // Square side is the table width less 20dp, split evenly: 1080 px wide at 3x
                    // density (20dp = 60 px) with 3 per row gives (1080 - 60) / 3 = 340 px.
                    int dimensionForSquare = (tableLayout
                            .getWidth() - Tools.dpToPx(getApplicationContext(),20)) / nbItems;

                    Drawable dashboardBackGroundType1 = getResources().
                            getDrawable(R.drawable.dashboard_background_type1);
                    // Separators are tinted with the theme colour by multiply; type 1 goes to
                    // inner tiles and type 2 to right-edge tiles of other rows, while type 3 goes
                    // to last-row tiles off the right edge.
                    dashboardBackGroundType1.setColorFilter(
                            Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);

                    Drawable dashboardBackGroundType2 = getResources().
                            getDrawable(R.drawable.dashboard_background_type2);
                    dashboardBackGroundType2.setColorFilter(
                            Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);

                    Drawable dashboardBackGroundType3 = getResources().
                            getDrawable(R.drawable.dashboard_background_type3);
                    dashboardBackGroundType3.setColorFilter(
                            Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);

                    int nbRows = tableLayout.getChildCount();

                    for (int i = 0; i < nbRows; i++) {
                        View row = tableLayout.getChildAt(i);
                        if (row instanceof LinearLayout) {
                            LinearLayout rowLayout = (LinearLayout) row;
                            int itemCount = rowLayout.getChildCount();
                            for (int j = 0; j < itemCount; j++) {
                                View item = rowLayout.getChildAt(j);
                                View itemBorder = item.findViewById(R.id.itemContainerBorder);

                                ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
                                int dashboardIconHeight = (int) getResources().
                                        getDimension(R.dimen.home_dashboard_icon_height);

                                // Height is the larger of the square side and the icon height
                                // dimension, so narrow screens still fit the icon.
                                layoutParams.height = (dashboardIconHeight > dimensionForSquare) ?
                                        dashboardIconHeight : dimensionForSquare;
                                layoutParams.width = dimensionForSquare;
                                if (isLastRow(i, nbRows)) {
                                    if (isOnBorderRight(j, nbItems)) {
                                        // The last row's right-edge tile gets no separator;
                                        // continue also skips the background and size settings
                                        // below for it.
                                        continue;
                                    }
                                    itemBorder.setBackgroundDrawable(dashboardBackGroundType3);
                                } else {
                                    itemBorder.setBackgroundDrawable(isOnBorderRight(j, nbItems)
                                            ? dashboardBackGroundType2 : dashboardBackGroundType1);

                                }

                                StateListDrawable states = new StateListDrawable();
                                GradientDrawable background = new GradientDrawable();
                                background.setColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));
                                GradientDrawable backgroundPress = new GradientDrawable();
                                backgroundPress.setColor(Color.parseColor("#40d9d9d9"));

                                // The pressed state is added first because a StateListDrawable
                                // uses the first matching state, and the empty state set matches
                                // any state.
                                states.addState(new int[]{android.R.attr.state_pressed}, backgroundPress);
                                states.addState(new int[]{}, background);

                                item.setBackground(states);
                                item.setLayoutParams(layoutParams);
                            }
                        }

                    }
                }

                // Set even when the pass did nothing, so later layouts skip resizing until the
                // next onResume.
                isRenderDashBoard = true;

            }
        });
	}

    /**
     * Reruns every tile's badge runnable, recounting pending items for each section type.
     */
    private void updateBadges() {
        for (HashMap.Entry<String, Runnable> entry : sectionsRunnable.entrySet()) {
            entry.getValue().run();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new notification reaching the running screen is routed the same way as at creation.
        processNotifications(intent);
    }

    @Override
    public void onTaskFinished(Integer taskType, Object result, ApiException error) {
        // 16: event attend task
        if (error == null && taskType == 16) {
            // Success is reported only when the task ended without an error; a failed attend shows
            // nothing here.
            UITools.alertUser(getApplicationContext(), getString(R.string.attendee_registered_event_success),
                    false, null, null);
        }
    }
}
