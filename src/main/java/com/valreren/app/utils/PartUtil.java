/*
 * Builds the rows of related-item lists on detail screens. Each list method takes a parent detail
 * view, finds a label and a LinearLayout container in it by id, inflates one row per model item,
 * fills the row's text and image, wires a click that opens that item's detail screen, and puts a
 * separator between rows. The shared ValrerenContext singleton supplies section titles, section
 * lookups, image configs, the image cache and the current event. Agenda, map and speaker rows
 * check whether the host activity shows a list_fragment; if it does, they swap a detail fragment
 * into detail_fragment instead of starting an activity. The smaller populatePart helpers fill
 * single prebuilt views, and populateSocialNets builds an icon bar where one icon is highlighted
 * at a time.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaDetailActivity;
import com.valreren.app.activity.DocumentDetailActivity;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.activity.GenericItemDetailActivity;
import com.valreren.app.activity.MapsDetailActivity;
import com.valreren.app.activity.PageDetailActivity;
import com.valreren.app.activity.SpeakerDetailActivity;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.activity.SurveyDetail2Activity;
import com.valreren.app.activity.VideoDetailActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.GenericItemListAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.listener.SocialListListener;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.task.ThumbVideoTask;
import com.valreren.app.utils.image.ImageConfig;

import java.util.ArrayList;

/**
 * Static helpers only. Every list method except populateSocialNets appends to its container and
 * never clears it, so calling one twice on the same detail view shows each row twice.
 */
@SuppressWarnings({ "deprecation" })
public class PartUtil {

	// Read once when the class loads and shared by every method for section titles, repositories,
	// image configs, the image cache and the current event.
	static ValrerenContext valrerenContext = ValrerenContext.getInstance();

	// Inflates with attachToRoot false so the parent only supplies layout params; the caller adds
	// the separator to the item container itself.
	private static View getLineSeparator(LayoutInflater inflater, ViewGroup parent) {
		View lineSeparator = inflater.inflate(R.layout.part_separator_1, parent, false);
		return lineSeparator;
	}

	// A two-pane layout is recognised only by the presence of a list_fragment view in the
	// activity; the click handlers then put details in the detail_fragment container instead of
	// opening a new screen.
	private static boolean isMultiPane(Activity activity) {
		return activity.findViewById(R.id.list_fragment) != null;
	}

