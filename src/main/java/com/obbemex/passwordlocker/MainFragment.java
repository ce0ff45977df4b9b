/*
 * Shows the user's saved records grouped by category in an expandable list, with live search,
 * opening, sharing, deleting, clipboard copying and floating windows. Data flows from
 * DataLoader.loadInBackground, which builds one Category per non-empty record type, through
 * onLoadFinished into SampleAdapter.changeData; search text then goes through setQueryTextFilter
 * into ExpendableListFilter, which rewrites both the adapter's displayed list and the group field.
 * Click, long-press and delete handlers resolve positions against group, so it must stay in step
 * with the rows shown. The static group names are set in initDefaultValues and read by the static
 * loader, which is why onViewCreated runs that before initLoader. Subclasses supply the two-pane
 * decision, the broadcasts, expand handling and editor launching through the abstract methods.
 */
package com.obbemex.passwordlocker;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obbemex.passwordlocker.adapter.DialogAdapter;
import com.obbemex.passwordlocker.cloud.sync.SyncBroadcast;
import com.obbemex.passwordlocker.cloud.utils.ShareHelper;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.helpers.FontsHelper;
import com.obbemex.passwordlocker.helpers.PermissionHelper;
import com.obbemex.passwordlocker.interfaces.DialogCategoryListener;
import com.obbemex.passwordlocker.model.BankAcc;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Email;
import com.obbemex.passwordlocker.model.GiftCard;
import com.obbemex.passwordlocker.model.IDDocument;
import com.obbemex.passwordlocker.model.Membership;
import com.obbemex.passwordlocker.model.Others;
import com.obbemex.passwordlocker.model.Passport;
import com.obbemex.passwordlocker.model.Website;
import com.obbemex.passwordlocker.ui.AsyncTask.ReminderAsyncTask;
import com.obbemex.passwordlocker.ui.utils.ColorExpiryDateValidator;
import com.obbemex.passwordlocker.ui.utils.MyDateFormat;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;

import wei.mark.standout.StandOutWindow;

/**
 * Base fragment for the record list: it is its own loader callback for loader id 0, which
 * onViewCreated starts with initLoader and refresh later reuses through getLoader(0).
 */
public abstract class MainFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Category>> {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onViewCreated; a key's name and
	 * its saved value must match in both places.
	 */
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	private static final String IS_COLOR_TEXT_KEY = "isColorTextKey";
	private static final String IS_SHOWN_TRIAL_TOAST_KEY = "isShowTrialToastKey";
	private static final String KEY_DUAL_PANE_GROUP_POSITION = "dual_pane_group_pos";
	public ExpandableListView expListView;
	/**
	 * Last query given to setQueryTextFilter; it starts empty, so the first reapply after a load
	 * shows every group unfiltered.
	 */
	private String searchValue = "";
	private SampleAdapter mAdapter;
	private MyTextWatcher myTextWatcher;
	private EditText etSearch;
	/**
	 * Clear icon drawn at the right end of the search field while it holds text; its intrinsic
	 * width also defines the tap zone that clears the field.
	 */
	private Drawable x;
	/**
	 * First visible list position, pixel offset of the first visible row, and the group last
	 * clicked; getGroupView uses the last one to mark the selected group in two-pane mode.
	 */
	private int mListPosition = 0, mItemPosition = 0, onGroupClickedPosition = 0;
	/**
	 * List view state saved by onSaveInstanceState; getInstancesData restores it only when it is
	 * non-null.
	 */
	private Parcelable mListState = null;
	/**
	 * Category list currently shown, possibly filtered; click, delete and share handlers index
	 * into it, and both the filter and onLoadFinished replace it.
	 */
	public List<Category> group;
	/**
	 * Reminder look-ahead read from the system settings record; "0" turns expiry colouring off,
	 * any other value is handed to ColorExpiryDateValidator.
	 */
	private String expiryReminderLookAhead;
	private InterstitialAd mInterstitialAdUsage;
	private Resources res;
	public SearchView searchView;
	public MenuItem mItem;
	/**
	 * isColorText enables red expiry dates in child rows; isExpand is set by the filter so
	 * publishResults expands every remaining group after a non-empty search.
	 */
	private boolean isColorText, isExpand, isShownTrialToast;
	/**
	 * Static monitor shared by every instance of the fragment; only the empty-query branch of the
	 * filter holds it.
	 */
	private static final Object lock = new Object();
	private AlertDialog mDialog;
	/**
	 * Handler bound to the looper of the thread that creates the fragment; it defers the
	 * record-limit ad check until after the current callback returns.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Receiver registered for screen-off in registerScreenOffReceiver and removed again in
	 * onDestroy; the pair must stay balanced or unregisterReceiver throws.
	 */
	private SyncBroadcast mBroadCast = new SyncBroadcast();
	private Typeface tfHelveticaBold, tfHelveticaRegular;
	/**
	 * Localized category titles, static so the static DataLoader can read them; initDefaultValues
	 * fills them from resources before the loader starts.
	 */
	private static String bankGroupName,emailGroupName,webGroupName,creditGroupName,passportGroupName,
						idDocumentGroupName,membershipGroupName,giftCardGroupName,othersGroupName
						;
	
	/**
	 * Handed to DataLoader: message 1 turns the activity's indeterminate progress on when a load
	 * is forced, message 0 turns it off.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The message may be handled after the fragment detaches, when getActivity
                    // returns null.
                    if (getActivity() != null) {
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                    break;
                case 1:
                    if (getActivity() != null) {
                        getActivity().setProgressBarIndeterminateVisibility(true);
                    }
            }

            // Returning false lets the Handler's own handleMessage run too, which for a plain
            // Handler does nothing.
            return false;
        }
    });
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		try {
			SearchManager sm = (SearchManager) getActivity()
					.getSystemService(Context.SEARCH_SERVICE);
			this.mItem = menu.findItem(R.id.search);
			if (this.mItem != null) {
				this.searchView = (SearchView) MenuItemCompat
						.getActionView(this.mItem);
				// The magnifier icon is removed by a zero maximum width, wrap-content size, no
				// drawable and GONE, so it takes no space in the field.
				ImageView v = (ImageView) searchView
						.findViewById(R.id.search_mag_icon);
				if (v != null) {
					v.setAdjustViewBounds(true);
					v.setMaxWidth(0);
					v.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					v.setImageDrawable(null);
					v.setVisibility(View.GONE);
				}
				if (searchView != null) {
					// Links the field to the searchable configuration of the hosting activity's
					// component.
					searchView.setSearchableInfo(sm.getSearchableInfo(getActivity().getComponentName()));
					// Keeping the view expanded and not iconified shows the text box itself
					// instead of a search button.
					this.searchView.setIconifiedByDefault(false);
					this.searchView.setQueryHint(getActivity().getResources().getString(R.string.et_hint_enter_search_term));
					this.searchView.setIconified(false);
					this.searchView.clearFocus();
					this.searchView.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
					// Change and submit go through the same filter, so the list narrows on every
					// keystroke; returning true marks each event as handled.
					SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextChange(String newText) {
							setQueryTextFilter(newText);
							return true;
						}

						@Override
						public boolean onQueryTextSubmit(String query) {
							setQueryTextFilter(query);
							return true;
						}
					};

					this.searchView.setOnQueryTextListener(mQueryTextListener);
					this.searchView.requestFocusFromTouch();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Filter.filter runs the work asynchronously and publishes on the UI thread; the query is
	 * stored so broadcasts and reloads can reuse it. mAdapter must already exist, which
	 * initExpandableListView ensures in onViewCreated.
	 */
	public void setQueryTextFilter(String src) {
		mAdapter.getFilter().filter(src);
		searchValue = src;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the search field is never set up.
		setHasOptionsMenu(true);
		res = getResources();
		// Only the free build preloads an interstitial ad.
		if (!Constants.isPro())
			initInterstitialUsage();
		tfHelveticaBold = FontsHelper.getHelveticaBold(getActivity());
		tfHelveticaRegular = FontsHelper.getHelveticaRegular(getActivity());
	}

	/**
	 * Loads the ad ahead of time so showInterstitialUsage can show it at once; if it has not
	 * loaded when needed, that chance is skipped.
	 */
	private void initInterstitialUsage() {
		mInterstitialAdUsage = new InterstitialAd(getActivity());
		String adID = getActivity().getResources().getString(
				R.string.ads_interstitial);
		mInterstitialAdUsage.setAdUnitId(adID);
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdUsage.loadAd(adRequest);
	}

	/**
	 * Does nothing in the pro build, where the ad is never created, or while the ad is still
	 * loading.
	 */
	private void showInterstitialUsage() {
		if (mInterstitialAdUsage == null)
			return;
		if (mInterstitialAdUsage.isLoaded()) {
			mInterstitialAdUsage.show();
		}
	}

	/**
	 * In the free build, after each load, checks the record-edit limit; when reached it shows the
	 * ad, resets both counters and marks the first overrun once. Posting to mHandler runs this
	 * after onLoadFinished has returned.
	 */
	private void proceedAdsOnEditRecordLimit() {
		if (Constants.isPro())
			return;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (LimitRecordManager.getInstance(getActivity()).isLimit()) {
					showInterstitialUsage();
					LimitRecordManager.getInstance(getActivity())
							.resetRecordLimit();
					LimitRecordManager.getInstance(getActivity())
							.resetModifiedRecord();
					if (!LimitRecordManager.getInstance(getActivity())
							.isOverFirstTime()) {
						LimitRecordManager.getInstance(getActivity())
								.setOverFirstTime();
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_fragment_main,
				container, false);
		expListView = (ExpandableListView) rootView.findViewById(R.id.list);
		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.exp_footer_view, expListView, false);
		expListView.addFooterView(footerView,null,false);
		expListView.setFooterDividersEnabled(false);
		// With etSearch left null, refreshSearchValue and the adapter's notify methods fall back
		// to searchValue for the current query.
		this.etSearch = null;
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		res = getResources();
		initDefaultValues();

		checkIfShowCloudNeeded();
		checkIfRemindersNeeded();
		registerScreenOffReceiver();
		if (savedInstanceState != null) {
			mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
			mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
			mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
			isColorText = savedInstanceState.getBoolean(IS_COLOR_TEXT_KEY);
			isShownTrialToast = savedInstanceState.getBoolean(IS_SHOWN_TRIAL_TOAST_KEY);
			onGroupClickedPosition = savedInstanceState.getInt(KEY_DUAL_PANE_GROUP_POSITION);
		}
		// Reuses an existing loader with id 0 if the activity already has one, otherwise creates
		// it through onCreateLoader.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
		initFab(view);
	}

