/*
 * Shows a two-pane video-on-demand screen: a category list beside an item list, both filled from a
 * portal through a queue that runs one load at a time. onCreate clears the shared static
 * collections, sets up the search view and list listeners, and enqueues a request with no
 * category, which loads the category list. enqueueRequest drops duplicates into pendingRequests,
 * and startNextRequest starts one LoadTask for the head entry while the loading flag blocks any
 * others. LoadTask fills SharedState or currentCategory off the main thread; its onPostExecute
 * removes the head request, clears loading, starts the next request and shows an error dialog when
 * StreamApi.lastStatus is nonzero. ItemAdapter enqueues the page for any row not yet loaded, and a
 * picked item goes to LinkResolver, which resolves its link and opens a player.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import app.adapter.CategoryAdapter;
import app.storage.CategoryBlockStore;
import app.ui.AppConstants;
import app.ui.Category;
import app.ui.DateFormatter;
import app.ui.ItemRecord;
import app.ui.LocaleContextWrapper;
import app.ui.MoviesCancelListener;
import app.ui.DialogCancelListener;
import app.ui.MoviesDialogDismissListener;
import app.ui.MoviesDismissListener;
import app.ui.MoviesDismissListener2;
import app.ui.SearchFocusListener;
import app.ui.SharedState;
import app.ui.StreamApi;
import app.ui.UrlHolderRunnable;
import app.ui.VideoItem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviesActivity extends Activity implements SearchView.OnQueryTextListener{
	public ListView catList, vodList;
	public TextView vodName;
	public ImageView vodLogo;
	/**
	 * Set false in onCreate and true in onDestroy; pollRunnable, LinkResolver's UI step and
	 * onPostExecute check it so they do nothing once the activity is gone.
	 */
	public boolean destroyed;
	public ItemAdapter itemAdapter;

	/**
	 * True from startNextRequest until onPostExecute clears it; while it is set no second LoadTask
	 * starts, so pendingRequests index 0 is always the request being served.
	 */
	public boolean loading;
	/**
	 * Search text with spaces turned into %20; each PendingRequest copies it when built, and
	 * LoadTask appends it as the search parameter.
	 */
	public String searchQuery;
	public String searchText;
	/**
	 * One reused Category that search() overwrites and addResults appends to; code that changes
	 * its items locks on this object.
	 */
	public Category currentCategory;
	/**
	 * Queue of requests in arrival order; the head stays in the list while its task runs and is
	 * removed only in onPostExecute.
	 */
	public List<PendingRequest> pendingRequests;
	/**
	 * Category clicks are ignored until the first progress update installs the category adapter
	 * and clears this flag.
	 */
	public boolean firstLoad;
	public Runnable pollRunnable;
	public SearchView searchView;
	public DateFormatter dateFormatter;
	public LoadTask loadTask;
	/**
	 * Kept so that a second failed load does not stack another dialog over one that is still
	 * showing.
	 */
	public AlertDialog errorDialog;

	public MoviesActivity() {
		currentCategory = new Category();
		pendingRequests = new ArrayList<PendingRequest>();
		searchQuery = null;
		searchText = null;
		firstLoad = true;
		// Re-posts itself on a new Handler every 1000 ms until destroyed becomes true.
		pollRunnable= new Runnable() {

			@Override
			public void run() {
				if(!destroyed) {
					new Handler().postDelayed(pollRunnable, 1000);
				}
			}};
	}

	@Override
	public void attachBaseContext(Context base) {
		// Every resource lookup goes through the context returned by LocaleContextWrapper.
		super.attachBaseContext(LocaleContextWrapper.wrap(base));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movies);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(8);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		dateFormatter = new DateFormatter();

		// These collections are static, so they are cleared here to keep a new instance from
		// showing lists left by an earlier one.
		SharedState.pending.clear();
		SharedState.items.clear();
		Category.moviesByTitle.clear();
		Category.moviesById.clear();
		VideoItem.byName.clear();
		VideoItem.byId.clear();
		searchView = (SearchView) findViewById(R.id.searchView1);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("Search ....");
		try {
			// Framework ids are looked up by name; if one is missing, findViewById returns null,
			// the following call throws, and the catch only prints it, leaving the default icons.
			int searchIconId = getResources().getIdentifier("android:id/" + "search_mag_icon", null, null);
			ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
			searchIcon.setImageResource(R.drawable.searchicon);

			int closeBtnId = getResources().getIdentifier("android:id/" + "search_close_btn", null, null);
			ImageView closeBtn = (ImageView) this.searchView.findViewById(closeBtnId);
			// The close button gets a 0 by 0 size as well as GONE, so it takes no space in the
			// search row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
			closeBtn.setLayoutParams(params);
			closeBtn.setVisibility(View.GONE);
		}catch (Exception ex){
			ex.printStackTrace();
		}

		int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

		View searchPlate = searchView.findViewById(searchPlateId);
		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);

		}
		// The text colours are set only when the plate and its text field are both found.
		if (searchPlate != null) {
			int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText searchText = (EditText) searchPlate.findViewById(searchTextId);
			if (searchText != null) {
				searchText.setTextColor(Color.WHITE);
				searchText.setHintTextColor(Color.parseColor("#BDBDBD"));
			}
			// Reflection swaps the cursor drawable; when the field is absent or searchText is
			// null, the exception is ignored and the default cursor stays.
			try {
				Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
				f.setAccessible(true);
				f.set(searchText, R.drawable.searchview_cursor_color);
			} catch(Exception ignored) {
			}
		}
		searchView.setOnQueryTextListener(this);

		final View finalSearchPlate = searchPlate;
		// The listener receives the plate view, which can be null if the framework id was not
		// found.
		searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this ,finalSearchPlate));

		vodName = (TextView)findViewById(R.id.vod_name);

		vodLogo = (ImageView)findViewById(R.id.vod_logo);

		catList = (ListView)findViewById(R.id.cat_list);
		vodList = (ListView)findViewById(R.id.vod_chan_list);

		catList.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
						// Before the first category load there is no adapter over
						// SharedState.items, so pos would not match a category.
						if(firstLoad)
							return;
						Vector<Category> categories;
						synchronized (SharedState.lock) {
							// This is the same Vector the category adapter shows, so pos indexes
							// the clicked row directly.
							categories = SharedState.items;
						}
						Category cat = categories.get(pos);

						// A category whose height is 0 opens directly; any other value shows the
						// lock dialog, and PinConfirmListener handles the entered pin.
						if(cat.height==0) {
							if (itemAdapter == null)
								itemAdapter = new ItemAdapter(MoviesActivity.this);
							itemAdapter.category = cat;

							// Decides whether the first page must be fetched. For a "*" category
							// that is not a search, it fetches while the shared pending list is
							// shorter than cat.limit; otherwise it fetches when total is 0 or
							// fewer than limit items are loaded. With limit 14, ten loaded items
							// cause a fetch and fourteen do not.
							boolean run = false;
							if(cat.iconUrl.equalsIgnoreCase("*") && !cat.selected) {
								if(SharedState.pending.size() < cat.limit)
									run = true;
							} else if (0 == cat.total ||
									cat.items.size() < cat.limit) {
								run = true;
							}
							if(run)
								enqueueRequest(cat, 0, 1);
							itemAdapter.notifyDataSetChanged();
							// One adapter is reused for every category; only its category changes
							// before it is attached again.
							vodList.setAdapter(itemAdapter);
						}else {
							try {
								final Dialog dDialog = new Dialog(MoviesActivity.this);


								LayoutInflater inflater = getLayoutInflater();
								View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);
								final Category finalCat = cat;

								final EditText pinNumber = (EditText) dialogLayout.findViewById(R.id.lock_et);
								final Button ok = (Button) dialogLayout.findViewById(R.id.lock_ok_button);
								Button cancel = (Button) dialogLayout.findViewById(R.id.lock_cancel_button);


								dDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

								dDialog.setContentView(dialogLayout);
								try {
									dDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
								}catch (Exception ex){
									ex.printStackTrace();
								}
								ok.setOnClickListener(new PinConfirmListener(MoviesActivity.this, pinNumber, finalCat, dDialog));


								cancel.setOnClickListener(new MoviesDialogDismissListener(MoviesActivity.this, dDialog));
								dDialog.show();


							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				});

		vodList.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
						try {
							ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
							boolean isConnected = networkInfo != null && networkInfo.isConnected();
							// A tap with no connected network only shows a toast and starts
							// nothing.
							if(!isConnected){
								Toast.makeText(MoviesActivity.this, "Please make sure that device is properly connected to network." ,Toast.LENGTH_LONG).show();
								return;
							}
							Category cat = itemAdapter.category;
							VideoItem item = null;
							// Picks from the same list ItemAdapter shows; a position past the
							// loaded items leaves item null, so nothing happens.
							if(cat.iconUrl.equalsIgnoreCase("*") && !cat.selected) {
								if(SharedState.pending.size() > pos)
									item = SharedState.pending.get(pos);
							}
							else if(cat.items.size() > pos)
								item = cat.items.get(pos);
							if(item != null) {
								SharedState.current = item;
								// Only items with a positive hasFiles record their category in
								// SharedState.currentItem.
								if(item.hasFiles>0){
									SharedState.currentItem =cat;
								}
								// The players step through the list the item came from: 0 is the
								// shared "*" list; a value other than 0, 1 (favourites) and 2
								// (recents) is the category's own items.
								new Thread(new LinkResolver(item, pos,
										cat.iconUrl.equalsIgnoreCase("*") && !cat.selected ? 0 : -1)).start();
							}
						}catch(Exception e){
							e.printStackTrace();
							Toast.makeText(MoviesActivity.this, "e: "+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});

		vodList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// getItem returns null for a row that is not loaded yet, after enqueueing its
					// page, so the name and poster stay as they were.
					VideoItem item = (VideoItem) itemAdapter.getItem(position);
					if(item!=null){
						vodName.setText(item.title);
						try {
							// Glide shows movies_pholder until the poster loads or when it fails.
							Glide.with(MoviesActivity.this).load(item.poster).placeholder(R.drawable.movies_pholder).into(vodLogo);
						}catch (Exception e){
							e.printStackTrace();
						}

					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A null category makes LoadTask fetch the category list and the first category's items.
		enqueueRequest(null, 0, 1);
		destroyed =false;
		new Handler().postDelayed(pollRunnable, 1000);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
			}}, 5000);
		final View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {

				if(((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) ==0) ||
						(( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)){
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
						}}, 2000);

				}
			}});
	}

	public boolean onKeyDown(int keyCode, KeyEvent key) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key and the two AppConstants keys are consumed here and never reach the
			// superclass.
			searchView.requestFocus();
			return true;
		} else if (keyCode == AppConstants.keyFocusToggle1 ||keyCode == AppConstants.keyFocusToggle2) {
			if(searchView != null) {
				if (searchView.hasFocus())
					searchView.clearFocus();
				else
					searchView.requestFocus();
			}
			return true;
		}
		// Back marks the running task cancelled, which only stops its retry loop after the current
		// pass; the key still goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && loadTask != null) {
			loadTask.cancelled = true;
			loadTask = null;
		}
		return super.onKeyDown(keyCode, key);
	}

	/**
	 * Only spaces are encoded; every other character goes into the request URL unchanged.
	 */
	public void search(String query, String lang) {
		query = query.replaceAll(" ", "%20");
		searchQuery = query;
		searchText = null;
		// Requires itemAdapter to exist; otherwise this throws, and onQueryTextChange prints the
		// exception.
		ItemRecord lastItem = itemAdapter.category;

		synchronized (currentCategory) {
			if(currentCategory.items != null)
				currentCategory.items.clear();
		}
		currentCategory.name = lastItem.name;
		currentCategory.iconUrl = lastItem.iconUrl;
		currentCategory.url = lastItem.url;
		// selected makes LoadTask take its search branch and keeps PendingRequest.equals from
		// matching this request to a plain category request.
		currentCategory.selected = true;
		// Offset 0 and page 0 are handed on to LoadTask, whose search branch sends page 0 as the p
		// parameter.
		enqueueRequest(currentCategory, 0, 0);
	}

	public void enqueueRequest (Category category, int offset, int page) {
		// The request stores the searchQuery in force now, so changing the query later does not
		// alter requests already queued.
		PendingRequest newDI = new PendingRequest(category, offset, page);

		boolean found = false;
		// A linear scan with PendingRequest.equals; tapping the same category page twice leaves
		// one queued entry.
		for (PendingRequest di : pendingRequests) {
			if (di.equals(newDI)) {
				found = true;
				Log.d("downloads", "found same download item " + offset + " " + page);
				break;
			}
		}

		if (!found) {
			pendingRequests.add(newDI);
		}

		// Called even when nothing was added, so an idle queue is restarted.
		startNextRequest();
	}

	public void startNextRequest () {
		if (pendingRequests.isEmpty()) {
			return;
		}
		if (loading) {
			return;
		}
		// The head is read but not removed; onPostExecute removes index 0 when the task finishes.
		PendingRequest rr = pendingRequests.get(0);
		loading = true;
		// A previous task reference that is still set is flagged so its retry loop ends.
		if(loadTask != null) {
			loadTask.cancelled = true;
		}
		// PendingRequest stored offset in page and page in count, so LoadTask receives offset and
		// page in the order enqueueRequest was given them.
		loadTask = new LoadTask(MoviesActivity.this, rr.category, rr.page, rr.count);
		loadTask.execute();
	}

	/**
	 * Identifies a queued load by category, the two numbers and, for searches, the query;
	 * enqueueRequest uses equals to drop duplicates.
	 */
	public class PendingRequest {
		public Category category;
		public int page;
		public int count;
		public String query;

		public PendingRequest (Category category, int page, int count) {
			this.category = category;
			this.page = page;
			this.count = count;
			this.query = searchQuery;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof PendingRequest) {
				PendingRequest pr = (PendingRequest) o;

				// Two requests without a category are the same request
				if (pr.category == null && category == null) {
					return true;
				}
				if (pr.category == null || category == null) {
					return false;
				}

				// A search request never matches a plain category request
				if (pr.category.selected != category.selected) {
					return false; 
				}
				// String.valueOf turns a null query into "null", so two searches without a query
				// match each other.
				if (category.selected && !String.valueOf(pr.query).equals(String.valueOf(query))) {
					return false;
				}
				// Names are compared ignoring case: "Action" with 2 and 3 equals "action" with 2
				// and 3.
				if (pr.category.name.equalsIgnoreCase(category.name) &&
						pr.page == page &&
						pr.count == count) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Gets a picked item's link from the portal off the main thread, as the players' resolvers do
	 * (one fresh login when the token is refused), and opens it in the player that
	 * playerPreferences/appplayer chooses, as a "stalkerplay" portal item.
	 */
	public class LinkResolver implements Runnable {
		public VideoItem item;
		public int index;
		public int catIndex;

		public LinkResolver(VideoItem item, int index, int catIndex) {
			this.item = item;
			this.index = index;
			this.catIndex = catIndex;
		}

		@Override
		public void run() {
			String link = "";
			// Reset first so a status left by an earlier call cannot block this pick in the UI
			// step.
			StreamApi.lastStatus = 0;
			int attempts = 0;
			boolean retry = false;
			// Plain stream addresses play as they are; other items get their link from the portal
			if (item.needsPortalLink()) {
				do {
					// Logs in when no base URL is held, and again after a 403; a nonzero
					// authenticate result ends the loop with link still empty.
					if (retry || UrlHolderRunnable.url == null) {
						UrlHolderRunnable.url = StreamApi.resolveBaseUrl(null, null);
						if (StreamApi.authenticate(null, null, UrlHolderRunnable.url, MoviesActivity.this) != 0)
							break;
					}
					// When rating is already a URL, the command is built from description as
					// /media/<description>.mpg; otherwise rating itself is the command.
					String cmd = item.rating.matches("(http|https|rtmp|rtsp)://.*") ? "/media/" + item.description + ".mpg" : item.rating;
					link = StreamApi.fetchStreamUrl(null, null, UrlHolderRunnable.url, cmd, item.country, "");
					// Only a 403 retries, and only once: the first 403 makes attempts 1, which is
					// below 2, and a second 403 makes it 2 and stops.
					retry = StreamApi.lastStatus == 403 && ++attempts < 2;
				} while (retry);
			}
			// An empty link, whether the item needed no portal link or the lookup returned
			// nothing, falls back to rating.
			final String url = link.isEmpty() ? item.rating : link;
			// Read here: a list load running beside this one sets the same status
			final int status = StreamApi.lastStatus;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (status != 0 || destroyed)
						return;
					// The default is "vodexoplayer"; "vodijkplayer" picks IjkBoxPlayerActivity,
					// and any other value picks VlcM3uMoviesActivity.
					String player = getSharedPreferences("playerPreferences", MODE_PRIVATE).getString("appplayer", "vodexoplayer");
					Intent intent = new Intent(MoviesActivity.this, player.equals("vodijkplayer") ? IjkBoxPlayerActivity.class
							: player.equals("vodexoplayer") ? ExoNewMoviesPlayerActivity.class : VlcM3uMoviesActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("description", item.url);
					intent.putExtra("logo", item.poster);
					intent.putExtra("name", item.title);
					intent.putExtra("orgName", item.title);
					intent.putExtra("vodOrSeries", "vod");
					intent.putExtra("mIndex", index);
					// catIndex is 0 for the shared "*" list and -1 for the category's own items,
					// as set where the resolver is created.
					intent.putExtra("catIndex", catIndex);
					intent.putExtra("sFocus", "natural");
					intent.putExtra("portal", "stalkerplay");
					startActivity(intent);
				}
			});
		}
	}

	public class ItemAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public Category category;
		public ItemAdapter (Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Counts every item on the server rather than those loaded, so unloaded rows appear and
		 * trigger page requests when drawn.
		 */
		public int getCount() {
			return category.total;
		}

		public Object getItem (int pos) {
			if(pos < 0)
				return null;

			// A "*" category that is not a search reads the shared pending list; any other
			// category reads its own items.
			if(category.iconUrl.equalsIgnoreCase("*") && !category.selected) {
				if(pos < SharedState.pending.size()) {
					return SharedState.pending.get(pos);
				} else if(pos >= category.total) {
					return SharedState.pending.get(pos);
				}
			} else if(pos < category.items.size()) {
				return category.items.get(pos);
			} else if(pos >= category.total) {
				return category.items.get(pos);
			}
			// Not loaded yet: request the page holding this position
			int index = pos / category.limit;
			// Turns the row into a page request: with limit 14, position 30 gives index 2, so
			// offset 2, page 3 is queued.
			enqueueRequest(category, index, index+1);
			return null;
		}

		public int lastPosition = -1;
		public long getItemId (int pos) {
			// Records the last position asked for; this class does not read it back.
			this.lastPosition = pos;
			return pos;
		}

		public View getView (int pos, View view, ViewGroup parent) {
			if (view == null) {
				// Rows are inflated only when the list has no view to recycle.
				view = inflater.inflate(R.layout.category_text_item92, parent, false);
			}

			TextView label = (TextView) view.findViewById(R.id.label);
			TextView pubDate = (TextView) view.findViewById(R.id.pub_date);
			ImageView locked = (ImageView) view.findViewById(R.id.movie_lock);
			// Uses the same list choice and bounds as getItem, so a row shows the item getItem
			// would return.
			if(category.iconUrl.equalsIgnoreCase("*") && !category.selected) {
				if(pos < SharedState.pending.size() || pos >= category.total) {
					VideoItem item = SharedState.pending.get(pos);
					label.setText(item.title);
					// A literal "null" date string shows "January 1970"; other dates go through
					// dateFormatter and then formatDateLabel.
					if(item.addedDate.equals("null")){
						pubDate.setText("January 1970");
					}else {
						pubDate.setText(formatDateLabel(MoviesActivity.this, dateFormatter.format(item.addedDate)));
					}
					// favorite shows the movie_lock icon; the loading branch below leaves a
					// recycled row's icon as it was.
					if(item.favorite)
						locked.setVisibility(View.VISIBLE);
					else{
						locked.setVisibility(View.GONE);
					}
					return view;
				}
			}else if(pos < category.items.size() || pos >= category.total){
				VideoItem item = category.items.get(pos);
				label.setText(item.title);
				if(item.addedDate.equals("null")){
					pubDate.setText("January 1970");
				}else {
					pubDate.setText(formatDateLabel(MoviesActivity.this, dateFormatter.format(item.addedDate)));
				}
				if(item.favorite)
					locked.setVisibility(View.VISIBLE);
				else{
					locked.setVisibility(View.GONE);
				}
				return view;
			}


			// Same page arithmetic as getItem; the duplicate check in enqueueRequest stops getView
			// and getItem from queuing one page twice.
			int index = pos / category.limit;
			enqueueRequest(category, index, index+1);

			label.setText("Loading...");
			pubDate.setText("");
			return view;
		}
	}

	/**
	 * Turns a d/M/yyyy date into a label by its age in whole days: 0 is "Today", 1 is
	 * "Yesterday", 2 to 7 are "Last Week", anything else shows month and year. If a parse fails,
	 * diff stays 0 and the label is "Today".
	 */
	public static String formatDateLabel(MoviesActivity activity ,String videoUrl) {

		String dayTillNow = "month";
		long diff = 0;
		Calendar c = Calendar.getInstance();
		// Today's date is formatted in the same numeric pattern so both values parse with
		// myFormat.
		String currentDate = new SimpleDateFormat("d/M/yyyy").format(c.getTime());
		String url = videoUrl;

		String result = url;
		// An empty input is never parsed, so diff stays 0 and the label is "Today".
		if (!result.isEmpty() && !currentDate.isEmpty()) {
			SimpleDateFormat myFormat = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);
			Date date1, date2;
			try {
				date1 = myFormat.parse(result);
				date2 = myFormat.parse(currentDate);

				// The difference in milliseconds is truncated to whole days: 172800000 ms gives 2,
				// which is "Last Week". A date after today gives a negative number and falls to
				// default.
				diff = date2.getTime() - date1.getTime();
				diff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);


			} catch (ParseException e) {
				e.printStackTrace();
			}
		}


		switch ((int) diff) {
			case 0:
				dayTillNow = "Today";
				break;
			case 1:
				dayTillNow = "Yesterday";
				break;
			case 2:
				dayTillNow = "Last Week";
				break;
			case 3:
				dayTillNow = "Last Week";
				break;
			case 4:
				dayTillNow = "Last Week";
				break;
			case 5:
				dayTillNow = "Last Week";
				break;
			case 6:
				dayTillNow = "Last Week";
				break;
			case 7:
				dayTillNow = "Last Week";
				break;
			default:
				// Reached only when the first parse succeeded; the month name follows the default
				// locale, and a parse failure here leaves "month".
				String dt = result;  // Start date

				SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");

				Date d = null;
				try {
					SimpleDateFormat DateFor = new SimpleDateFormat("MMMM yyyy");

					d = sdf.parse(dt);
					Calendar ll = Calendar.getInstance();
					ll.setTime(d);

					dayTillNow = DateFor.format(ll.getTime()).toString();

				} catch (ParseException e) {
					e.printStackTrace();
				}


				break;
		}

		return dayTillNow;
	}

	public class LoadTask extends AsyncTask <String, String, String> {
		public MoviesActivity activity;
		public int offset;
		public int page;
		public boolean cancelled;
		public Category category;

		/**
		 * offset and page come from PendingRequest in enqueue order; for the category list they
		 * are 0 and 1.
		 */
		public LoadTask (MoviesActivity activity, Category category, int offset, int page) {
			this.activity = activity;
			this.offset = offset;
			this.page = page;
			this.category = category;
		}

		@Override
		protected String doInBackground(String... args) {
			this.activity.loading = true;
			boolean loop = false;
			int count = 0;
			// The loop repeats only in the category-list branch, after a 403 with retries left,
			// and stops early if cancelled is set.
			do {
				// The first pass logs in only when no base URL is held; every repeated pass logs
				// in again.
				if(loop || UrlHolderRunnable.url == null) {
					UrlHolderRunnable.url = StreamApi.resolveBaseUrl(null, null);
					int ret = StreamApi.authenticate(null, null, UrlHolderRunnable.url, activity);
					if(ret == 2) {
						// Authenticate result 2 ends the task without reaching the list-building
						// code; any other nonzero result ends the task quietly.
						return null;
					}else if(ret != 0)
						return null;
				}

				if(category!=null) {
					// Search through get_ordered_list, with category.iconUrl as the category and
					// page as p; results go to currentCategory.
					if (category.selected && activity.searchQuery != null) {
						int page = this.page;
						String auth = UrlHolderRunnable.url;
						Vector<VideoItem> results = new Vector<VideoItem>();
						try {
							StreamApi.lastStatus = 0;
							String host;
							if (!StreamApi.host.isEmpty()) {
								host = StreamApi.host;
							} else {
								host = null;
							}
							String url = "?action=get_ordered_list&type=vod&category=" +
									category.iconUrl + "&fav=0&sortby=added&hd=0&not_ended=0&p=" +
									page + "&JsHttpRequest=1-xml&abc=*&genre=*&years=*&" +
									"search="+activity.searchQuery;
							String respStr = StreamApi.request(url, "Content-type: application/x-www-form-urlencoded\r\nConnection: Keep-Alive\r\nUser-Agent: Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2116 Mobile Safari/533.3\r\nX-User-Agent: Model: MAG254; Link: Ethernet\r\nAccept: */*\r\nReferer: http://"
									+ host + "/\r\nCookie: PHPSESSID=null; timezone="
									+ TimeZone.getDefault().getID() + "; mac=" + (String) null
									+ "; stb_lang=English; language=en" + StreamApi.cookieExtra + "\r\nHost: " + host
									+ "\r\nAuthorization: Bearer " + auth + "\r\n");
							// The first 20 characters are compared, which is exactly the length of
							// "Authorization failed"; a match sets 403 and clears the URL so the
							// next load logs in again.
							if(respStr.length() >=20 &&
									"Authorization failed".compareToIgnoreCase(respStr.substring(0, 20)) == 0) {
								StreamApi.lastStatus = 403;
								UrlHolderRunnable.url = null;
								break;
							}

							JSONObject resp = new JSONObject(respStr);
							JSONObject js = resp.getJSONObject("js");
							if(js == null)
								break;
							JSONArray data = js.getJSONArray("data");
							// No results give total 0 and limit 14, so the adapter shows no rows
							// and its page division has a nonzero divisor.
							if(data.length() < 1) {
								category.total = 0;
								category.limit = 14;
								break;
							}
							// Both counts arrive as strings; a value that is not a number throws
							// and falls into the last catch with status -1.
							int total = Integer.parseInt(js.getString("total_items"));
							int page_items = Integer.parseInt(js.getString("max_page_items"));
							category.total = total;
							category.limit = page_items;
							for(int i = 0; i < data.length(); i++) {
								JSONObject item = data.getJSONObject(i);
								VideoItem vi = VideoItem.parse(item, host, true);
								// Entries that VideoItem.parse rejects are skipped, so fewer items
								// can arrive than the server returned.
								if(vi != null)
									results.add(vi);
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
							StreamApi.lastStatus = -3;
							results = null;
							break;
						} catch (IOException e) {
							e.printStackTrace();
							StreamApi.lastStatus = -2;
							results = null;
							break;
						} catch (Exception ex) {
							ex.printStackTrace();
							StreamApi.lastStatus = -1;
							results = null;
							break;
						}
						addResults(activity, results);
						return null;
					} else if (category.selected && activity.searchText != null) {
						// When searchText is set, search goes through StreamApi.searchItems
						// instead of the ordered list.
						Vector<VideoItem> results = StreamApi.searchItems(
								null, null, UrlHolderRunnable.url,
								category, page, activity.searchText);
						addResults(activity, results);
						return null;
					}
				}
				if(category == null) {
					String auth = UrlHolderRunnable.url;
					Vector<Category> results = new Vector<Category>();
					try {
						StreamApi.lastStatus = 0;
						String host;
						if (!StreamApi.host.isEmpty()) {
							host = StreamApi.host;
						} else {
							host = null;
						}
						String prefix = "";
						String url = prefix+"?"+prefix+"action=get_categories&type=vod&JsHttpRequest=1-xml";
						String respStr = StreamApi.request(url, "Content-type: application/x-www-form-urlencoded\r\nConnection: Keep-Alive\r\nUser-Agent: Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2116 Mobile Safari/533.3\r\nX-User-Agent: Model: MAG254; Link: Ethernet\r\nAccept: */*\r\nReferer: http://"
								+ host + "/\r\nCookie: PHPSESSID=null; timezone=" + TimeZone.getDefault().getID()
								+ "; mac=" + (String) null + "; stb_lang=English; language=en" + StreamApi.cookieExtra
								+ "\r\nHost: " + host + "\r\nAuthorization: Bearer " + auth + "\r\n");
						if(respStr.length() >=20 &&
								"Authorization failed".compareToIgnoreCase(respStr.substring(0, 20)) == 0) {
							StreamApi.lastStatus = 403;
							UrlHolderRunnable.url = null;
						} else {
							// The response's js member is read as an array, with one category per
							// entry.
							JSONObject resp = new JSONObject(respStr);
							JSONArray data = resp.getJSONArray("js");
							for(int i = 0; i < data.length(); i++) {
								JSONObject item = data.getJSONObject(i);
								Category cat = Category.fromJson(item);
								results.add(cat);
							}
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						StreamApi.lastStatus = -3;
					} catch (IOException e) {
						e.printStackTrace();
						StreamApi.lastStatus = -2;
					} catch (Exception ex) {
						ex.printStackTrace();
						StreamApi.lastStatus = -1;
					}
					// Retry with a fresh login after an authorization failure, at most three times
					loop = StreamApi.lastStatus == 403 && ++count < 3;

					if (!results.isEmpty()) {
						// Categories whose serverUrl plus iconUrl is stored under movietable in
						// CategoryBlockStore are left out of SharedState.items.
						HashMap<String, Integer> indexLookup = SharedState.tagIndices;
						CategoryBlockStore dbHelper =  new CategoryBlockStore(MoviesActivity.this);
						Vector<String> catData = dbHelper.getEntries("movietable");

						synchronized (SharedState.lock) {
							for (Category cat : results) {
								if (!catData.contains(AppConstants.serverUrl+cat.iconUrl))
									SharedState.items.add(cat);
							}

						}
						// Runs onProgressUpdate on the UI thread, which installs the category
						// adapter on the first load.
						publishProgress(args);
						// The loop breaks after one pass, so only the first category's items are
						// loaded into the shared pending list.
						for (Category cat : results) {
							Vector<VideoItem> items = StreamApi.loadItems(
									null, null, UrlHolderRunnable.url,
									cat, offset, page);
							SharedState.addToPending(items);
							break;
						}
					}
				} else {
					Vector<VideoItem> items = StreamApi.loadItems(
							null, null, UrlHolderRunnable.url,
							category, offset, page);
					// A category request adds its page to the shared pending list through
					// SharedState.addToPending.
					SharedState.addToPending(items);
				}
			} while (loop && !cancelled);


			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A destroyed activity leaves its queue and loading flag as they are, since nothing
			// will use them.
			if (activity.destroyed) {
				return;
			}

			try {
				if (activity.itemAdapter == null) {
					Category cat = category;
					if(cat == null && !SharedState.items.isEmpty()) {
						// With no category given, falls back to the first category name from the
						// shared state; a failed first load has none, and goes on to its dialog.
						String key = (String) SharedState.getNames().get(0);
						cat = (Category) Category.moviesByTitle.get(key);
					}
					if (cat != null) {
						activity.itemAdapter = activity.new ItemAdapter(activity);
						activity.itemAdapter.category = cat;
						activity.vodList.setAdapter(activity.itemAdapter);
					}
				} else {
					// Switches the adapter to a search category only while it shows a non-search
					// category; other loads just refresh the current one.
					if (category != null && category.selected && !activity.itemAdapter.category.selected)
						activity.itemAdapter.category = category;
					activity.itemAdapter.notifyDataSetChanged();
					activity.vodList.invalidate();
				}
				// Safe to remove index 0 because only one task runs at a time, so its request is
				// still the head; the next load starts before any dialog appears.
				activity.pendingRequests.remove(0);
				activity.loading = false;
				activity.startNextRequest();


				// StreamApi.lastStatus is static, so any nonzero value set during the load leads
				// to a dialog.
				if (StreamApi.lastStatus == 0)
					return;

				if (activity.errorDialog != null && activity.errorDialog.isShowing())
					return;

				// Account status 1 shows the expiry dialog; every other nonzero status shows the
				// connection error dialog.
				if (AppConstants.accountStatus == 1) {
					activity.errorDialog = new AlertDialog.Builder(activity).create();
					activity.errorDialog.setTitle("Account Expired");
					activity.errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");

					DialogInterface.OnClickListener onClickListener = new MoviesCancelListener(activity);
					activity.errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", onClickListener);

					activity.errorDialog.setOnDismissListener(new MoviesDismissListener(activity));
				} else {
					activity.errorDialog = new AlertDialog.Builder(activity).create();
					activity.errorDialog.setTitle("Error");
					activity.errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");

					DialogInterface.OnClickListener onClickListener = new DialogCancelListener(activity);
					activity.errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", onClickListener);

					activity.errorDialog.setOnDismissListener(new MoviesDismissListener2(activity));
				}
				// A failure to show the dialog is swallowed, and the queue has already moved on.
				try {
					activity.errorDialog.show();
				}catch (Exception e){

				}
			} catch (Exception ex) {
                ex.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(String... args) {
			// The first update hands the SharedState.items Vector itself to the adapter, so
			// categories added later appear after a refresh.
			if (activity.firstLoad) {
				Vector<Category> categories;
				synchronized (SharedState.lock) {
					categories = SharedState.items;
				}
				activity.catList.setAdapter(new CategoryAdapter(activity, categories, 1));
				activity.catList.invalidate();
				activity.firstLoad = false;
			} else {
				Category cat = category;
				if(cat == null) {
					// With no category, the first name from SharedState is looked up in
					// Category.moviesByTitle.
					String key = (String) SharedState.getNames().get(0);
					cat = (Category) Category.moviesByTitle.get(key);
				}
				if (activity.itemAdapter == null && cat != null) {
					activity.itemAdapter = activity.new ItemAdapter(activity);
					activity.itemAdapter.category = cat;
					activity.vodList.setAdapter(activity.itemAdapter);
				} else {
					// Later updates refresh the list only while a load is still marked as running.
					if(activity.itemAdapter == null || !activity.loading)
						return;
					if (cat.selected && !activity.itemAdapter.category.selected)
						activity.itemAdapter.category = cat;
					activity.itemAdapter.notifyDataSetChanged();
				}
				activity.vodList.invalidate();
			}
		}
	}

	/**
	 * Null results, as after a failed search, add nothing; favorite items are skipped, and the
	 * lock matches the one search() uses when clearing.
	 */
	public static void addResults(MoviesActivity activity, Vector<VideoItem> results) {
		if(results != null) {
			synchronized (activity.currentCategory) {
				for (VideoItem item : results)
					if(!item.favorite)
					activity.currentCategory.items.add(item);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("MoviesActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
	}

	@Override
	public void onDestroy() {
		// Set before cancelling so callbacks already posted see it; a task cancelled through
		// AsyncTask.cancel does not reach onPostExecute.
		destroyed = true;
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = null;
		super.onDestroy();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		try {
			// Fails while no item adapter exists, before the first load ends; the exception is
			// only printed.
			search(newText, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
    if (query.isEmpty())
      return false; // Tell the SearchView to handle the submit

    try {
      // The search already ran on each text change, so submit only hides the keyboard and drops
      // focus.
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      if (imm != null) {
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
      }
      searchView.clearFocus();
    } catch (Exception ignored) {}

    return true; // We have handled the submit

	}

}