	// Returns a row that is not yet attached, so the caller must add it. When addClick is false
	// the row gets no click listener and its bullet is hidden.
	public static View populateAgenda(final FragmentActivity activity, LayoutInflater inflater, ViewGroup parent, final AgendaItem agendaItem, boolean addClick) {

		View view = inflater.inflate(R.layout.part_detail_list_item_type_2, parent, false);

		View bullet = view.findViewById(R.id.bullet);

		ViewGroup titleAlternateImage = (ViewGroup) view.findViewById(R.id.titleAlternateImage);

		// The date block replaces the title image inside titleAlternateImage, and the image view
		// is hidden just below.
		View dateView = inflater.inflate(R.layout.part_detail_alternate_agenda_item_info, parent, false);
		TextView dayView = (TextView) dateView.findViewById(R.id.day);
		TextView monthView = (TextView) dateView.findViewById(R.id.month);

		// Day of month and month come from dateFrom with patterns "d" and "LLL"; for example, a
		// start on 5 March gives "5" and, in an English locale, "MAR" once uppercased.
		dayView.setText(DateHelper.formatDate2(agendaItem.dateFrom, "d", true));
		monthView.setText(DateHelper.formatDate2(agendaItem.dateFrom, "LLL", true).toUpperCase());

		titleAlternateImage.addView(dateView);

		ImageView imageView = (ImageView) view.findViewById(R.id.titleImage);
		imageView.setVisibility(View.GONE);

		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setText(agendaItem.title);

		TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
		// The hours range is built by the agenda item manager, not from the fields read here.
		subtitleView.setText(valrerenContext.getAgendaItemManager().getHoursRange(agendaItem));

		TextView subtitle2View = (TextView) view.findViewById(R.id.subtitle2);
		// A null map string hides the second subtitle. Setting VISIBLE explicitly in the other
		// branch keeps the row correct whatever the layout's default is.
		String mapsToString = agendaItem.getMapsToString();
		if (mapsToString != null) {
			subtitle2View.setVisibility(View.VISIBLE);
			subtitle2View.setText(mapsToString);
		}
		else {
			subtitle2View.setVisibility(View.GONE);
		}

		if (addClick) { view.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			// In two-pane mode the agenda detail is shown as a fragment that receives the item id
			// as its "id" argument.
			if (isMultiPane(activity)) {
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				Fragment fragment = fragmentManager.findFragmentById(R.id.detail_fragment);
				FragmentTransaction ft = fragmentManager.beginTransaction();
				Bundle args = new Bundle();
				args.putString("id", agendaItem.id);
				AgendaDetailFragment detailFragment = new AgendaDetailFragment();
				detailFragment.setArguments(args);
				// The first detail is added to an empty container; later ones replace it.
				// addToBackStack lets Back return to the previous detail rather than leave the
				// activity.
				if (fragment == null) { ft.add(R.id.detail_fragment, detailFragment); } 
				else { ft.replace(R.id.detail_fragment, detailFragment); }
				ft.addToBackStack(null).commit();
			} else {
				Intent intent = new Intent(activity, AgendaDetailActivity.class);
				intent.putExtra("id", agendaItem.id);
				// The section of type "agenda" for the current event is looked up on each click;
				// if none exists, section_id is passed as null.
				Section sect = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("agenda", valrerenContext.getCurrentAppEvent().id);
				intent.putExtra("section_id", sect != null ? sect.id : null);
				activity.startActivity(intent);
			}
		}});
		} else { bullet.setVisibility(View.GONE); }

		return view;
	}

	// Casting context to FragmentActivity throws ClassCastException for any other context, so
	// callers must pass the hosting activity.
	public static void populateAgendas(Context context, View view, ViewGroup parent, ArrayList<AgendaItem> agendaItems, boolean labeled) {
		final FragmentActivity activity = (FragmentActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View label = view.findViewById(R.id.detail_agenda_label);
		// The label is made visible only when there are items. With an empty list it keeps
		// whatever visibility the layout gives it, and labeled=false hides it in every case.
		if (agendaItems.size() > 0) {
			label.setVisibility(View.VISIBLE);
			String sectionTitle = valrerenContext.getSectionManager().getTitleByType("agenda");
			// The configured section title replaces the label's layout text only when the section
			// manager returns one.
			if (sectionTitle != null) ((TextView)label).setText(sectionTitle);
		}

		if(!labeled)
			label.setVisibility(View.GONE);
		
		LinearLayout agendaItemsLayout = (LinearLayout)view.findViewById(R.id.agenda_items);
		int agendaItemsSize = agendaItems.size();
		// i counts rows from 1, so a separator follows every row except the last; three items give
		// row, separator, row, separator, row.
		int i=0;
		for (final AgendaItem agendaItem : agendaItems){
			i += 1;
			// Rows are always built clickable here, so the bullet stays visible.
			View agendaItemView = populateAgenda (activity, inflater, parent, agendaItem, true);
			agendaItemsLayout.addView(agendaItemView);
			
			if (agendaItemsSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				agendaItemsLayout.addView(lineSeparatorView);
			}
			
		}
	}

	// Follows the same label, row and separator pattern as populateAgendas, but every row uses the
	// fixed page_html icon tinted with the theme UI color.
	public static void populateDocuments(Context context, View view, ViewGroup parent, ArrayList<Document> documents, boolean labeled) {
		final FragmentActivity activity = (FragmentActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_documents_label);
		if (documents.size() > 0) {
			label.setVisibility(View.VISIBLE);
			String sectionTitle = valrerenContext.getSectionManager().getTitleByType("documentation");
			if (sectionTitle != null) ((TextView)label).setText(sectionTitle);
		}
		
		if(!labeled)
			label.setVisibility(View.GONE);

		int documentsSize = documents.size();
		int i=0;
		LinearLayout documentsLayout = (LinearLayout)view.findViewById(R.id.documents_items);
		for (final Document document : documents) {
			i += 1;

			View documentView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);

			TextView nameView = (TextView) documentView.findViewById(R.id.title);
			nameView.setText(document.name);

			TextView subtitleView = (TextView) documentView.findViewById(R.id.subtitle);
			// Document rows show only the name; the subtitle is hidden.
			subtitleView.setVisibility(View.GONE);

			ImageView imageView = (ImageView) documentView.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.page_html);
			// The theme color string must parse with Color.parseColor, which throws
			// IllegalArgumentException on an unknown format.
			Tools.applyColor(imageView, Color.parseColor(ColorFaker.get_theme_ui_color()));

			documentView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
				Intent intent = new Intent(activity, DocumentDetailActivity.class);
				intent.putExtra("id", document.id);
				// Opens the document detail with tags turned off through the fragment's
				// SHOW_DETAIL_TAGS flag.
				intent.putExtra(ValrerenDetailFragment.SHOW_DETAIL_TAGS, false);
				activity.startActivity(intent);
			}});

			documentsLayout.addView(documentView);

			if (documentsSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				documentsLayout.addView(lineSeparatorView);
			}

		}
	}

	// Exhibitor rows use the type 3 layout, with a photo in place of a tinted icon and the
	// subtitle hidden.
	public static void populateExhibitors(Context context, View view, ViewGroup parent, ArrayList<Exhibitor> exhibitors, boolean labeled) {
		final FragmentActivity activity = (FragmentActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_exhibitor_label);
		if (exhibitors.size() > 0) {
			label.setVisibility(View.VISIBLE);
			String sectionTitle = valrerenContext.getSectionManager().getTitleByType("exhibitor");
			if (sectionTitle != null) ((TextView)label).setText(sectionTitle);
		}

		if(!labeled)
			label.setVisibility(View.GONE);
		
		LinearLayout exhibitorsLayout = (LinearLayout)view.findViewById(R.id.exhibitor_items);
		int exhibitorsSize = exhibitors.size();
		int i=0;
		for (final Exhibitor exhibitor : exhibitors){
			i += 1;
			View exhibitorView = inflater.inflate(R.layout.part_detail_list_item_type_3, parent, false);
			// The row is attached before it is filled in; the views are still found through
			// exhibitorView, so the order makes no difference.
			exhibitorsLayout.addView(exhibitorView);

			TextView titleView = (TextView) exhibitorView.findViewById(R.id.title);
			TextView subtitle = (TextView) exhibitorView.findViewById(R.id.subtitle);
			subtitle.setVisibility(View.GONE);
			ImageView photoView = (ImageView) exhibitorView.findViewById(R.id.image);

			titleView.setText(exhibitor.name);

			// A photo is downloaded only when the exhibitor has one, using its uncropped list
			// variant; otherwise the layout's default image stays.
			if (exhibitor.photo  != null)
				new ImageDownloader().download(exhibitor.getPhotoObject().listUncropped, photoView, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());

			exhibitorView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View arg0) {
				Intent intent = new Intent(activity, ExhibitorDetailActivity.class);
				intent.putExtra("id", exhibitor.id);
				// section_id comes from the "exhibitor" section of the current event and is null
				// when that section is missing.
				Section sect = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("exhibitor", valrerenContext.getCurrentAppEvent().id);
				intent.putExtra("section_id", sect == null ? null : sect.id);
				activity.startActivity(intent);
			}});

			if (exhibitorsSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				exhibitorsLayout.addView(lineSeparatorView);
			}

		}
	}

	// Unlike the other lists, the label here never gets a section title, and the click uses the
	// given context directly, so no FragmentActivity cast is needed.
	public static void populateGenericItems(final Context context, View view, ViewGroup parent, ArrayList<GenericItem> items, boolean labeled) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_generic_item_label);
		if (items.size() > 0) {
			label.setVisibility(View.VISIBLE);
		}

		if(!labeled)
			label.setVisibility(View.GONE);
		
		LinearLayout genericItemsLayout = (LinearLayout)view.findViewById(R.id.generic_items);
		int itemsSize = items.size();
		int i=0;
		for (final GenericItem item : items) {
			i += 1;
			// Reuse the list adapter to build a single item view
			GenericItemListAdapter adapter = new GenericItemListAdapter(context);
			// Wrapping the single item in a one-element list lets getView(0, ...) render exactly
			// this item the way the full list would.
			ArrayList<Object> array = new ArrayList<Object>() {{ add(item); }};
			adapter.setItems(array);
			// A null convertView forces the adapter to inflate a new row, since each item needs
			// its own view in the LinearLayout.
			View itemView = adapter.getView(0, null, genericItemsLayout);
			itemView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View arg0) {
				Intent intent = new Intent(context, GenericItemDetailActivity.class);
				intent.putExtra("id", item.id);
				// The "show_tags" extra is false, so the generic item detail opens without tags.
				intent.putExtra("show_tags", false);
				context.startActivity(intent);
			}});
			genericItemsLayout.addView(itemView);

			if (itemsSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				genericItemsLayout.addView(lineSeparatorView);
			}

		}
	}

	// The inflater is final only because the loop bodies use it; the click handler does not.
	public static void populateMaps(Context context, View view, ViewGroup parent, ArrayList<Map> maps, boolean labeled) {
		final FragmentActivity activity = (FragmentActivity) context;
		final LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_maps_label);
		if (maps.size() > 0) {
			label.setVisibility(View.VISIBLE);
			String sectionTitle = valrerenContext.getSectionManager().getTitleByType("maps");
			if (sectionTitle != null) ((TextView)label).setText(sectionTitle);
		}

		if(!labeled)
			label.setVisibility(View.GONE);
		
		LinearLayout mapsLayout = (LinearLayout)view.findViewById(R.id.map_items);
		int mapsSize = maps.size();
		int i=0;
		for (final Map map : maps) {
			i += 1;

			View mapView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);

			TextView titleView = (TextView) mapView.findViewById(R.id.title);
			TextView subtitleView = (TextView) mapView.findViewById(R.id.subtitle);
			subtitleView.setVisibility(View.GONE);

			ImageView imageView = (ImageView) mapView.findViewById(R.id.image);

			titleView.setText(map.name);
			imageView.setImageResource(R.drawable.map_type_default);

			// Maps with a location get a static map image centred on their coordinates at zoom 15
			// and 298x298 pixels; maps without one fall back to the list version of their own
			// image.
			if (map.hasLocation()) {
				String url = "http://maps.google.com/maps/api/staticmap?" +
						"center=" + map.latitude + "," + map.longitude + "&" +
						"zoom=" + "15" +"&" +
						"size=298x298&"+
						"sensor=false&"+
						"key=YOUR_GOOGLE_MAPS_API_KEY";
				// Both branches use the map list image config, so the two kinds of thumbnail are
				// handled the same way.
				new ImageDownloader().download(url, imageView, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getMapListConfig());
			}
			else
				new ImageDownloader().download(map.getImageObject().list, imageView, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getMapListConfig());

			mapView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
				// Follows the same two-pane rule as agenda rows: in two-pane mode a
				// MapDetailFragment is added or swapped in, otherwise MapsDetailActivity opens
				// with the "maps" section id.
				if (isMultiPane(activity)) {
					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					Fragment fragment = fragmentManager.findFragmentById(R.id.detail_fragment);
					FragmentTransaction ft = fragmentManager.beginTransaction();
					Bundle args = new Bundle();
					args.putString("id", map.id);
					MapDetailFragment detailFragment = new MapDetailFragment();
					detailFragment.setArguments(args);
					if (fragment == null) { ft.add(R.id.detail_fragment, detailFragment); } 
					else { ft.replace(R.id.detail_fragment, detailFragment); }
					ft.addToBackStack(null).commit();
				} else {
					Intent intent = new Intent(activity, MapsDetailActivity.class);
					intent.putExtra("id", map.id);
					Section sect = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("maps", valrerenContext.getCurrentAppEvent().id);
					intent.putExtra("section_id", sect != null ? sect.id : null);
					activity.startActivity(intent);
				}
			}});

			mapsLayout.addView(mapView);

			if (mapsSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				mapsLayout.addView(lineSeparatorView);
			}

		}
	}

	// Pages get no section title on their label, and clicks use the given context, so any Context
	// works here.
	public static void populatePages(final Context context, View view, ViewGroup parent, ArrayList<Page> pages, boolean labeled) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_page_label);
		if (pages.size() > 0) {
			label.setVisibility(View.VISIBLE);
		}

		if(!labeled)
			label.setVisibility(View.GONE);
		
		LinearLayout pagesItemsLayout = (LinearLayout)view.findViewById(R.id.page_items);
		int pagesSize = pages.size();
		int i=0;
		for (final Page page : pages) {
			i += 1;

			View pageView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);

			TextView titleView = (TextView) pageView.findViewById(R.id.title);
			TextView subtitleView = (TextView) pageView.findViewById(R.id.subtitle);
			ImageView imageView = (ImageView) pageView.findViewById(R.id.image);

			titleView.setText(page.title);
			subtitleView.setVisibility(View.GONE);
			// A page with no url uses the html icon, and one with a url uses the url icon; both
			// are tinted with the theme UI color.
			imageView.setImageResource(page.url == null ? R.drawable.page_html : R.drawable.page_url);
			Tools.applyColor(imageView, Color.parseColor(ColorFaker.get_theme_ui_color()));

			pageView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
				Intent intent = new Intent(context, PageDetailActivity.class);
				intent.putExtra("id", page.id);
				// Passes ACTIVE_DRAWER as false to the page detail screen.
				intent.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
				context.startActivity(intent);
			}});

			pagesItemsLayout.addView(pageView);

			if (pagesSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				pagesItemsLayout.addView(lineSeparatorView);
			}

		}
	}


	// Fills an already inflated action view. The icon is tinted with the given color, and the
	// listener is set on the whole view rather than on the image or the text.
	public static void populatePartActionType1(View view, int resourceId, int color, String text, View.OnClickListener listener) {
		ImageView imageView = (ImageView) view.findViewById(R.id.part_action_type_1_image);
		TextView textView = (TextView) view.findViewById(R.id.part_action_type_1_text);

		imageView.setImageResource(resourceId);
		Tools.applyColor(imageView, color);
		textView.setText(text);
		view.setOnClickListener(listener);
	}

	// A null subtitle hides the subtitle view. A non-null one only sets the text and leaves the
	// view's visibility as it already is.
	public static void populatePartDetailHeaderType2(View view, String title, String subtitle) {
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(title);

		TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
		if (subtitle == null)
			subtitleView.setVisibility(View.GONE);
		else
			subtitleView.setText(subtitle);
	}

	// Type 3 headers use the same title and subtitle view ids, so they share the type 2 logic.
	public static void populatePartDetailHeaderType3(View view, String title, String subtitle) {
		populatePartDetailHeaderType2(view, title, subtitle);
	}

	// A null label hides only the label, while a null or whitespace-only text hides the whole
	// view, label included.
	public static void populatePartDetailLabelAndTextType1(View view, String label, String text) {
		TextView labelView = (TextView) view.findViewById(R.id.label);
		if (label == null)
			labelView.setVisibility(View.GONE);
		else
			labelView.setText(label);

		final TextView textView = (TextView) view.findViewById(R.id.text);
		if (text == null || text.trim().length() == 0) {
			// The text is cleared before the view is hidden, so a reused view keeps no old
			// content.
			textView.setText("");
			view.setVisibility(View.GONE);
		} else {
			// Non-empty text is rendered as HTML through Tools, and the view is set visible again
			// in case an earlier call hid it.
			Tools.populateFromHTML(textView, text);
			view.setVisibility(View.VISIBLE);
		}
	}

	// The image is always forced to a 149 dp square, converted to pixels with the application
	// context, before the download starts.
	public static void populatePartInfoPhoto(View view, String name, String subtitle, String url, ImageConfig config, Runnable updateAfterDownoald) {
		TextView nameView = (TextView) view.findViewById(R.id.part_info_photo_text1);
		nameView.setText(name);

		TextView organizationView = (TextView) view.findViewById(R.id.part_info_photo_text2);
		organizationView.setText(subtitle);

		ImageView photoImageView = (ImageView) view.findViewById(R.id.part_info_photo_image1);

		// The existing layout params are changed and then set again so that the new size is
		// applied.
		ViewGroup.LayoutParams layoutParams = photoImageView.getLayoutParams();
		layoutParams.height = Tools.dpToPx(valrerenContext.getContext(), 149);
		layoutParams.width = Tools.dpToPx(valrerenContext.getContext(), 149);
		photoImageView.setLayoutParams(layoutParams);
		
		// The download is started even when url is null, and updateAfterDownoald is passed through
		// to the downloader in both cases.
		if (url != null)
			new ImageDownloader().download(url, photoImageView, valrerenContext.getCurrentAppEvent(), config, updateAfterDownoald);
		else
			new ImageDownloader().download(null, photoImageView, valrerenContext.getCurrentAppEvent(), config, updateAfterDownoald);
			
	}

	// Social media rows take their icon from the media type and open the media url in the embedded
	// browser with ACTIVE_DRAWER set to false.
	public static void populateSocialMedia(Context context, View view, ViewGroup parent, ArrayList<SocialMedia> socialMedias, boolean labeled) {
		final FragmentActivity activity = (FragmentActivity) context;
		final LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_social_media_label);
		if (socialMedias.size() > 0) {
			label.setVisibility(View.VISIBLE);
		}

		if(!labeled)
			label.setVisibility(View.GONE);
		
		LinearLayout socialMediaLayout = (LinearLayout)view.findViewById(R.id.social_media_items);
		int socialMediasSize = socialMedias.size();
		int i=0;
		for (final SocialMedia socialMedia : socialMedias) {
			i += 1;

			View socialMediaView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);

			TextView titleView = (TextView) socialMediaView.findViewById(R.id.title);
			TextView subtitleView = (TextView) socialMediaView.findViewById(R.id.subtitle);
			ImageView imageView = (ImageView) socialMediaView.findViewById(R.id.image);

			titleView.setText(socialMedia.name);
			subtitleView.setVisibility(View.GONE);

			// iconResources must hold an entry for the type; a missing entry gives null, and
			// unboxing it to int throws NullPointerException.
			int rid = SocialMedia.iconResources.get(socialMedia.type);
			imageView.setImageResource(rid);
			Tools.applyColor(imageView, Color.parseColor(ColorFaker.get_theme_ui_color()));

			socialMediaView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
				Intent intent = new Intent(context, EmbedBrowserActivity.class);
				intent.putExtra(EmbedBrowserActivity.EXTRA_URL, socialMedia.url);
				intent.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
				context.startActivity(intent);
			}});

			socialMediaLayout.addView(socialMediaView);

			if (socialMediasSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				socialMediaLayout.addView(lineSeparatorView);
			}

		}
	}


	// Clears mainContainer first, so repeated calls replace the bar instead of adding to it. With
	// an empty list the method returns and leaves the container empty.
	public static void populateSocialNets(Activity activity, LinearLayout mainContainer, LayoutInflater inflater, ArrayList<SocialNet> mSocialNets){

		mainContainer.removeAllViews();
		if(mSocialNets.size() == 0) return;

		View view = inflater.inflate(R.layout.widget_social_net, mainContainer, false);
		ViewGroup socialIconList = (ViewGroup) view.findViewById(R.id.widget_social_net_icon_list);
		TextView socialNetsLink = (TextView) view.findViewById(R.id.widget_social_net_link_visible);
		// The link text starts with no url; it is filled in only when an icon is tapped.
		socialNetsLink.setTextColor(Color.parseColor(ColorFaker.widgetSocialNetLinkVisible()));
		// Holds every icon built in this call, so a tap can reset all of them before highlighting
		// one.
		final ArrayList<ImageView> socialWidgetsImageViews = new ArrayList<ImageView>();

		for(final SocialNet socialNet:mSocialNets){
			// Each icon sits in a centred 40 dp square container styled by the
			// widgetSocialNetsIconItem attribute; a weight of 0 keeps the icons from stretching.
			LinearLayout iconContainer = new LinearLayout(activity, null, R.attr.widgetSocialNetsIconItem);
			iconContainer.setGravity(Gravity.CENTER);
			int dpSize = Tools.dpToPx(activity,40);
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(dpSize,dpSize,0);
			iconContainer.setLayoutParams(param);

			final ImageView imageView = new ImageView(activity);
			imageView.setImageResource(Tools.getIconResourceByType(activity.getApplicationContext(),socialNet.icon));
			// Every icon starts with the same resource color, meaning no icon is selected.
			Tools.applyColor(imageView, activity.getApplicationContext().getResources().getColor(R.color.social_widget_background_color));
			socialWidgetsImageViews.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A tap points the link at this network: it shows the url and gets a new
					// SocialListListener that replaces any earlier one.
					socialNetsLink.setText(socialNet.url);
					socialNetsLink.setOnClickListener(new SocialListListener(socialNet, activity));

					//quitando el filtro de color anterior
					for(ImageView otherImageView :socialWidgetsImageViews){
						// The old filter is removed before the default color is applied again, so
						// the highlight of the previous tap does not remain.
						Tools.removeColor(otherImageView);
						Tools.applyColor(otherImageView, activity.getApplicationContext().getResources().getColor(R.color.social_widget_background_color));
					}
					// The tapped icon is colored last, so it is the only highlighted one after the
					// loop.
					Tools.applyColor(imageView, Color.parseColor(ColorFaker.social_widget_background_color_on()));
				}
			});
			iconContainer.addView(imageView);
			socialIconList.addView(iconContainer);
		}
		// The widget is added to the container only after all icons are in place.
		mainContainer.addView(view);
	}

	
	// Speaker rows use list_item_type_1 with a name, an optional title line and a list photo.
	public static void populateSpeakers(Context context, View view, ViewGroup parent, ArrayList<Speaker> speakers, boolean labeled) {
		final FragmentActivity activity = (FragmentActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_speaker_label);
		if (speakers.size() > 0) {
			label.setVisibility(View.VISIBLE);
			String sectionTitle = valrerenContext.getSectionManager().getTitleByType("speakers");
			if (sectionTitle != null) ((TextView)label).setText(sectionTitle);
		}

		if(!labeled)
			label.setVisibility(View.GONE);

		LinearLayout speakersMainListLayout = (LinearLayout)view.findViewById(R.id.speaker_items);
		int speakersSize = speakers.size();
		int i=0;
		for (final Speaker speaker : speakers) {
			i += 1;
			View speakerView = inflater.inflate(R.layout.list_item_type_1, parent, false);

			TextView nameView = (TextView) speakerView.findViewById(R.id.name);
			nameView.setText(speaker.name);

			TextView titleView = (TextView) speakerView.findViewById(R.id.title);
			String speakerTitleString = speaker.title;
			// An empty or null title hides the title line, so only the name shows.
			if (speakerTitleString != null && speakerTitleString.length() > 0) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(speaker.title);
			}
			else {
				titleView.setVisibility(View.GONE);
			}

			ImageView photoImageView = (ImageView) speakerView.findViewById(R.id.photoList);

			// The photo is always requested, with no null check on the photo object, using the
			// speaker list config built with a null argument.
			new ImageDownloader().download(speaker.getPhotoObject().list, photoImageView, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));

			speakerView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
				// Makes the same check as isMultiPane, written inline. In two-pane mode a
				// SpeakerDetailFragment takes the detail pane; otherwise SpeakerDetailActivity
				// opens with the "speakers" section id, or null if there is none.
				View listFragmentView = activity.findViewById(R.id.list_fragment);
				if (listFragmentView != null) {
					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					Fragment fragment = fragmentManager.findFragmentById(R.id.detail_fragment);
					FragmentTransaction ft = fragmentManager.beginTransaction();
					Bundle args = new Bundle();
					args.putString("id", speaker.id);
					SpeakerDetailFragment detailFragment = new SpeakerDetailFragment();
					detailFragment.setArguments(args);
					if (fragment == null) { ft.add(R.id.detail_fragment, detailFragment); } 
					else { ft.replace(R.id.detail_fragment, detailFragment); }
					ft.addToBackStack(null).commit();
				} else {
					Intent intent = new Intent(activity, SpeakerDetailActivity.class);
					intent.putExtra("id", speaker.id);
					Section sect = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("speakers", valrerenContext.getCurrentAppEvent().id);
					intent.putExtra("section_id", sect != null ? sect.id : null);
					activity.startActivity(intent);
				}
			}});

			speakersMainListLayout.addView(speakerView);

			if (speakersSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				speakersMainListLayout.addView(lineSeparatorView);
			}

		}
	}

	// Sponsors follow the exhibitor pattern exactly, including the exhibitor list image config for
	// their uncropped photos; only the section type and target activity differ.
	public static void populateSponsors(Context context, View view, ViewGroup parent, ArrayList<Sponsor> sponsors, boolean labeled) {
		final FragmentActivity activity = (FragmentActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_sponsor_label);
		if (sponsors.size() > 0) {
			label.setVisibility(View.VISIBLE);
			String sectionTitle = valrerenContext.getSectionManager().getTitleByType("sponsors");
			if (sectionTitle != null) ((TextView)label).setText(sectionTitle);
		}

		if(!labeled)
			label.setVisibility(View.GONE);

		LinearLayout sponsorsLayout = (LinearLayout)view.findViewById(R.id.sponsor_items);
		int sponsorsSize = sponsors.size();
		int i=0;
		for (final Sponsor sponsor : sponsors){
			i += 1;
			View sponsorView = inflater.inflate(R.layout.part_detail_list_item_type_3, parent, false);
			sponsorsLayout.addView(sponsorView);

			TextView titleView = (TextView) sponsorView.findViewById(R.id.title);
			TextView subtitle = (TextView) sponsorView.findViewById(R.id.subtitle);
			subtitle.setVisibility(View.GONE);
			ImageView photoView = (ImageView) sponsorView.findViewById(R.id.image);

			titleView.setText(sponsor.name);

			if (sponsor.photo  != null)
				new ImageDownloader().download(sponsor.getPhotoObject().listUncropped, photoView, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());

			sponsorView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View arg0) {
				Intent intent = new Intent(activity, SponsorDetailActivity.class);
				intent.putExtra("id", sponsor.id);
				// The "sponsors" section of the current event gives section_id; a missing section
				// passes null.
				Section sect = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("sponsors", valrerenContext.getCurrentAppEvent().id);
				intent.putExtra("section_id", sect == null ? null : sect.id);
				activity.startActivity(intent);
			}});

			if (sponsorsSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				sponsorsLayout.addView(lineSeparatorView);
			}

		}
	}

	// Survey rows reuse the message thread list item layout: the name goes in createdBy, and the
	// description and date views are hidden.
	public static void populateSurveys(Context context, View view, ViewGroup parent, ArrayList<Survey> surveys, boolean labeled) {

		final FragmentActivity activity = (FragmentActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_surveys_label);
		if (surveys.size() > 0) {
			label.setVisibility(View.VISIBLE);
		}

		if(!labeled)
			label.setVisibility(View.GONE);
		
		LinearLayout surveyLayout = (LinearLayout)view.findViewById(R.id.survey_items);
		int surveySize = surveys.size();
		int i=0;
		for (final Survey survey : surveys){
			i += 1;
			View surveyView = inflater.inflate(R.layout.part_message_thread_list_item, parent, false);

			TextView surveyNameView = (TextView) surveyView.findViewById(R.id.createdBy);
			TextView surveyDescriptionView = (TextView) surveyView.findViewById(R.id.lastmessage);
			ImageView imageView = (ImageView) surveyView.findViewById(R.id.status);
			TextView surveyFechaView = (TextView) surveyView.findViewById(R.id.lastMessageDate);
			surveyFechaView.setVisibility(View.GONE);

			surveyNameView.setText(survey.name);
			surveyDescriptionView.setVisibility(View.GONE);

			// Every survey shows the same bullet icon. A survey already sent is tinted with the
			// read color resource, and any other survey with the unread theme color.
			if(valrerenContext.getSurveyManager().surveyHasSent(survey)){
				imageView.setImageResource(R.drawable.ic_bullet_icon);
				int color = context.getResources().getColor(R.color.color_read);
				Tools.applyColor(imageView, color);
			}else{
				imageView.setImageResource(R.drawable.ic_bullet_icon);
				int color = Color.parseColor(ColorFaker.color_unread());
				Tools.applyColor(imageView, color);
			}

			surveyView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View arg0) {
				// Only the survey id is passed; there is no section id or drawer flag.
				Intent intent = new Intent(activity, SurveyDetail2Activity.class);
				intent.putExtra("id", survey.id);
				activity.startActivity(intent);
			}});

			surveyLayout.addView(surveyView);

			if (surveySize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				surveyLayout.addView(lineSeparatorView);
			}

		}
	}

	// Each video row starts with a tinted default icon, and a thumbnail replaces it when one is
	// found or made.
	public static void populateVideos(final Context context, View view, ViewGroup parent, ArrayList<Video> videos, boolean labeled) {
		final FragmentActivity activity = (FragmentActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);

		View label = view.findViewById(R.id.detail_video_label);
		if (videos.size() > 0) {
			label.setVisibility(View.VISIBLE);
		}

		if(!labeled)
			label.setVisibility(View.GONE);
		
		LinearLayout videosLayout = (LinearLayout)view.findViewById(R.id.videos_items);
		int videosSize = videos.size();
		int i=0;
		for (final Video video : videos) {
			i += 1;
			View videoView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);

			TextView titleView = (TextView) videoView.findViewById(R.id.title);
			TextView subtitleView = (TextView) videoView.findViewById(R.id.subtitle);
			subtitleView.setVisibility(View.GONE);

			titleView.setText(video.name);

			ImageView imageView = (ImageView) videoView.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.list_item_video);
			Tools.applyColor(imageView, Color.parseColor(ColorFaker.get_theme_ui_color()));

			// Use the cached thumbnail if present, otherwise generate it in the background
			Bitmap theBitmap = valrerenContext.getImageCache().get(video.url);

			if (theBitmap != null)
				imageView.setImageBitmap(theBitmap);
			else {
				// The task gets the target imageView and the url, and runs asynchronously, so the
				// row is added before any thumbnail arrives.
				new ThumbVideoTask(valrerenContext, context, imageView, video.url).execute();
			}

			videoView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
				// Only the video id is passed to the detail activity.
				Intent intent = new Intent(activity, VideoDetailActivity.class);
				intent.putExtra("id", video.id);
				activity.startActivity(intent);
			}});

			videosLayout.addView(videoView);

			if (videosSize != i) {
				View lineSeparatorView = getLineSeparator(inflater, parent);
				videosLayout.addView(lineSeparatorView);
			}

		}

	}


}