	/**
	 * Ties the floating add button to list scrolling; the scroll listeners only log, and a tap
	 * opens the category picker through fabListener.
	 */
	private void initFab(View rootView){
		FloatingActionButton mFloatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
		mFloatingActionButton.attachToListView(expListView, new ScrollDirectionListener() {
			@Override
			public void onScrollDown() {
				Log.d("ListViewFragment", "onScrollDown()");
			}

			@Override
			public void onScrollUp() {
				Log.d("ListViewFragment", "onScrollUp()");
			}
		}, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("ListViewFragment", "onScrollStateChanged()");
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d("ListViewFragment", "onScroll()");
			}
		});
		mFloatingActionButton.setOnClickListener(fabListener);
	}
	
	/**
	 * Resets flags and drops cached favicons, which loadFavicon fills again in onResume, then
	 * builds an empty list and adapter.
	 */
	private void initDefaultValues() {
		isExpand = false;
		isColorText = false;
		faviconFiles = null;
		faviconFileNames = null;
		webGroupName = getResources().getString(R.string.website_group_name);
		creditGroupName = getResources().getString(R.string.credit_card_group_name);
		emailGroupName = getResources().getString(R.string.email_group_name);
		bankGroupName = getResources().getString(R.string.bank_group_name);
		passportGroupName = getResources().getString(R.string.passport_group_name);
		idDocumentGroupName = getResources().getString(R.string.id_document_group_name);
		membershipGroupName = getResources().getString(R.string.membership_group_name);
		giftCardGroupName = getResources().getString(R.string.gift_card_group_name);
		othersGroupName = getResources().getString(R.string.others_group_name);
		initExpandableListView();
	}
	
	
	/**
	 * The new empty group list is the same object the adapter holds as both its displayed and
	 * original data until the first load replaces it.
	 */
	private void initExpandableListView() {
		group = new ArrayList<>();
		mAdapter = new SampleAdapter(getActivity(), group);
		expListView.setAdapter(mAdapter);
		expListView.setTextFilterEnabled(true);
		expListView.setOnChildClickListener(myChildItemClickListener);
		expListView.setOnGroupExpandListener(setOnGroupExpandListener);
		expListView.setOnItemLongClickListener(myOnItemLongClickListener);	
		expListView.setOnGroupClickListener(setOnGroupClickListener);
	}
	
	/**
	 * Search function
	 */
	private void initSearch() {
		// setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
		// intrinsic size or the icon would not be drawn.
		x = ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_cancel);
		x.setBounds(0, 0, this.x.getIntrinsicWidth() + 0,
				this.x.getIntrinsicHeight() + 0);
		myTextWatcher = new MyTextWatcher(this.etSearch, this.x);
		// The clear icon appears only when the field already has text.
		this.etSearch.setCompoundDrawables(null,
				null,
				this.etSearch.getText().toString().equals("") ? null
						: this.x, null);
		// A touch counts as a clear tap only when the icon is shown, on ACTION_UP, and right of
		// width minus right padding minus icon width; with width 600, padding 16 and icon 48, any
		// x above 536 clears the text and collapses every group. Returning false lets the field
		// still handle the touch.
		this.etSearch.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int groupCount;
				if (etSearch.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				if (event.getX() > etSearch.getWidth()
						- etSearch.getPaddingRight() - x.getIntrinsicWidth()) {

					etSearch.setText("");
					etSearch.setCompoundDrawables(null, null,
							null, null);
					groupCount = mAdapter.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
						expListView.collapseGroup(i);
					}
				}
				return false;
			}
		});
		this.etSearch.addTextChangedListener(this.myTextWatcher);
	}

	private void checkIfShowCloudNeeded() {
		// Pro build only; the flag is written before the dialog shows, so the cloud prompt appears
		// once per install even if dismissed.
		if (!Constants.isPro())
			return;
		SharedPreferences sPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		boolean isCloudSet = sPrefs.getBoolean("is_cloud_set", false);
		if (!isCloudSet) {
			// commit writes the flag synchronously before the dialog is shown.
			sPrefs.edit().putBoolean("is_cloud_set", true)
					.commit();
			showCloudDialog();
		}
	}

	private void showCloudDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.cloud_setting))
			.setMessage(getString(R.string.cloud_setup))
			.setPositiveButton(getString(R.string.cloud_yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainActivityTab) getActivity())
									.cloudSyncSettings();
						}
					})
			.setNegativeButton(getString(R.string.cloud_no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		// This local dialog is separate from the mDialog field that holds the add-category dialog.
		AlertDialog mDialog = builder.create();
		mDialog.show();
	}

	private void checkIfRemindersNeeded() {

		// getRemLookAhead must not return null, or equalsIgnoreCase below throws.
		expiryReminderLookAhead = DbAdapter.getSingleInstance()
				.getSystemObject().getRemLookAhead();

		// Any look-ahead other than "0" enables red expiry dates and starts the reminder task.
		if (!expiryReminderLookAhead.equalsIgnoreCase("0")) {
			isColorText = true;
			ReminderAsyncTask myTask = new ReminderAsyncTask(getActivity());
			myTask.execute();
		} else {
			isColorText = false;
		}
	}

	public void registerScreenOffReceiver() {
		// Registered in onViewCreated and unregistered in onDestroy, so each created view needs a
		// matching destroy.
		getActivity().registerReceiver(mBroadCast, new IntentFilter("android.intent.action.SCREEN_OFF"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadCast);
		if (this.etSearch != null)
			this.etSearch.removeTextChangedListener(this.myTextWatcher);
		if (PermissionHelper.newInstance(getContext()).isGrantedExternalStorage())
			downloadFavicon();
	}

	/**
	 * Starts the favicon download
	 */
	private void downloadFavicon() {
		// API 21 and later enqueue the download as job work; older releases start the service
		// directly.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
			DownloadFaviconJobService.enqueueWork(getActivity(), new Intent());
		} else {
			Intent intent = new Intent(getActivity(), DownloadFaviconService.class);
			getActivity().startService(intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save list state
	    mListState = expListView.onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, mListState);

        // Save list position
        mListPosition = expListView.getFirstVisiblePosition();
        outState.putInt(LIST_POSITION_KEY, mListPosition);

        // Save scroll position
        View v = expListView.getChildAt(0);
        // With no visible child the offset defaults to 0.
        mItemPosition = (v != null ? v.getTop() : 0);
        outState.putInt(ITEM_POSITION_KEY, mItemPosition);

        // Save colour text of expiry date
        outState.putBoolean(IS_COLOR_TEXT_KEY, isColorText);
        
        // Save first time to show trial toast
        outState.putBoolean(IS_SHOWN_TRIAL_TOAST_KEY, isShownTrialToast);

        // Save onClick position view
        outState.putInt(KEY_DUAL_PANE_GROUP_POSITION, onGroupClickedPosition);
	}

	@Override
	public void onResume() {
		// Each resume forces a fresh load, rereads favicons from storage, reapplies the current
		// query and closes any floating windows left open.
		super.onResume();
		refresh();
		loadFavicon();
		refreshSearchValue();
		closeStandOutWindows();
	}

	private void refresh() {
		// Requires loader 0 to exist; onViewCreated's initLoader runs before onResume, so it does.
		getActivity().getSupportLoaderManager().getLoader(0).forceLoad();
	}

	/**
	 * Parallel arrays: the name at index i belongs to the bitmap at index i, which getFavicon
	 * relies on when it matches names.
	 */
	private Bitmap[]  faviconFiles;
	private String[] faviconFileNames;

	private void loadFavicon() {
		GetFaviconFromStorage loadFavicon = new GetFaviconFromStorage();
		faviconFiles = loadFavicon.getFaviconFiles(getContext());
		faviconFileNames = loadFavicon.getFaviconNames();
	}

	/**
	 * With a search field, any non-empty trimmed text (length one or more) is set again to rerun
	 * the watcher's filter, with the cursor at the end; without one, searchValue is reapplied and
	 * broadcast.
	 */
	private void refreshSearchValue() {
		if (etSearch != null) {
			String currSearchValue = etSearch.getText().toString().trim();
			if (currSearchValue != null && ((currSearchValue.length() > 1) | currSearchValue.length() == 1)) {
				etSearch.setText(currSearchValue);
				etSearch.setSelection(currSearchValue.length());
			}
		} else {
			setQueryTextFilter(searchValue);
			sendMyBroadCast(searchValue);
		}
	}

	private void closeStandOutWindows() {
		// Closing the floating windows needs the overlay permission; without it none are open and
		// this is skipped.
		if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
			StandOutWindow.closeAll(getActivity(), StandoutGeneralWin.class);
			StandOutWindow.closeAll(getActivity(), StandoutWallet.class);
		}
	}

	/**
	 * Do jobs on Expandable listview
	 */
	public ExpandableListView.OnGroupExpandListener setOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			updateGroupExpOrColl(groupPosition);
		}
	};
	
	public abstract void updateGroupExpOrColl(int groupPosition);

	/**
	 * Describe: the system will call this method when user click any group
	 * item, we broadcast the group type so the list can be filtered by category
	 */
	public ExpandableListView.OnGroupClickListener setOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		// Broadcasts the clicked category's type and the current query inside this app's package,
		// records the position so getGroupView can mark it, and redraws. Returning true consumes
		// the click, so the list itself never expands or collapses the group here.
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			String groupType = group.get(groupPosition).getType();
			updateOnGroupOnClicked(groupPosition, groupType);
			Intent mIntent = new Intent();
			mIntent.putExtra("C_TYPE", groupType);
			mIntent.putExtra("key_search_value", searchValue);
			mIntent.setAction("ACTION_BASE_LIST_FRAGMENT");
			mIntent.setPackage(getActivity().getPackageName());
			getActivity().sendBroadcast(mIntent);
			onGroupClickedPosition = groupPosition;
			mAdapter.notifyDataSetChanged();
			return true;
		}
	};
	
	public abstract void updateOnGroupOnClicked(int groupPosition, String groupType);

	public ExpandableListView getExpandable() {
		return expListView;
	}

	/**
	 * When delete item would be called
	 *
	 * @param myGroupPosition
	 * @param myChildPosition
	 */
	protected void onChildItemDelete(int myGroupPosition, int myChildPosition) {
		DBObject myItem = group.get(myGroupPosition).getItems()
				.get(myChildPosition);
		boolean result = myItem.delete();
		if (result) {
			mAdapter.removeItem(group.get(myGroupPosition).getType(),
					myItem.getId());
			mAdapter.notifyDataSetChanged();
			toast(R.string.toast_deleted);
		}
	}

	/**
	 * Call edit items
	 *
	 * @param groupPosition
	 * @param childPosition
	 */
	protected void onChildItemEdit(int groupPosition, int childPosition) {

		String strGroupType = group.get(groupPosition).type;

		if (strGroupType.equalsIgnoreCase("Web Logins")) {
			startMyActivity(group.get(groupPosition).getItems()
				.get(childPosition), "key_row_id", WebLoginActivity.class);
			getActivity().overridePendingTransition(R.anim.activity_in,
						R.anim.activity_out);
		} else if (strGroupType.equalsIgnoreCase("Credit Cards")) {
			
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", CreditCardActivity.class);
			getActivity().overridePendingTransition(R.anim.activity_in,
					R.anim.activity_out);
		} else if (strGroupType.equalsIgnoreCase("Email Accounts")) {
		
			startMyActivity(this.group.get(groupPosition).getItems()
							.get(childPosition), "key_row_id", EmailAccountActivity.class);
			getActivity().overridePendingTransition(R.anim.activity_in,
					R.anim.activity_out);
		} else if (strGroupType.equalsIgnoreCase("Bank Accounts")) {
			
			startMyActivity(group.get(groupPosition).getItems()
				.get(childPosition), "key_row_id", BankAccountActivity.class);
			getActivity().overridePendingTransition(R.anim.activity_in,
					R.anim.activity_out);
		} else if (strGroupType.equalsIgnoreCase("Passports")) {
			
			startMyActivity(this.group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", PassportActivity.class);
			getActivity().overridePendingTransition(R.anim.activity_in,
						R.anim.activity_out);
		} else if (strGroupType.equalsIgnoreCase("ID Documents")) {
		
		startMyActivity(this.group.get(groupPosition).getItems().get(childPosition),
						"key_row_id", IDDocumentActivity.class);
			getActivity().overridePendingTransition(R.anim.activity_in,
                    R.anim.activity_out);
		} else if (strGroupType.equalsIgnoreCase("Memberships")) {
			
			startMyActivity(group.get(groupPosition).getItems().get(childPosition),
				"key_row_id", MembershipActivity.class);
			getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		} else if (strGroupType.equalsIgnoreCase("Gift Cards / Vouchers")) {
			startMyActivity(group.get(groupPosition).getItems().get(childPosition),
				"key_row_id", GiftCardActivity.class);
			getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		} else if (strGroupType.equalsIgnoreCase("Others")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", OthersActivity.class);
			getActivity().overridePendingTransition(R.anim.activity_in,
					R.anim.activity_out);
		}
	}

	private ExpandableListView.OnChildClickListener myChildItemClickListener = new ExpandableListView.OnChildClickListener() {

		// A child tap opens the record's editor; returning true consumes it.
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			onChildItemEdit(groupPosition, childPosition);
			return true;
		}
	};

	private AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// The id received is the adapter's combined id; since getGroupId and getChildId return the
		// positions themselves, it decodes straight to group and child positions. Group
		// long-presses return false and fall through to default handling.
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			int itemType = ExpandableListView.getPackedPositionType(id);
			if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				int myChildPosition = ExpandableListView
						.getPackedPositionChild(id);
				int myGroupPosition = ExpandableListView
						.getPackedPositionGroup(id);
				itemLongClicked(myGroupPosition, myChildPosition);
				return true; // true if the callback consumed the long click,
								// false otherwise
			} else {
				return false;
			}
		}
	};

	/**
	 * The two-pane list's long-press menu, for a record of these groups: 1 deletes it once
	 * confirmed, 2 shares it.
	 */
	void onRecordDeleteOrShare(DBObject record, int item) {
		// Finds the record by type and id across all displayed groups and acts on the first match
		// only; with no match nothing happens, and any item other than 1 shares.
		for (int g = 0; g < group.size(); g++) {
			List<DBObject> items = group.get(g).getItems();
			for (int c = 0; c < items.size(); c++) {
				if (items.get(c).getType() == record.getType() && items.get(c).getId() == record.getId()) {
					if (item == 1) confirmDeleteRecord(g, c);
					else onChildItemShare(g, c);
					return;
				}
			}
		}
	}

	private void itemLongClicked(final int myGroupPosition,
			final int myChildPosition) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setIcon(R.drawable.ic_open_with_black_24dp);
		builder.setTitle(getResources().getString(R.string.long_click_dialog_title));
		builder.setItems(R.array.long_clicked_dialog_list,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						switch (item) {
							case 0:
								dialog.dismiss();
								onChildItemEdit(myGroupPosition, myChildPosition);
								break;
							case 1:
								dialog.dismiss();
								confirmDeleteRecord(myGroupPosition, myChildPosition);
								break;
							case 2:
								dialog.dismiss();
								onChildItemShare(myGroupPosition, myChildPosition);
						}
					}
				});
		AlertDialog dialog = builder.create();
		// getWindow is non-null once create has run, so the pop animation can be set before show.
		dialog.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		dialog.show();
	}

	/**
	 * Share the record through the email app
	 *
	 * @param myGroupPosition
	 * @param myChildPosition
	 */
	protected void onChildItemShare(int myGroupPosition, int myChildPosition) {
		// The record's name becomes the subject and its formatted data the body.
		DBObject myItem = this.group.get(myGroupPosition).getItems().get(myChildPosition);
		String Subject = myItem.getName();
		String Message = myItem.getFormattedData(getActivity());
		ShareHelper.shareToGmail(getActivity(), Subject, Message);
	}

	private void confirmDeleteRecord(final int groupPos, final int childPos) {
		// Deletion runs only after OK; Cancel just closes the dialog.
		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.dialog_title_confirmation))
				.setMessage(getString(R.string.dialog_msg_confirmation))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								onChildItemDelete(groupPos, childPos);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Search field watcher: only afterTextChanged does work, updating the clear icon and
	 * refiltering the adapter on every edit.
	 */
	public class MyTextWatcher implements TextWatcher {
		private EditText etQTitle;
		private Drawable x;

		public MyTextWatcher(EditText et, Drawable x) {
			this.etQTitle = et;
			this.x = x;
		}

		@Override
		public void afterTextChanged(Editable s) {
			etQTitle.setCompoundDrawables(null,
					null,
					etQTitle.getText().toString().equals("") ? null : x, null);
			// Skips filtering while the adapter or its filter is missing.
			if (mAdapter == null || mAdapter.getFilter() == null)
				return;
			((Filterable) mAdapter).getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Holds two lists: mOriginalValues is the full data from the loader and categories is what is
	 * displayed; after changeData they are the same list until a filter publishes a new one.
	 */
	public class SampleAdapter extends BaseExpandableListAdapter implements
			Filterable {
		Context ctx;
		private List<Category> categories;
		private List<Category> mOriginalValues;
		private Filter mFilter;

		/**
		 * Both fields refer to the given list itself, so later changes to that list show in both.
		 */
		public SampleAdapter(Context context, List<Category> mCategories) {
			this.categories = mCategories;
			mOriginalValues = mCategories;
		}

		public SampleAdapter() {
		}

		/**
		 * Item count for a type in the unfiltered data, matched case-sensitively; returns 0 when
		 * no category has that type, for example when the loader dropped it as empty.
		 */
		public int getGroupSize(String groupType) {
			int result = 0;
			for (Category ctg : mOriginalValues) {
				if (ctg.type.equals(groupType)) {
					result = ctg.items.size();
					break;
				}
			}
			return result;
		}

		/**
		 * Replaces both displayed and original data with the new list and redraws, clearing any
		 * filtered view.
		 */
		public void changeData(List<Category> categories) {
			this.categories = categories;
			mOriginalValues = categories;
			notifyDataSetChanged();
		}

		/**
		 * Removes the first item with the given id from categories of that type, first in the
		 * displayed list and then in the original; when both share one item list, the second pass
		 * finds nothing left to remove. The flag stops the loop before iterator.next runs again,
		 * which a fail-fast list would reject after a direct remove.
		 */
		public void removeItem(String groupName, int childId) {
			for (Category ctg : categories) {
				if (ctg.type.equals(groupName)) {
					boolean isFoundItem = true;
					Iterator<DBObject> iterator = ctg.items.iterator();
					while (iterator.hasNext() && isFoundItem) {
						DBObject dbobt = iterator.next();
						if (dbobt.getId() == childId) {
							ctg.items.remove(dbobt);
							isFoundItem = false;
						}
					}
				}
			}

			for (Category ctg : mOriginalValues) {
				if (ctg.type.equals(groupName)) {
					boolean isFoundItem = true;
					Iterator<DBObject> iterator = ctg.items.iterator();
					while (iterator.hasNext() && isFoundItem) {
						DBObject dbobt = iterator.next();
						if (dbobt.getId() == childId) {
							ctg.items.remove(dbobt);
							isFoundItem = false;
						}
					}
				}
			}
		}

		/**
		 * Created once and reused, so every query runs through the same filter object.
		 */
		@Override
		public Filter getFilter() {
			if (mFilter == null)
				mFilter = new ExpendableListFilter();

			return mFilter;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return categories.get(groupPosition).getItems().get(childPosition);
		}

		/**
		 * Ids are positions; with hasStableIds false the list does not rely on them across data
		 * changes.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return categories.get(groupPosition).getItems().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return categories.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return categories.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final ViewHolderHeader holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.group_row, null);
				holder = new ViewHolderHeader();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_group_name);

				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.ivExpended = (ImageView) convertView.findViewById(R.id.iv_expanded);
				holder.ivCollapsed = (ImageView) convertView.findViewById(R.id.iv_collapsed);
				holder.ivExpended.setColorFilter(ContextCompat.getColor(
						convertView.getContext(), android.R.color.black), PorterDuff.Mode.MULTIPLY);
				holder.ivCollapsed.setColorFilter(ContextCompat.getColor(
						convertView.getContext(), android.R.color.darker_gray), PorterDuff.Mode.MULTIPLY);
				holder.tvName.setTypeface(tfHelveticaBold);
				holder.tvName.setTextSize(18);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderHeader) convertView.getTag();
			}
			Category item = (Category) getGroup(groupPosition);
			holder.ivIcon.setImageResource(getIcon(item.getType()));
			holder.tvName.setText(item.name + " (" + categories.get(groupPosition).getItems().size() + ")");
			if (!isTwoPane()) {
				if (isExpanded) {
					holder.ivCollapsed.setVisibility(View.GONE);
					holder.ivExpended.setVisibility(View.VISIBLE);
				} else {
					holder.ivExpended.setVisibility(View.GONE);
					holder.ivCollapsed.setVisibility(View.VISIBLE);
				}
			} else {
				if (isExpanded) {
					holder.ivCollapsed.setVisibility(View.GONE);
					holder.ivExpended.setVisibility(View.GONE);
				} else if (onGroupClickedPosition == groupPosition) {
					holder.ivExpended.setVisibility(View.VISIBLE);
					holder.ivCollapsed.setVisibility(View.GONE);
					// Before API 11 setRotation does not exist, so a 1 ms rotation held with
					// fillAfter gives the same lasting turn.
					if (Build.VERSION.SDK_INT < 11) {
						RotateAnimation ra = new RotateAnimation(0, -90);
						ra.setDuration(1);
						ra.setFillAfter(true);
						holder.ivExpended.startAnimation(ra);
					} else {
						holder.ivExpended.setRotation(-90);
					}
				} else {
					holder.ivExpended.setVisibility(View.GONE);
					holder.ivCollapsed.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT < 11) {
						RotateAnimation ra = new RotateAnimation(0, 0);
						ra.setDuration(1);
						ra.setFillAfter(true);
						holder.ivExpended.startAnimation(ra);
					} else {
						holder.ivExpended.setRotation(0);
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Unknown types fall back to the web login icon.
		 */
		private int getIcon(String groupType) {
			if (groupType.equalsIgnoreCase("Web Logins")) {
				return R.drawable.ic_action_weblogin;
			} else {
				if (groupType.equalsIgnoreCase("Credit Cards")) {
					return R.drawable.ic_action_creditcard;
				} else if (groupType.equalsIgnoreCase("Bank Accounts")) {
					return R.drawable.ic_action_bankaccount;
				} else if (groupType.equalsIgnoreCase("Email Accounts")){
					return R.drawable.ic_action_emailaccount;
				} else if (groupType.equalsIgnoreCase("Passports")) {
					return R.drawable.ic_action_passport;
				} else if (groupType.equalsIgnoreCase("ID Documents")) {
					return R.drawable.ic_action_iddocument;
				} else if (groupType.equalsIgnoreCase("Memberships")) {
					return R.drawable.ic_action_membership;
				} else if (groupType.equalsIgnoreCase("Gift Cards / Vouchers")) {
					return R.drawable.ic_action_giftcardnvouchers;
				} else if (groupType.equalsIgnoreCase("Others")) {
					return R.drawable.ic_action_others;
				}
			}
			return R.drawable.ic_action_weblogin;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View viewresult;

			if (convertView == null) {
				viewresult = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_row_new, null);
				holder = new ViewHolder();
				holder.tileName = (TextView) viewresult
						.findViewById(R.id.tv_item_name);
				holder.loginID = (TextView) viewresult
						.findViewById(R.id.tv_item_login);
				holder.loginPass = (TextView) viewresult
						.findViewById(R.id.tv_item_password);
				holder.imgWebsite = (ImageView) viewresult
						.findViewById(R.id.iv_row_type_s);
				holder.imgWebsite_layout = (ImageView) viewresult
						.findViewById(R.id.iv_row_type);
				holder.imgEyes = (ImageView) viewresult
						.findViewById(R.id.imview_eye_shut_open);
				
				
				holder.tileName.setTypeface(tfHelveticaBold);
				holder.loginID.setTypeface(tfHelveticaRegular);
				holder.loginPass.setTypeface(tfHelveticaRegular);
				viewresult.setTag(holder);
			} else {
				viewresult = convertView;
				holder = (ViewHolder) viewresult.getTag();
			}

			// Passports, ID documents, memberships and gift cards open the editor; an Others
			// record without password opens its editor as a new task; every other record flips its
			// show-password flag and redraws, which the bind code turns into plain or masked text.
			holder.imgEyes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View imageView) {
					String groupType = categories.get(groupPosition).type;
					if (groupType.equalsIgnoreCase("Passports")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if (groupType.equalsIgnoreCase("ID Documents")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if (groupType.equalsIgnoreCase("Memberships")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if (groupType.equalsIgnoreCase("Gift Cards / Vouchers")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if (groupType.equalsIgnoreCase("Others")) {
						Others currOthers = (Others) group.get(groupPosition).getItems().get(childPosition);
						if (currOthers.getPassword() == null) {
							Intent i = new Intent(getActivity(),
									OthersActivity.class);
							i.putExtra("key_row_id", currOthers.getId());
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						} else if (currOthers.getPassword() != null) {
							DBObject object = (DBObject) getChild(
									groupPosition, childPosition);
							object.setShowPassword(!object.isShowPassword());
							notifyDataSetChanged();
						}
					} else {
						DBObject object = (DBObject) getChild(groupPosition, childPosition);
						object.setShowPassword(!object.isShowPassword());
						notifyDataSetChanged();
					}
				}
			});

			// Counts the tap toward the ad limit, then gathers what each type needs (URL,
			// password, id, title) and hands it to goWebsiteIntentNew, or showStandoutWindow for
			// credit cards; without overlay permission it asks the activity to request it instead.
			holder.imgWebsite_layout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View imageView) {
							String groupType = categories.get(groupPosition).type;
							if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
								proceedAdsOnTapStandoutWin();
							}
							if (groupType.equalsIgnoreCase("Web Logins")
									|| groupType.equalsIgnoreCase("Email Accounts")) {
								if (groupType.equalsIgnoreCase("Web Logins")) {
									Website website = (Website) categories.get(groupPosition).getItems().get(childPosition);
									String webUrl = website.getUrl();
									String webPass = website.getPass();
									int rowId = website.getId();
		 							String titleName = website.getName();
		 							if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
										goWebsiteIntentNew(webUrl, webPass, groupType, rowId, titleName);
									} else {
		 								myRequestPermissionSystemAlertWindow();
									}
								} else {
									Email eml = (Email) categories.get(groupPosition).getItems().get(childPosition);
									String emlPass = eml.getPass();
									int rowId = eml.getId();
									String titleName = eml.getName();
		 							if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
		 								goWebsiteIntentNew(null, emlPass, groupType, rowId, titleName);
									} else {
		 								myRequestPermissionSystemAlertWindow();
									}
								}
							} else if (groupType.equalsIgnoreCase("Credit Cards")) {
								CreditCard creditcard = (CreditCard) categories.get(groupPosition).getItems().get(childPosition);
								int rowId = creditcard.getId();
								String cardName = creditcard.getName();
								String cardUrl = creditcard.getRewardsSiteUrl();
		 						if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
									showStandoutWindow(rowId, cardName, cardUrl);
								} else {
		 							myRequestPermissionSystemAlertWindow();
								}
							} else if (groupType.equalsIgnoreCase("Bank Accounts")) {
								BankAcc bankAcc = (BankAcc) categories.get(
										groupPosition).getItems().get(childPosition);
								String titleName = bankAcc.getName();
								int rowId = bankAcc.getId();
								if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
									goWebsiteIntentNew(null, null, groupType, rowId, titleName);
								} else {
									myRequestPermissionSystemAlertWindow();
								}
							} else if (groupType.equalsIgnoreCase("Passports")) {
								Passport passport = (Passport)group.get(groupPosition).getItems().get(childPosition);
								String titleName = passport.getName();
								int rowId = passport.getId();
								if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
									goWebsiteIntentNew(null, null, groupType, rowId, titleName);
								} else {
									myRequestPermissionSystemAlertWindow();
								}
							} else if (groupType.equalsIgnoreCase("ID Documents")) {
								IDDocument idDoc = (IDDocument)group.get(groupPosition).getItems().get(childPosition);
								String titleName = idDoc.getName();
								int rowId = idDoc.getId();
								if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
									goWebsiteIntentNew(null, null, groupType, rowId, titleName);
								} else {
									myRequestPermissionSystemAlertWindow();
								}
							} else if (groupType.equalsIgnoreCase("Memberships")) {
								Membership member = (Membership) group.get(groupPosition).getItems().get(childPosition);
								String webUrl = member.getWebsiteUrl();
								int rowId = member.getId() ;
								String titleName = member.getName() ;
								if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
									goWebsiteIntentNew(webUrl, null, groupType, rowId, titleName);
								} else {
									myRequestPermissionSystemAlertWindow();
								}
							} else if (groupType.equalsIgnoreCase("Gift Cards / Vouchers")) {
								GiftCard giftCard = (GiftCard) group.get(groupPosition).getItems().get(childPosition);
								int rowId = giftCard.getId();  
								String titleName = giftCard.getName(); 
								if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
									goWebsiteIntentNew(null, null, groupType, rowId, titleName);
								} else {
									myRequestPermissionSystemAlertWindow();
								}
							} else if (groupType.equalsIgnoreCase("Others")) {
								Others other = (Others) group.get(groupPosition).getItems().get(childPosition);
								String userPass = other.getPassword();
								int rowId = other.getId();  
								String titleName = other.getName();
								if (PermissionHelper.newInstance(getActivity()).isGrantedSystemAlertWindow()) {
									goWebsiteIntentNew(null, userPass, groupType, rowId, titleName);
								} else {
									myRequestPermissionSystemAlertWindow();
								}
							}
						}
					});

			// The three display lines are read once here and reused by every type branch below.
			String name = categories.get(groupPosition).getItems().get(childPosition).getLine1();
			String login = categories.get(groupPosition).getItems().get(childPosition).getLine2(getActivity());
			String loginPass = categories.get(groupPosition).getItems().get(childPosition).getLine3(getActivity());
			Boolean isShow = categories.get(groupPosition).getItems()
					.get(childPosition).isShowPassword();
			String groupType = categories.get(groupPosition).type;
			// Replaces the literal text "null" that the display lines can contain.
			String str_na = getResources().getString(R.string.na);

			if (groupType.equalsIgnoreCase("Web Logins")
					|| groupType.equalsIgnoreCase("Email Accounts")) {
				if (groupType.equalsIgnoreCase("Web Logins")) {
					Website website = (Website) categories.get(groupPosition).getItems().get(childPosition);
					// A blank url, or one of up to three characters, shows the generic icon.
					if (website.getUrl() == null || website.getUrl().length() < 4) {
						holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
						holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
						holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
					} else if (website.getUrl() != null && website.getUrl().length() > 3) {
						// URLs of four or more characters go through the favicon lookup.
						getFavicon(website.getUrl(), holder.imgWebsite_layout, holder.imgWebsite);
					}
					if (!isShow) {
						holder.imgEyes.setImageResource(R.drawable.eye_open);
						// htmlEncode keeps characters such as < or & in the line literal before it
						// is bolded.
						Spanned primeString = Html.fromHtml("<b>" + TextUtils.htmlEncode(loginPass) + "</b>");
						holder.loginPass.setText(primeString);
					} else if (isShow) {
						holder.imgEyes.setImageResource(R.drawable.eye_shut);
						// When the flag is set, the label is followed by the password as masked by
						// PassUtil.hidePass.
						String showpass = res.getString(R.string.login_pass) + PassUtil.hidePass(website.getPass());
						holder.loginPass.setText(showpass);
					}
				} else {
					holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
					holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
					holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
					if (!isShow) {
						holder.imgEyes.setImageResource(R.drawable.eye_open);
						Spanned primeString;
						primeString = Html.fromHtml("<b>" + TextUtils.htmlEncode(loginPass) + "</b>");
						holder.loginPass.setText(primeString);
					} else if (isShow) {
						Email eml = (Email) categories.get(groupPosition).getItems().get(childPosition);
						holder.imgEyes.setImageResource(R.drawable.eye_shut);
						String showpass = res.getString(R.string.login_pass)+ PassUtil.hidePass(eml.getPass());
						holder.loginPass.setText(showpass);
					}
				}
				holder.tileName.setText(name);
				holder.loginID.setText(login);
			} else {
				if (groupType.equalsIgnoreCase("Credit Cards")) {
					// Credit card rows show the brand icon and an expiry with dashes; when
					// colouring is on and the validator reports the date within the look-ahead,
					// the expiry label and date are wrapped in red.
					creditCardImageSettings(groupPosition, childPosition, holder.imgWebsite_layout, holder.imgWebsite);
					CreditCard card = (CreditCard) categories.get(groupPosition).getItems().get(childPosition);
					String expDate = card.getExpDate();
					String expDateWithDash = CreditCard.convertExpDateFormatWithDash(expDate);
					
					String strExpiry = res.getString(R.string.expriry);
					String strCCV = res.getString(R.string.ccv);
					String strPin = res.getString(R.string.pin);
					String strCCVValue = card.getCcv();
					String strPinValue = card.getPin();
					String myColouredExpDate = strExpiry + expDateWithDash;
					String myCCVPin = strCCV + strCCVValue + " " + strPin + strPinValue;
					if (!isShow) {
						holder.imgEyes.setImageResource(R.drawable.eye_open);
						String primeString = loginPass.replaceAll("null",
								str_na);
						if (ColorExpiryDateValidator.isColorExpiryDate2(expDate, expiryReminderLookAhead) && isColorText) {
							String colorpiece = "<font color='%1$s'><b>%2$s</b></font>";
							// The format fills %1$s with the colour and %2$s with the expiry text,
							// then appends the CCV and PIN labels and values in bold.
							String myPass = String.format(colorpiece,"red",myColouredExpDate)+ "<b> " + myCCVPin + "</b>";
							holder.loginPass.setText(Html.fromHtml(myPass));
						} else {
							Spanned colouredPass;
							colouredPass = Html.fromHtml("<b>"
									+ primeString + "</b>");
							holder.loginPass.setText(colouredPass);
						}
					} else if (isShow) {
						holder.imgEyes.setImageResource(R.drawable.eye_shut);
						// Only digits are masked, so "CCV 123 PIN 4567" becomes "CCV *** PIN ****"
						// while labels stay readable.
						String viewPass = myCCVPin.replaceAll("[0-9]", "*");
						if (ColorExpiryDateValidator.isColorExpiryDate2(expDate, expiryReminderLookAhead) && isColorText) {
							String colorpiece = "<font color='%1$s'>%2$s</font>";
							String myPass = String.format(colorpiece,"red",myColouredExpDate) + " " + viewPass;
							holder.loginPass.setText(Html.fromHtml(myPass));
						} else {
							String colouredPass = myColouredExpDate + " "
									+ viewPass;
							holder.loginPass.setText(colouredPass);
						}
					}
					holder.tileName.setText(name);
					holder.loginID.setText(login);
				} else {
					if (groupType.equalsIgnoreCase("Bank Accounts")) {
						holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
						holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
						holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
						if (!isShow) {
							holder.imgEyes.setImageResource(R.drawable.eye_open);
							String primeString = loginPass.replaceAll("null", str_na);
							Spanned colouredPass;
							colouredPass = Html.fromHtml("<b>" + primeString+ "</b>");
							holder.loginPass.setText(colouredPass);
						} else if (isShow) {
							holder.imgEyes.setImageResource(R.drawable.eye_shut);
							String viewPass = loginPass.replaceAll("null",
									str_na);
							String extractedPass = viewPass.replaceAll(
									"[0-9]", "*");
							holder.loginPass.setText(extractedPass);
						}
						holder.tileName.setText(name);
						holder.loginID.setText(login);
					} else {
						if (groupType.equalsIgnoreCase("Passports")) {
							holder.imgWebsite_layout
									.setImageResource(R.drawable.popup_icon);
							holder.imgWebsite
									.setBackgroundResource(R.drawable.web_icon_transparents);
							holder.imgWebsite
									.setImageResource(R.drawable.web_icon_transparents);
							// Passports have no password toggle, so the eye is set to a
							// transparent image.
							holder.imgEyes
									.setImageResource(R.drawable.web_icon_transparents);

							Passport passport = (Passport) categories.get(groupPosition).getItems().get(childPosition);
							String dateExpired = passport.getExpiryDate();
							// The stored date is parsed as YYYYMMDD and formatted for the current
							// locale before display.
							String extractedDate = MyDateFormat.calendarToStringFormater(MyDateFormat.convertYYYYMMDDToCalendar(dateExpired), getActivity());
							if (ColorExpiryDateValidator.isColorExpiryDate( dateExpired, expiryReminderLookAhead) && isColorText) {
								String colorpiece = loginPass + "<font color='red'>" + extractedDate+ "</font>";
								holder.loginPass.setText(Html.fromHtml(colorpiece));
							} else {
								String colorpiece = loginPass + extractedDate;
								holder.loginPass.setText(colorpiece);
							}
							holder.tileName.setText(name);
							holder.loginID.setText(login);
						} else if (groupType.equalsIgnoreCase("ID Documents")) {
							holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
							holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
							holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
							holder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
							IDDocument idDoc = (IDDocument) categories.get(groupPosition).getItems().get(childPosition);
							String issueDate = idDoc.getIssueDate();
							String formatedIssueDate = MyDateFormat.calendarToStringFormater(
									MyDateFormat.convertYYYYMMDDToCalendar(issueDate), getActivity());
							holder.tileName.setText(name);
							holder.loginID.setText(login);
							// ID documents show the issue date and never colour it.
							holder.loginPass.setText(loginPass + formatedIssueDate);
						} else if (groupType.equalsIgnoreCase("Memberships")) {
							Membership member = (Membership) categories.get(groupPosition).getItems().get(childPosition);
							String webUrl = member.getWebsiteUrl();
							// Memberships look up a favicon only when a URL is stored; otherwise
							// the generic icons are used.
							if (webUrl != null) {
								getFavicon(webUrl,
										holder.imgWebsite_layout,
										holder.imgWebsite);
							} else { 
								holder.imgWebsite_layout
										.setImageResource(R.drawable.popup_icon);
								holder.imgWebsite
										.setBackgroundResource(R.drawable.web_icon_transparents);
								holder.imgWebsite
										.setImageResource(R.drawable.web_icon_transparents); 
							}
							holder.imgEyes
									.setImageResource(R.drawable.web_icon_transparents); 
							String myMemberNumber = loginPass;
							if (member.getExpiryDate() != null) {
								String dateExpired = member.getExpiryDate();
								String extractedDate = MyDateFormat.calendarToStringFormater(MyDateFormat.convertYYYYMMDDToCalendar(dateExpired), getActivity());
								if (ColorExpiryDateValidator.isColorExpiryDate(dateExpired, 
										expiryReminderLookAhead) && isColorText) {
									String colorpiece = myMemberNumber + "<font color='red'>"+ extractedDate + "</font>"; 
									holder.loginPass.setText(Html.fromHtml(colorpiece));
								} else {
									String neutralPiece = myMemberNumber	+ extractedDate;
									holder.loginPass.setText(neutralPiece);
								}
							} else {
								holder.loginPass.setText(myMemberNumber);
							}
							holder.tileName.setText(name);
							holder.loginID.setText(login);
						} else {
							if (groupType.equalsIgnoreCase("Gift Cards / Vouchers")) {
								holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
								holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
								holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
								holder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
								GiftCard gift = (GiftCard) categories.get(groupPosition).getItems().get(childPosition);
								String expiryDate = gift.getExpiryDate();
								// An expiry that is null or at most two characters counts as
								// absent and shows the not-available text.
								if (expiryDate == null || expiryDate.length() <= 2) { 
									String colorpiece = loginPass + str_na;
									holder.loginPass.setText(colorpiece);
								} else { 
									String extractedDate = MyDateFormat.calendarToStringFormater(MyDateFormat.convertYYYYMMDDToCalendar(expiryDate), getActivity());
									if (ColorExpiryDateValidator.isColorExpiryDate( expiryDate, expiryReminderLookAhead) && isColorText) {
										String colorpiece = loginPass + "<font color='red'>"+ extractedDate + "</font>"; 
										holder.loginPass.setText(Html.fromHtml(colorpiece));
									} else {
										String neutralPiece = loginPass+ extractedDate;
										holder.loginPass.setText(neutralPiece);
									}
								}
								holder.tileName.setText(name);
								holder.loginID.setText(login); 
							} else if (groupType.equalsIgnoreCase("Others")) {
								// Others rows have four shown cases by flag and whether a login
								// name exists; without a login name the masked password moves to
								// the login row. Records without a password hide the eye, with or
								// without notes. The single & gives the same result as && here
								// because both operands are plain booleans.
								Others other = (Others) categories.get(groupPosition).getItems().get(childPosition);
								holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
								holder.imgWebsite .setBackgroundResource(
										R.drawable.web_icon_transparents);
								holder.imgWebsite
										.setImageResource(R.drawable.web_icon_transparents);
								String userPassword = other.getPassword();
								String loginName = other.getLoginId();
								String notes = other.getNotes();
								if (!isShow & userPassword != null && loginName != null) {
									holder.imgEyes.setImageResource(R.drawable.eye_open);
									Spanned colouredPass;
									colouredPass = Html.fromHtml("<b>" + loginPass+ "</b>");
									holder.loginID.setText(login);
									holder.loginPass.setText(colouredPass);
								} else if (isShow & userPassword != null && loginName != null) {
									holder.imgEyes.setImageResource(R.drawable.eye_shut);
									// "(?s)." matches every character including line breaks, so a
									// password of five characters shows five asterisks.
									String showpass = res
											.getString(R.string.password_or_pin)
											+ ": "
											+ other.getPassword()
													.replaceAll(
															"(?s).", "*");
									holder.loginID.setText(login);
									holder.loginPass.setText(showpass);
								} else if (!isShow & userPassword != null && loginName == null) {
									holder.imgEyes.setImageResource(R.drawable.eye_open);
									Spanned primeString;
									primeString = Html.fromHtml("<b>" + login + "</b>");
									holder.loginPass.setText(loginPass);
									holder.loginID.setText(primeString); 
								} else if (isShow & userPassword != null && loginName == null) {
									holder.imgEyes.setImageResource(R.drawable.eye_shut);
									String showpass = res
											.getString(R.string.password_or_pin)
											+ ": "
											+ other.getPassword()
													.replaceAll(
															"(?s).", "*");
									holder.loginPass.setText(loginPass);
									holder.loginID.setText(showpass);
								} else if (notes != null) {
									holder.loginID.setText(login);
									holder.loginPass.setText(loginPass); 
									holder.imgEyes
											.setImageResource(R.drawable.web_icon_transparents);
								} else {
									holder.loginID.setText(login);
									holder.loginPass.setText(loginPass);
									holder.imgEyes
											.setImageResource(R.drawable.web_icon_transparents);
								}
								holder.tileName.setText(name);
							}
						}
					}
				}
			}
			return viewresult;
		}

		/**
		 * Picks the brand image from the one-letter category code, ignoring case; a code outside
		 * the listed letters sets no brand image.
		 */
		private void creditCardImageSettings(int groupPosition,
				int childPosition, ImageView imgWebsite_layout,
				ImageView imgWebsite) {
			CreditCard card = (CreditCard) categories.get(groupPosition)
					.getItems().get(childPosition);
			String comparedWith = card.getCategory();
			imgWebsite_layout.setImageResource(R.drawable.ic_action_weblogin);
			imgWebsite.setBackgroundResource(R.drawable.ic_white);
			if (comparedWith.equalsIgnoreCase("V")) {
				imgWebsite.setImageResource(R.drawable.visa_icon);
			} else if (comparedWith.equalsIgnoreCase("M")) {
				imgWebsite.setImageResource(R.drawable.mastercard_icon);
			} else if (comparedWith.equalsIgnoreCase("A")) {
				imgWebsite.setImageResource(R.drawable.amex_icon);
			} else if (comparedWith.equalsIgnoreCase("D")) {
				imgWebsite.setImageResource(R.drawable.discover_icon);
			} else if (comparedWith.equalsIgnoreCase("J")) {
				imgWebsite.setImageResource(R.drawable.jcb_icon);
			} else if (comparedWith.equalsIgnoreCase("O")) {
				imgWebsite.setImageResource(R.drawable.other_credit_card_icon);
			} else if (comparedWith.equalsIgnoreCase("N")) {
				imgWebsite.setImageResource(R.drawable.diners_icon);
			}
		}
		
		@SuppressWarnings("deprecation")
		private void getFavicon(String webUrl,ImageView icFaviconLayout,ImageView imgFavicon) {
			Boolean isFecthed = false;
			if (webUrl.startsWith("http://")&& faviconFiles != null) {
				webUrl = webUrl.substring(7, webUrl.length()).split("/")[0];
				if (faviconFileNames != null) {
					for (int i = 0, c = faviconFileNames.length; i < c; i++) {
						if (faviconFileNames[i] != null
								&& faviconFileNames[i].startsWith(webUrl)) {
							icFaviconLayout.setImageResource(R.drawable.ic_action_weblogin);
							imgFavicon.setBackgroundResource(R.drawable.ic_white);
							imgFavicon .setImageBitmap(faviconFiles[i]);
							isFecthed = true;
							break;
						}
					}
				}
			} else if (webUrl.startsWith("https://")&& faviconFiles != null) {
				String removePrefix = webUrl.substring(8, webUrl.length()).split("/")[0];
				if (faviconFileNames != null) {
					for (int i = 0, c = faviconFileNames.length; i < c; i++) {
						if (faviconFileNames[i] != null
								&& faviconFileNames[i]
										.startsWith(removePrefix)) {
							icFaviconLayout.setImageResource(R.drawable.ic_action_weblogin);
							imgFavicon .setBackgroundResource(R.drawable.ic_white); 
							imgFavicon.setImageBitmap(faviconFiles[i]);
							isFecthed = true;
							break;
						}
					}
				}
			} else if (!webUrl.startsWith("http") && faviconFiles != null) {
				// Scheme-less urls are matched by their part before the first "/". A url that
				// starts with "http" but with neither full prefix gets no lookup and shows the
				// default icon.
				for (int i = 0, c = faviconFileNames.length; i < c; i++) { 
					if (faviconFileNames[i] != null
							&& faviconFileNames[i].startsWith(webUrl.split("/")[0])) {
						icFaviconLayout.setImageResource(R.drawable.ic_action_weblogin);
						imgFavicon .setBackgroundResource(R.drawable.ic_white); 
						imgFavicon.setImageBitmap(faviconFiles[i]);
						isFecthed = true;
						break;
					}
				}
			}
			
			if (!isFecthed) {
				icFaviconLayout.setImageResource(R.drawable.ic_action_weblogin);
				imgFavicon .setBackgroundResource(R.drawable.ic_white);
				imgFavicon .setImageResource(R.drawable.web_icon_def); 
			}
		}
		/**
		 * Every refresh also broadcasts the current query, taken from the search field when one
		 * exists and from searchValue otherwise, so the subclass can keep its other view in step.
		 */
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			String value;
			if (etSearch != null) {
				value = etSearch.getText().toString().trim();
			} else {
				value = searchValue;
			}
			sendMyBroadCast(value);
		};

		/**
		 * Same as notifyDataSetChanged: invalidation also broadcasts the current query.
		 */
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
			String value;
			if (etSearch != null) {
				value = etSearch.getText().toString().trim();
			} else {
				value = searchValue;
			}
			sendMyBroadCast(value);
		};

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Builds the filtered category list off the UI thread and applies it in publishResults.
		 */
		public class ExpendableListFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// An empty query copies every category with its full item list and leaves groups
				// collapsed. A query is lowercased and each record's isFound decides a match; each
				// copy then gets a new list of matches and categories with none are dropped, so
				// "Ba" keeps a group with one matching record of three and removes a group with no
				// matches. The original item lists are never changed.
				Filter.FilterResults results = new FilterResults();
				List<Category> filteredList;
				int groupCount;
				int i;
				
				if ((constraint == null) || (constraint.length() == 0)) {
					synchronized (MainFragment.lock) {
						groupCount = mOriginalValues.size();
						filteredList = new ArrayList<Category>(groupCount);
						for (i = 0; i < groupCount; i++) {
							Category copy = new Category();
							copy.setItems(mOriginalValues.get(i).items);
							copy.name = mOriginalValues.get(i).name;
							copy.type = mOriginalValues.get(i).type;
							filteredList.add(copy);
						}
						group = filteredList;
						results.values = filteredList;
						results.count = filteredList.size();
						isExpand = false;
					}
				} else {
					String prefixString = constraint.toString().toLowerCase();

					groupCount = mOriginalValues.size();
					// copy the categories; their item lists are still shared
					filteredList = new ArrayList<Category>(groupCount);
					for (i = 0; i < groupCount; i++) {
						Category copy = new Category();
						copy.setItems(mOriginalValues.get(i).items);
						copy.name = mOriginalValues.get(i).name;
						copy.type = mOriginalValues.get(i).type;
						filteredList.add(copy);
					}
					group = filteredList;
					List<Category> nList = new ArrayList<Category>(groupCount);
					for (i = 0; i < groupCount; i++) {
						Category ctg = group.get(i);
						List<DBObject> items = new ArrayList<>();
						for (DBObject object : ctg.items) {
							if (object.isFound(prefixString)) {
								items.add(object);
							}
						}
						ctg.setItems(items);
						if (items.size() != 0)
							nList.add(ctg);
					}
					isExpand = true;
					results.values = nList;
					results.count = nList.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				categories = (List<Category>) results.values;
				group = (List<Category>) results.values;
				if (categories != null) {
					if (group == null) {
						return;
					}
					if ((results.count > 0)) {
						notifyDataSetChanged();
						if (isExpand) {
							int groupCount = mAdapter.getGroupCount();
							for (int i = 0; i < groupCount; i++) {
								expListView.expandGroup(i);
							}
						}
					} else {
						isExpand = false;
						notifyDataSetInvalidated();
					}
				}
			}
		}
	}

	/**
	 * Loads all record categories from the database in the background
	 */
	public static class DataLoader extends AsyncTaskLoader<List<Category>> {
		private List<Category> categories;
		private boolean isShown = false;
		private Handler myHandler;

		public DataLoader(Context mcontext, Handler myHandler) {
			super(mcontext);
			this.myHandler = myHandler;
		}

		@Override
		public List<Category> loadInBackground() {
			// A stored value of 1 sets every record's show-password flag on each load, so toggles
			// made with the eye button reset when data reloads.
			int shoPass = DbAdapter.getSingleInstance().getSystemObject()
					.getShowPass();
			isShown = shoPass == 1;
			ArrayList<Category> groups = new ArrayList<>();
			DbAdapter db = DbAdapter.getSingleInstance();

			// Categories are added in a fixed order and empty ones are dropped by addGroup, so
			// group positions shift with the data; that is why lookups elsewhere go by type rather
			// than position.
			Category websites = getCategory(db.getWebsites(), webGroupName, "Web Logins");
			addGroup(groups, websites);

			Category cards = getCategory(db.getCreditCards(), creditGroupName, "Credit Cards");
			addGroup(groups, cards);

			Category bankAccs = getCategory(db.getBankAcc(), bankGroupName, "Bank Accounts");
			addGroup(groups, bankAccs);

			Category emailAccs = getCategory(db.getEmail(), emailGroupName, "Email Accounts");
			addGroup(groups, emailAccs);

			Category passports = getCategory(db.getPassport(), passportGroupName, "Passports");
			addGroup(groups, passports);

			Category idDocument = getCategory(db.getIDDocument(), idDocumentGroupName, "ID Documents");
			addGroup(groups, idDocument);

			Category memberships = getCategory(db.getMembership(),membershipGroupName, "Memberships");
			addGroup(groups, memberships);

			Category giftCards = getCategory(db.getGiftCard(), giftCardGroupName, "Gift Cards / Vouchers");
			addGroup(groups, giftCards);

			Category others = getCategory(db.getOthers(), othersGroupName, "Others");
			addGroup(groups, others);

			return groups;
		}

		/**
		 * Stores the list it is given itself, with the localized title for display and the fixed
		 * type for matching.
		 */
		private Category getCategory(List<DBObject> items, String name, String groupType) {
			Category result = new Category();
			result.name = name;
			result.items = items;
			result.type = groupType;
			setShowDefault(items, isShown);
			return result;
		}

		private void setShowDefault(List<DBObject> items, boolean isShown) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setShowPassword(isShown);
			}
		}

		// Called when there is new data to deliver to the client. The super
		// class will take care of delivering it
		@Override
		public void deliverResult(List<Category> data) {
			// A result arriving after reset is released rather than kept; a started loader passes
			// it on, and the previous result is released once replaced.
			if (isReset()) {
				onReleaseResources(data); // The Loader has been reset; release
											// the result
			}

			// Holds a reference to the old data
			List<Category> oldData = categories;
			categories = data;

			if (isStarted()) {
				// Deliver the result
				super.deliverResult(data);
			}

			// Invalidate the old data
			if (oldData != null && oldData != data) {
				onReleaseResources(oldData);
			}
		}

		@Override
		protected void onStartLoading() {

			if (categories != null) {
				deliverResult(categories);
			}

			if (mSyncObserver == null) {
				// Reload when a sync broadcast arrives
				mSyncObserver = new SyncObserver(this);
			}

			if (takeContentChanged()) {
				forceLoad();
			}
		}
		
		@Override
		protected void onForceLoad() {
			super.onForceLoad();
			// Message 1 shows the progress indicator; onLoadFinished hides it directly when the
			// data arrives.
			myHandler.sendEmptyMessage(1);
		}

		// Handles a request to cancel a load
		@Override
		public void onCanceled(List<Category> data) {
			// Results of a cancelled load are released instead of delivered.
			super.onCanceled(data);

			// Release the resources, if necessary
			onReleaseResources(data);
		}

		// Handles a request to completely reset the Loader
		@Override
		protected void onReset() {
			// Ensure the loader is stopped
			onStopLoading();

			// Release all resources
			if (categories != null) {
				onReleaseResources(categories);
				categories = null;
			}

			if (mSyncObserver != null) {
				getContext().unregisterReceiver(mSyncObserver);
				mSyncObserver = null;
			}
		}

		// Helper method to take care of releasing resources
		protected void onReleaseResources(List<Category> data) {
		}

		/**
		 * Registers itself for the sync action in its constructor; each broadcast calls
		 * onContentChanged, which reloads at once while started or on the next start otherwise.
		 */
		class SyncObserver extends BroadcastReceiver {
			final DataLoader mLoader;

			public SyncObserver(DataLoader dataLoader) {
				this.mLoader = dataLoader;
				IntentFilter filter = new IntentFilter(
						"com.obbemex.passwordlocker.cloud.sync.android");
				this.mLoader.getContext().registerReceiver(this, filter);
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				this.mLoader.onContentChanged();
			}
		}

		private SyncObserver mSyncObserver;

		/**
		 * Only categories with at least one record are added.
		 */
		private void addGroup(List<Category> groups, Category websites) {
			if (websites.items.size() > 0) {
				groups.add(websites);
			}
		}
	}

	@Override
	public Loader<List<Category>> onCreateLoader(int arg0, Bundle arg1) {
		return new DataLoader(getActivity(), myHandler);
	}

	@Override
	public void onLoadFinished(Loader<List<Category>> arg0,
			List<Category> group) {
			// The support LoaderManager this was written for passed a list on only once; androidx's
			// passes the loader's kept list on again at every start, before the reload.
			if (group == mAdapter.mOriginalValues) return;
			// The new list becomes both group and the adapter's data, which clears any filter;
			// refreshSearchValue then reapplies the query, and the progress indicator is hidden.
			this.group = group;
			mAdapter.changeData(this.group);
			isNewRecordAdded();
			getActivity().setProgressBarIndeterminateVisibility(false);
			refreshSearchValue();
			proceedAdsOnEditRecordLimit();
	}

	private void isNewRecordAdded() {
		// Without a pending new record the saved scroll state is restored. Otherwise the flag is
		// cleared and the new record's group (index 0 if the type is absent) is expanded and its
		// child selected; with ids 4, 9 and 7 the child chosen is index 1.
		IsNewRecordAdded isNewRecordAdded = new IsNewRecordAdded(getActivity());
		boolean isNew = isNewRecordAdded.getIsNewRecord();
		if (!isNew) {
			getInstancesData();
		} else {
			IsNewRecordAdded.newInstance(getActivity()).setIsNewRecord(false);

			String strCurNewRecordGroupName = IsNewRecordAdded.newInstance(getActivity()).getGroupName();
			int newItemGroupPos = getNewItemGroupPos(strCurNewRecordGroupName);
			// The groups are sorted by name, so the new record is the one with the highest id in its
			// group (found below); the last item, n - 1, is only the fallback.
			int newItemChildPos = 0;
			if (strCurNewRecordGroupName.equalsIgnoreCase("Web Logins")) {
				newItemChildPos = this.mAdapter.getGroupSize("Web Logins") - 1;
			} else if (strCurNewRecordGroupName.equalsIgnoreCase("Credit Cards")) {
				newItemChildPos = this.mAdapter.getGroupSize("Credit Cards") - 1;
			} else if (strCurNewRecordGroupName.equalsIgnoreCase("Bank Accounts")) {
				newItemChildPos = this.mAdapter.getGroupSize("Bank Accounts") - 1;
			} else if (strCurNewRecordGroupName.equalsIgnoreCase("Email Accounts")) {
				newItemChildPos = this.mAdapter.getGroupSize("Email Accounts") - 1;
			} else if (strCurNewRecordGroupName.equalsIgnoreCase("Passports")) {
				newItemChildPos = this.mAdapter.getGroupSize("Passports") - 1;
			} else if (strCurNewRecordGroupName.equalsIgnoreCase("ID Documents")) {
				newItemChildPos = this.mAdapter.getGroupSize("ID Documents") - 1;
			} else if (strCurNewRecordGroupName.equalsIgnoreCase("Memberships")) {
				newItemChildPos = this.mAdapter.getGroupSize("Memberships") - 1;
			} else if (strCurNewRecordGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
				newItemChildPos = this.mAdapter.getGroupSize("Gift Cards / Vouchers") - 1;
			} else if (strCurNewRecordGroupName.equalsIgnoreCase("Others")) {
				newItemChildPos = this.mAdapter.getGroupSize("Others") - 1;
			}
			int newItemId = -1;
			for (Category ctg : this.group) {
				for (int i = 0; ctg.type.equalsIgnoreCase(strCurNewRecordGroupName) && i < ctg.items.size(); i++) {
					if (ctg.items.get(i).getId() > newItemId) {
						newItemId = ctg.items.get(i).getId();
						newItemChildPos = i;
					}
				}
			}
			expListView.expandGroup(newItemGroupPos);
			expListView.setSelectedChild(newItemGroupPos, newItemChildPos, true);
		}
	}

	/**
	 * Returns the first index whose type matches, ignoring case, or 0 when none does.
	 */
	private int getNewItemGroupPos(String strCurNewRecordGroupName) {
		int groupSize = this.group.size();
		int groupPosition = 0;
		for (int i = 0; i < groupSize; i++) {
			if (strCurNewRecordGroupName.equalsIgnoreCase(this.group.get(i).type)) {
				groupPosition = i;
				break;
			}
		}
		return groupPosition;
	}

	/**
	 * Restores list state and then the exact scroll position saved in onSaveInstanceState.
	 */
	private void getInstancesData() {
		if (mListState != null) {
			expListView.onRestoreInstanceState(mListState);
			expListView.setSelectionFromTop(mListPosition, mItemPosition);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Category>> arg0) {
		// group is the same list the adapter holds, so clearing it empties the adapter's data
		// before changeData redraws.
		group.clear();
		mAdapter.changeData(group);
	}

	private void goWebsiteIntent(String webUrl) {
		UrlValidator urlValidator = new UrlValidator();
		if (URLUtil.isValidUrl(webUrl)) {
			if (urlValidator.isValid(webUrl)) {
				Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
				myWebLink.setData(Uri.parse(webUrl));
				startActivity(myWebLink);
			}
		} else {
			webUrl = "http://" + webUrl;
			if (urlValidator.isValid(webUrl)) {
				Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
				myWebLink.setData(Uri.parse(webUrl));
				startActivity(myWebLink);
			}
		}
	}
	
	private void goWebsiteIntentNew(String webUrl,String pass, String groupName, int rowId, String titleLable) {
		String urlWithPrefix = "http://" + webUrl;
		UrlValidator urlValidator = new UrlValidator();
		if (URLUtil.isValidUrl(webUrl)) {
			if (urlValidator.isValid(webUrl)) {
				copyPassToClipboard(webUrl, pass, groupName, rowId, titleLable);
			}
		} else {
			if (urlValidator.isValid(urlWithPrefix)) {
				copyPassToClipboard(urlWithPrefix, pass, groupName, rowId, titleLable);
			} else {
				copyPassToClipboard(null, pass, groupName, rowId, titleLable);
			}
		}
	}
	
	/**
	 * With no URL a fixed default page opens; otherwise the URL goes through goWebsiteIntent's
	 * checks.
	 */
	private void openWebBrowser(String webUrl) {
		if (webUrl == null) {
			Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
			myWebLink.setData(Uri.parse("http://www.google.com"));
			startActivity(myWebLink);
		} else {
			goWebsiteIntent(webUrl);
		}
	}

	private void myRequestPermissionSystemAlertWindow() {
		((MainActivityTab) getActivity()).requestPermissionSystemAlertWindow();
	}
	
	/**
	 * Copy data to clipboard
	 *
	 * @param webUrl
	 * @param label
	 * @param groupName
	 * @param rowId
	 * @param titleLable
	 */
	private void copyPassToClipboard(String webUrl, String label,
			String groupName, int rowId, String titleLable) {
		// Copies the password, when present, and shows a hint toast, opens the URL or the default
		// page, then stores the row id, title and type for the floating window, shows window 1 and
		// finishes the host activity.
		String labelString = getResources().getString(R.string.label);
		if (label != null) {
			proceedClipboard(labelString, label);
			toast(R.string.dialog_info_msg);
		}
		if (webUrl != null) {
			Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
			myWebLink.setData(Uri.parse(webUrl));
			startActivity(myWebLink);
		} else {
			if (webUrl == null) {
				Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
				myWebLink.setData(Uri.parse("http://www.google.com"));
				startActivity(myWebLink);
			}
			
		}
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// row_id, group_name, label
		sPrefs.edit().putInt("key_general_row_id", rowId).commit();
		sPrefs.edit().putString("key_general_label", titleLable).commit();
		sPrefs.edit().putString("key_general_group_name", groupName).commit();
		StandOutWindow.show(getActivity(), StandoutGeneralWin.class, 1);
		getActivity().finish();
	}

	/**
	 * Shows the wallet window for the card and opens its rewards site
	 */
	protected void showStandoutWindow(int rowId, String name, String webUrl) {
		// Stores the card's row id and name for the wallet window, shows it, opens the rewards
		// site or the default page, and finishes the host activity.
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sPrefs.edit().putInt("key_row_id", rowId).commit();
		sPrefs.edit().putString("key_credit_name", name).commit();
		StandOutWindow.show(getActivity(), StandoutWallet.class, 1);
		openWebBrowser(webUrl);
		getActivity().finish();
	}

	private void toast(int resId) {
		ToastUtils.toast(getActivity(), resId, true);
	}

	/**
	 * In the free build, counts each tap on the floating-window button and shows the ad once the
	 * manager reports its limit.
	 */
	public void proceedAdsOnTapStandoutWin() {
		if (Constants.isPro())
			return;
		myHandler.post(new Runnable() {

			@Override
			public void run() {
				LimitRecordManager.getInstance(getActivity())
						.increaseStandoutWinTapTime();
				if (LimitRecordManager.getInstance(getActivity())
						.isLimitShowStandoutWin()) {
					showInterstitialUsage();
				}
			}
		});
	}

	/**
	 * Copies the specified text(string param) to the clipboard
	 *
	 * @param label
	 * @param text
	 */
	@SuppressLint("NewApi")
	public void proceedClipboard(String label, String text) {
		// API 11 and later place a labelled ClipData on the clipboard; older releases set plain
		// text without a label.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(label, text);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
	}

	public boolean isShownSearchView() {
		// Reports false while the search menu has not been created.
		if (searchView != null)
			return searchView.isShown();
		return false;
	}

	public void collapseSearchView() {
		if (mItem != null) {
			MenuItemCompat.collapseActionView(mItem);
		}
	}

	public abstract void updateMyInstants(String str);

	/**
	 * Called with the current query after every adapter refresh and after reapplying the search.
	 */
	public abstract void sendMyBroadCast(String str);

	/**
	 * Receives the record and the "key_row_id" key; onChildItemEdit applies the transition
	 * animation after it returns.
	 */
	public abstract void startMyActivity(DBObject dbObject, String key, 
			Class<?> activityClass);

	public SampleAdapter getAdapter() {
		return this.mAdapter;
	}

	/**
	 * Opens the editor for the category picked in the add dialog
	 */
	
	private DialogCategoryListener dialogCategoryListener = new DialogCategoryListener() {
		
		@Override
		public void onClicked(int position) {
			mDialog.dismiss();
			switch (position) {
			case 0:
				intentToClass(WebLoginActivity.class);
				break;
			case 1:
				intentToClass(CreditCardActivity.class);
				break;
			case 2:
				intentToClass(BankAccountActivity.class);
				break;
			case 3:
				intentToClass(EmailAccountActivity.class);
				break;
			case 4:
				intentToClass(PassportActivity.class);
				break;
			case 5:
				intentToClass(IDDocumentActivity.class);
				break;
			case 6:
				intentToClass(MembershipActivity.class);
				break;
			case 7:
				intentToClass(GiftCardActivity.class);
				break;
			case 8:
				intentToClass(OthersActivity.class);
				break;
			default:
				break;
			}
		}
	};
	
	private void intentToClass(Class<?> targetClass) {
		startActivity(new Intent(getActivity(), targetClass));
		getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	/**
	 * Builds dialog rows from two parallel resource arrays, taking the name and icon at the same
	 * index, and recycles the TypedArray afterwards. The dialog is kept in mDialog, so later taps
	 * reshow it instead of rebuilding.
	 */
	private void addWithSelection() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(getResources().getString(R.string.wish_category_title));
		View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view, null);
		RecyclerView recyclerView = (RecyclerView)viewDialog.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		List<DialogAdapter.DialogItem> items = new ArrayList<>();
		String[] itemNames = getResources().getStringArray(R.array.st_category_list);
		int index = 0;
		TypedArray icons = getResources().obtainTypedArray(R.array.int_category_list);
		for (String item : itemNames) {
			DialogAdapter.DialogItem dialogItem = new DialogAdapter.DialogItem();
			dialogItem.setName(item);
			dialogItem.setIcon(icons.getDrawable(index));
			items.add(dialogItem);
			index++;
		}
		icons.recycle();
		recyclerView.setAdapter(new DialogAdapter(items, dialogCategoryListener));
		alertDialog.setView(viewDialog);
		mDialog = alertDialog.create();
		mDialog.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
		mDialog.show();
	}

	private View.OnClickListener fabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap builds the picker dialog; later taps reuse the kept one.
			if(mDialog == null)
				addWithSelection();
			else
				mDialog.show();
		}
	};


	/**
	 * Chooses the arrow logic in getGroupView: single-pane shows expanded or collapsed, two-pane
	 * marks the last clicked group.
	 */
	public abstract boolean isTwoPane();
}
