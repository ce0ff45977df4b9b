/*
 * Shows one category of stored records as a filterable list, and sends each tap to an editor, the
 * browser or a floating overlay window. The category name comes from the fragment arguments. A
 * broadcast with action ACTION_BASE_LIST_FRAGMENT can switch the category: it reloads the records
 * from the DbAdapter singleton and then applies a search string through the adapter's filter. The
 * fragment field group and the adapter's categories list are both replaced on each reload and each
 * filter result, and every click handler indexes into them by row position. Icon taps can copy a
 * secret to the clipboard, open a url, store the row's id and label in default shared preferences,
 * show a StandOutWindow overlay and finish the host activity.
 */
package com.obbemex.passwordlocker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.passwordlocker.database.DbAdapter;
import com.obbemex.passwordlocker.helpers.DeviceUtil;
import com.obbemex.passwordlocker.model.BankAcc;
import com.obbemex.passwordlocker.model.CreditCard;
import com.obbemex.passwordlocker.model.DBObject;
import com.obbemex.passwordlocker.model.Email;
import com.obbemex.passwordlocker.model.GiftCard;
import com.obbemex.passwordlocker.model.IDDocument;
import com.obbemex.passwordlocker.model.Membership;
import com.obbemex.passwordlocker.model.Model;
import com.obbemex.passwordlocker.model.Others;
import com.obbemex.passwordlocker.model.Passport;
import com.obbemex.passwordlocker.model.Website;
import com.obbemex.passwordlocker.ui.utils.ColorExpiryDateValidator;
import com.obbemex.passwordlocker.ui.utils.MyDateFormat;
import com.obbemex.passwordlocker.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;

import wei.mark.standout.StandOutWindow;

/**
 * Acts as its own click and long-click listener; onCreateView registers it on mListView.
 */
public class BaseListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
    /**
     * Built in onCreateView; notifyMyAdapter and the broadcast receiver both use it.
     */
    private CustomAdapter mAdapter;
    /**
     * Static, so one lock is shared by every instance; it guards only the unfiltered branch of
     * performFiltering.
     */
    private static final Object lock = new Object();
    private AdView adView;
    /**
     * Read from the system object in onCreateView, where 1 means true, and copied onto every
     * loaded record by setShowDefault. When a record's flag is true, getView masks its secret;
     * when it is false, getView shows the secret in bold.
     */
    private boolean isShown = false;
    private ListView mListView;
    private Resources res;
    /**
     * Category display name, matched against the names in getList; an empty string is stored when
     * none is given.
     */
    private String m_CTYPE;
    /**
     * Bitmaps that pair by index with faviconFileNames; both arrays are refilled by loadFavicon on
     * each resume.
     */
    private Bitmap[] faviconFiles;
    private String[] faviconFileNames;
    /**
     * Rows that the click handlers index by position. getList replaces this list, and so does the
     * filter's publishResults, which keeps it equal to the rows on screen.
     */
    private List<DBObject> group; 
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives for the fragment's whole
     * life, not just its view.
     */
    private CustomBroadcaseReceiver receiver;
    /**
     * Look-ahead setting from the system object; the value "0" turns off red expiry highlighting.
     */
    private String expiryReminderLookAhead;
    /**
     * False only when the look-ahead string equals "0", ignoring case; any other string turns
     * highlighting on.
     */
    private boolean isColorText;   

	/**
	 * Stores the category under "C_TYPE" in the arguments, which is where onCreateView reads it
	 * from.
	 */
	public static BaseListFragment newInstance(String cType) {
		BaseListFragment fragment = 
				new BaseListFragment();
		Bundle bundle = new Bundle();		
		bundle.putString("C_TYPE", cType);
		fragment.setArguments(bundle);	
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so getView can look up label strings for card rows without asking the activity
        // each time.
        res = getActivity().getResources();
        // Registered here rather than in onCreateView, so the receiver outlives view recreation
        // until onDestroy.
        registerBroadcase();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same activity the receiver was registered on; the fragment is still attached
		// when onDestroy runs.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Listens for one action string only; onReceive checks that action again before acting.
	 */
	private void registerBroadcase() {
    	IntentFilter intent = new IntentFilter();
    	intent.addAction("ACTION_BASE_LIST_FRAGMENT");
    	receiver = new CustomBroadcaseReceiver();
    	getActivity().registerReceiver(receiver, intent);
	} 

	@Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);     
        // Nothing in this class reads the value back from a saved Bundle; onCreateView takes the
        // category from the arguments instead.
        outState.putString("C_TYPE", m_CTYPE);
	}

    @Override
    public void onResume() {
    	super.onResume();
    	// Refreshes the favicon arrays before the list is redrawn, so getFavicon sees the files
    	// that are stored at this point.
    	loadFavicon();
    	// Reloads from the database each time the fragment resumes, so edits made in an editor
    	// activity appear. It also replaces any filtered rows with the full category.
    	notifyMyAdapter(m_CTYPE);
    }
    
    
    /**
     * Reloads the category and refills the adapter item by item. The ArrayAdapter's own list is
     * cleared and refilled, and group is replaced by the newly loaded list, which the adapter then
     * shows in place of rows left from an earlier filter.
     */
    private void notifyMyAdapter(String cType) {
		group = getList(cType);
		// clear and add act on the list that was handed to the ArrayAdapter constructor, which
		// mOriginalValues also points to. The filter's source therefore follows each reload, while
		// getCount and getItem read categories, which the next line sets.
		mAdapter.clear();
		for (DBObject dbo : group) mAdapter.add(dbo);
		mAdapter.categories = group;
		mAdapter.notifyDataSetChanged();
    }
    

    /**
     * The names are read from the same helper right after the files. getFavicon relies on
     * faviconFiles[i] belonging to faviconFileNames[i].
     */
    private void loadFavicon() {
		GetFaviconFromStorage getFaviconFromStorage = new GetFaviconFromStorage();
		faviconFiles = getFaviconFromStorage.getFaviconFiles(getContext());
		faviconFileNames = getFaviconFromStorage.getFaviconNames();
    }
    
    /**
     * cType is not used here. The method only stamps the default show flag onto every record and
     * returns the same list.
     */
    private List<DBObject> getDBOList(List<DBObject> listDBO, String cType) {
    	setShowDefault(listDBO, isShown);
    	return listDBO;
    }

	/**
	 * Overwrites each record's flag, so any eye toggles from an earlier load are lost whenever the
	 * list is reloaded.
	 */
	private void setShowDefault(List<DBObject> list, boolean isShown) {
		for (DBObject object : list) {
			object.setShowPassword(isShown);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.base_listview, container, false);	
	    // For pro users the banner is hidden and adView is set to null, so onDestroyView skips
	    // destroy.
	    if (StoreManager.isPro()) {
			adView = rootView.findViewById(R.id.myAdViewBanner);
			if (adView != null) {
				adView.setVisibility(View.GONE);
				adView = null;
			}
		}else {		    
			adView = rootView.findViewById(R.id.myAdViewBanner);	
			if (adView != null) {	
		        // Non-pro users get a banner ad request each time the view is created.
		        AdRequest adRequest = new AdRequest.Builder().build();			
		        adView.loadAd(adRequest);
				// On 7-inch devices the banner is scaled to 78 percent in both directions.
				if (DeviceUtil.is7Inch(getActivity())) {
					adView.setScaleX(0.78f);
					adView.setScaleY(0.78f);
				}
			}
		}		
		mListView = rootView.findViewById(R.id.m_listview);
		// A stored showPass of 1 gives true; any other value gives false.
		isShown = DbAdapter.getSingleInstance().getSystemObject().getShowPass() == 1 ? true : false;		
		// Placeholder only; it is replaced by getList two lines later.
		group = new ArrayList<DBObject>();
		Bundle bundle = getArguments();		
		// Requires arguments to be set, as newInstance does; the bundle is used without a null
		// check.
		m_CTYPE = bundle.getString("C_TYPE");
        // An empty category matches none of getList's names, so the list starts empty instead of
        // failing on null.
        if (m_CTYPE == null) m_CTYPE = "";  			  	
		group = getList(m_CTYPE);
		// The stock layout and text view id only satisfy the ArrayAdapter constructor; getView
		// inflates listview_row_new itself and never calls the base getView.
		mAdapter = new CustomAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, group);
		mListView.setAdapter(mAdapter);	
		// Filtering here is driven by the broadcast calling getFilter, which the adapter overrides
		// with ListFilter.
		mListView.setTextFilterEnabled(true);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Must run before rows are drawn, because getView reads isColorText and
		// expiryReminderLookAhead.
		checkIfRemindersNeeded();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the banner when the view goes away; for pro users adView is null and this step
		// is skipped.
		if (adView != null) adView.destroy();
	}	

    private void checkIfRemindersNeeded() {
		expiryReminderLookAhead = DbAdapter.getSingleInstance().getSystemObject().getRemLookAhead();
		// For example, "0" gives false, while any other string, even a blank one, gives true.
		isColorText = expiryReminderLookAhead.equalsIgnoreCase("0") ? false:true;
    }    
	
	/**
	 * Maps a display name to a DbAdapter query, ignoring case, so "credit cards" loads the credit
	 * cards. Every matched list passes through getDBOList and gets the default show flag. An
	 * unknown name returns a new, empty ArrayList.
	 */
	public List<DBObject> getList(String cType) {
        List<DBObject> dboList = new ArrayList<>();	       
        
        if (cType.equalsIgnoreCase("Web Logins")) {
			dboList = DbAdapter.getSingleInstance().getWebsites();
			return getDBOList(dboList, cType);
		}
		
		if (cType.equalsIgnoreCase("Credit Cards")) {
			dboList = DbAdapter.getSingleInstance().getCreditCards();
			return getDBOList(dboList, cType);
		}
		
		if (cType.equalsIgnoreCase("Bank Accounts")) {
			dboList = DbAdapter.getSingleInstance().getBankAcc();
			return getDBOList(dboList, cType);
		}
		
		if (cType.equalsIgnoreCase("Email Accounts")) {
			dboList = DbAdapter.getSingleInstance().getEmail();
			return getDBOList(dboList, cType);
		}
		
		if (cType.equalsIgnoreCase("Passports")) {
			dboList = DbAdapter.getSingleInstance().getPassport();
			return getDBOList(dboList, cType);
		}
		
		if (cType.equalsIgnoreCase("ID Documents")) {
			dboList = DbAdapter.getSingleInstance().getIDDocument();
			return getDBOList(dboList, cType);
		}
		
		if (cType.equalsIgnoreCase("Memberships")) {
			dboList = DbAdapter.getSingleInstance().getMembership();
			return getDBOList(dboList, cType);
		}
		
		if (cType.equalsIgnoreCase("Gift Cards / Vouchers")) {
			dboList = DbAdapter.getSingleInstance().getGiftCard();
			return getDBOList(dboList, cType);
		}
		
		if (cType.equalsIgnoreCase("Others")) {
			dboList = DbAdapter.getSingleInstance().getOthers();
			return getDBOList(dboList, cType);
		}		
		
		return dboList;
   }
	
    private void goWebsiteIntentNew(String website, String keypass, String cType, int rowId, String label) {
  		String lookHTMLwebSite = "http://"+website; 
  		UrlValidator urlValidator = new UrlValidator();

  		// A url that has a scheme but fails UrlValidator does nothing at all: no clipboard copy,
  		// no browser and no overlay. One without a scheme that fails both checks opens the
  		// default page, as no url does.
  		if (URLUtil.isValidUrl(website)) {
  			 // URLUtil checks for a known scheme prefix, and UrlValidator's defaults accept only
  			 // http, https and ftp. A url must pass both checks.
  			 if (urlValidator.isValid(website)) {
  				 copyPassToClipboard(website, keypass, cType, rowId, label);
  			 }
  		}else {
  			if (urlValidator.isValid(lookHTMLwebSite)) {
  				copyPassToClipboard(lookHTMLwebSite, keypass, cType, rowId, label);
  			}else {
   				// The null url makes copyPassToClipboard open the fixed default page instead of a
   				// site.
   				copyPassToClipboard(null, keypass, cType, rowId, label);	
  			}
  		}    	
    }
  
	/**
	 * Every call ends by opening a browser page, storing the row in preferences, showing the
	 * general overlay and finishing the activity. Only the clipboard step is optional.
	 */
	private void copyPassToClipboard(String webUrl, String keypass, String cType, int rowId, String label) {
		String myLabel = getResources().getString(R.string.label);
		
		// Bank, passport, ID, gift card and membership taps pass null, so nothing is copied and no
		// toast is shown.
		if (keypass != null) {
			proceedClipboard(myLabel, keypass);
			toast(R.string.dialog_info_msg);
		}	
		// A validated url is opened; with null, the fixed default page is opened instead.
		if (webUrl != null) { 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(webUrl));
			startActivity(intent);
		}else {
			if (webUrl == null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.google.com"));
				startActivity(intent);
			}
		}
		
		// Each commit writes synchronously, so the row id, label and group name are stored before
		// the overlay is shown and reads them.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.edit().putInt("key_general_row_id", rowId).commit();
		prefs.edit().putString("key_general_label", label).commit();
		prefs.edit().putString("key_general_group_name", cType).commit();
		
		// Shows overlay id 1 of StandoutGeneralWin, then finishes the host activity, leaving the
		// browser and the overlay on screen.
		StandOutWindow.show(getActivity(), StandoutGeneralWin.class, 1);
		getActivity().finish();
    }
	
	@SuppressLint("NewApi")
	public void proceedClipboard(String myLabel, String value) {
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	            ClipData clip = ClipData.newPlainText(myLabel, value);
	            clipboard.setPrimaryClip(clip);
	          } else {
	            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
	            clipboard.setText(value);
	          }
		}	
	
	/**
	 * Shows a string resource through ToastUtils on the host activity.
	 */
	private void toast(int resId) {
		ToastUtils.toast(getActivity(), resId, true);
	}
	
	
	
	/**
	 * Looks for a stored favicon whose file name starts with the url's host, the name that
	 * DownloadFaviconUtil stores it under. The first match wins, and faviconFiles[i] must be the
	 * bitmap for faviconFileNames[i]. With no match the default web icon is shown.
	 */
	private void getFavicon(String url, ImageView website, ImageView websiteIcon) {
		Boolean isFoundFavicon = false;	
		if (url.startsWith("http://") && faviconFiles != null) {
			String urlWebSite = url.substring(7, url.length()).split("/")[0];
			
			if (faviconFileNames != null) {

				for (int i = 0, len = faviconFileNames.length; i < len; i++) {
					if (faviconFileNames[i] != null) { 
						if (faviconFileNames[i].startsWith(urlWebSite)) {
							if (faviconFileNames[i] != null) {
								isFoundFavicon = true;
								website.setImageResource(R.drawable.ic_action_weblogin);
								websiteIcon.setBackgroundResource(R.drawable.ic_white);
								websiteIcon.setImageBitmap(faviconFiles[i]);
								break;
							}
						}
					}
				} 			
			}
		}else if(url.startsWith("https://") && faviconFiles != null) {
			String urlWebSite = url.substring(8, url.length()).split("/")[0];
			
			if (faviconFileNames != null) {

				for (int i = 0, len = faviconFileNames.length; i < len; i++) {
					if (faviconFileNames[i] != null) { 
						if (faviconFileNames[i].startsWith(urlWebSite)) {
							if (faviconFileNames[i] != null) {
								isFoundFavicon = true;
								website.setImageResource(R.drawable.ic_action_weblogin);
								websiteIcon.setBackgroundResource(R.drawable.ic_white);
								websiteIcon.setImageBitmap(faviconFiles[i]);
								break;
							}
						}
					}
				} 			
			}
		}
		else if (!url.startsWith("http")&& faviconFiles != null) {
	
			// A url without a scheme uses its text before the first slash as the host, so "a.b/c"
			// gives "a.b".
			for (int i = 0, len = faviconFileNames.length; i < len; i++) {
				if (faviconFileNames[i] != null) { 
					if (faviconFileNames[i].startsWith(url.split("/")[0])) {
						if (faviconFileNames[i] != null) {
							isFoundFavicon = true;
							website.setImageResource(R.drawable.ic_action_weblogin);
							websiteIcon.setBackgroundResource(R.drawable.ic_white);
							websiteIcon.setImageBitmap(faviconFiles[i]);
							break;
						}
					}
				}
			} 			
		}
		
		// This also covers urls that start with "http" but with neither prefix, an empty
		// faviconFiles case, and hosts with no stored file.
		if (!isFoundFavicon) {
			website.setImageResource(R.drawable.ic_action_weblogin);
			websiteIcon.setBackgroundResource(R.drawable.ic_white);
			websiteIcon.setImageResource(R.drawable.web_icon_def);
		}
  }
	
    /**
     * Used for credit cards. It stores the row id and card name under keys of its own, shows the
     * StandoutWallet overlay, opens the rewards site or the default page, and finishes the
     * activity. Nothing is copied to the clipboard.
     */
    protected void showStandoutWindow(int rowId, String rewardSiteName,  String rewardSiteUrl) {
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sharePref.edit().putInt("key_row_id", rowId).commit();
		sharePref.edit().putString("key_credit_name", rewardSiteName).commit();
		StandOutWindow.show(getActivity(), StandoutWallet.class, 1);
		openWebBrowser(rewardSiteUrl);
	    getActivity().finish();
	}

	private void openWebBrowser(String rewardSiteUrl) {
		// A card with no rewards url still opens the fixed default page.
		if (rewardSiteUrl == null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.google.com"));
			startActivity(intent);
		}else {
			goWebsiteIntent(rewardSiteUrl);
		}
    }

  private void goWebsiteIntent(String website) {
 		UrlValidator urlValidator = new UrlValidator();
 		if (URLUtil.isValidUrl(website)) {
 			 if (urlValidator.isValid(website)) {
 				 Intent intent = new Intent(Intent.ACTION_VIEW);
 				 intent.setData(Uri.parse(website));
 				 startActivity(intent);
 			 }
 		}else {
 			String lookHTMLwebSite = "http://"+website;
 			if (urlValidator.isValid(lookHTMLwebSite)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(lookHTMLwebSite));
				startActivity(intent);
 			}
 		}    	
   }   

	/**
	 * Does nothing for pro users. Otherwise it hands the tap to the MainFragment in the
	 * R.id.titles container, and does nothing if no such fragment is found.
	 */
	private void proceedAdsOnTapStandoutWin() {
		if (StoreManager.isPro()) return;	
		MainFragment mainFragment = (MainFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.titles);
		if (mainFragment != null) {
			mainFragment.proceedAdsOnTapStandoutWin();
		}
	}
	
	private class CustomBroadcaseReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) { 
			if (intent.getAction().equals("ACTION_BASE_LIST_FRAGMENT")) {
				// The broadcast can arrive while the fragment is not attached; every step below
				// needs the activity.
				if (getActivity() == null) return;
				Bundle bundle = intent.getExtras();
			    if (bundle != null) {
					String cType = bundle.getString("C_TYPE");
					if (cType == null) cType = "";
					// Remembering the category means the next onResume reloads the same one
					// instead of the original argument.
					m_CTYPE = cType;
					// Also writes the category into the activity's own intent, so other readers of
					// that intent see the switch.
					getActivity().getIntent().putExtra("C_TYPE", cType);
					// The reload must come first so the filter below searches the fresh records.
					// mOriginalValues is refilled by the adapter's clear and add.
					notifyMyAdapter(cType);
					
					String constrant = bundle.getString("key_search_value");
					if (constrant == null) constrant = "";
					// Filtering runs asynchronously, and publishResults later replaces both
					// categories and group. An empty search string restores the full list.
					mAdapter.getFilter().filter(constrant);
			    }
			    	
			}			
		}		
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// group is kept equal to the displayed rows by publishResults and notifyMyAdapter, so
		// position selects the record that was tapped.
		int rowId = group.get(position).getId();
		// The editor is chosen from the record's own type, not from m_CTYPE.
		String cType = getStringType(group.get(position).getType());
		
		if (cType.equalsIgnoreCase("Web Logins")) {
			 startMyActivity(rowId, cType, WebLoginActivity.class);
		}else if (cType.equalsIgnoreCase("Credit Cards")) {
			 startMyActivity(rowId, cType, CreditCardActivity.class);
		}else if (cType.equalsIgnoreCase("Email Accounts")) {
			 startMyActivity(rowId, cType, EmailAccountActivity.class);	
		}else if (cType.equalsIgnoreCase("Bank Accounts")) {
			 startMyActivity(rowId, cType, BankAccountActivity.class);
		}else if (cType.equalsIgnoreCase("Passports")) {
			 startMyActivity(rowId, cType, PassportActivity.class);
		}else if (cType.equalsIgnoreCase("ID Documents")) {
			 startMyActivity(rowId, cType, IDDocumentActivity.class);
		}else if (cType.equalsIgnoreCase("Memberships")) {
			 startMyActivity(rowId, cType, MembershipActivity.class);
		}else if (cType.equalsIgnoreCase("Gift Cards / Vouchers")) {
			 startMyActivity(rowId, cType, GiftCardActivity.class);
		}else if (cType.equalsIgnoreCase("Others")) {
			 startMyActivity(rowId, cType, OthersActivity.class);
		}		
	}
	
	
	/**
	 * Passes the row id and category name as extras. CLEAR_TOP reuses an existing instance of the
	 * editor in the task rather than stacking a new one.
	 */
	private void startMyActivity(int rowId, String cType, Class<?> targetActivity) {
		Intent intent = new Intent(getActivity(), targetActivity);
		intent.putExtra("key_row_id", rowId);
		intent.putExtra("C_TYPE", cType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		getActivity().startActivity(intent);
	}
	
	/**
	 * Gives each model type the display name used everywhere else. EMAIL, and any value not listed
	 * here, falls through to "Email Accounts". These names must match getList's strings, ignoring
	 * case.
	 */
	private static String getStringType(Model.TYPE type) {
		String mType = "Email Accounts";
        switch (type) {
	        case CREDIT_CARD: 			mType = "Credit Cards"; break;	        
	        case WEBSITE:  				mType = "Web Logins"; break;	        
	        case MEMBERSHIP: 			mType = "Memberships"; break;	        
	        case ID_DOCUMENT: 			mType = "ID Documents"; break;	        
	        case BANK_ACCOUNT: 			mType = "Bank Accounts"; break;	        
	        case PASSPORT: 				mType = "Passports"; break;	        
	        case OTHERS: 				mType = "Others"; break;	        
	        case GIFT_CARD: 			mType = "Gift Cards / Vouchers"; break;
	        default: break;
        }
        return mType;
	}

	/**
	 * A row's long-press menu, in R.array.long_clicked_dialog_list order: edit opens the row's
	 * editor; delete and share go to the group list, which holds the same record.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Looked up before the dialog opens; the delete and share choices are passed on to it.
		final MainFragment mainFragment = (MainFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.titles);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.long_click_dialog_title)
				.setItems(R.array.long_clicked_dialog_list, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 is edit. Every other index is passed unchanged to
						// onRecordDeleteOrShare along with the record.
						if (item == 0) mAdapter.onChildItemEdit(position);
						else mainFragment.onRecordDeleteOrShare(group.get(position), item);
					}
				}).show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
	
	/**
	 * Keeps its own categories list for getCount and getItem, and keeps mOriginalValues as the
	 * unfiltered source that ListFilter searches.
	 */
	public class CustomAdapter extends ArrayAdapter<DBObject> implements Filterable{
		
		private Context ctx;
		/**
		 * The rows currently shown. The filter replaces it with its result list, and
		 * notifyMyAdapter sets it to the reloaded group.
		 */
		private List<DBObject> categories;
		/**
		 * Created on first use and then reused, so every filter call goes through the same
		 * ListFilter.
		 */
		private Filter mFilter;
		/**
		 * Set once here and never reassigned. It is the same list the ArrayAdapter base holds, so
		 * notifyMyAdapter's clear and add refill it.
		 */
		private List<DBObject> mOriginalValues;
		
		public CustomAdapter(Context ctx, int viewResourceId, int textviewId, List<DBObject> categories) {
			super(ctx, viewResourceId, textviewId, categories);		
			this.categories = categories;
			this.mOriginalValues = categories;
			this.ctx = ctx;		
		}
		
		@Override
		public Filter getFilter() {
			if (mFilter == null) mFilter = new ListFilter();
			return mFilter;
		}
		
		@Override
		public int getCount() { return categories.size(); }

		@Override
		public DBObject getItem(int position) { return categories.get(position); }

		/**
		 * Returns the position, not the record id; handlers read the id from the record with
		 * getId.
		 */
		@Override
		public long getItemId(int position) { return position; }
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;		
			
			// A new row gets its views found once and stored in a ViewHolder tag. A recycled row
			// reuses that holder.
			if (convertView == null) {
				LayoutInflater inflater=LayoutInflater.from(ctx);
				row=inflater.inflate(R.layout.listview_row_new, null);
				holder=new ViewHolder();
				holder.tileName=(TextView)row.findViewById(R.id.tv_item_name);
				holder.loginID=(TextView)row.findViewById(R.id.tv_item_login);
				holder.loginPass=(TextView)row.findViewById(R.id.tv_item_password);
				holder.imgWebsite=(ImageView)row.findViewById(R.id.iv_row_type_s);
				holder.imgWebsite_layout=(ImageView)row.findViewById(R.id.iv_row_type);
				holder.imgEyes=(ImageView)row.findViewById(R.id.imview_eye_shut_open);
				row.setTag(holder);
			}else {
				holder = (ViewHolder)row.getTag();
			}
			
			// Listeners are set again on every bind because a recycled row now stands for a
			// different position.
			holder.imgEyes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login, email, card and bank rows flip the record's show flag and redraw.
					// Passports, ID documents, memberships and gift cards open their editor
					// instead.
					String cType = getStringType(categories.get(position).getType());		
					
					 if(cType.equalsIgnoreCase("Web Logins")) {
							DBObject object =getItem(position);
							boolean isshowPass = object.isShowPassword();
							object.setShowPassword(!isshowPass);
							notifyDataSetChanged();
					 }else if(cType.equalsIgnoreCase("Email Accounts")) {
							DBObject object =getItem(position);
							boolean isShowPass = object.isShowPassword();
							object.setShowPassword(!isShowPass);
							notifyDataSetChanged();
					 }else if(cType.equalsIgnoreCase("Credit Cards")) {
							DBObject object =getItem(position);
							boolean isShowPass = object.isShowPassword();
							object.setShowPassword(!isShowPass);
							notifyDataSetChanged();
					 }else if(cType.equalsIgnoreCase("Bank Accounts")) {
							DBObject object =getItem(position);
							boolean isShowPass = object.isShowPassword();
							object.setShowPassword(!isShowPass);
							notifyDataSetChanged();
					 }else if(cType.equalsIgnoreCase("Passports")) {
						 	onChildItemEdit(position);
					 }else if(cType.equalsIgnoreCase("ID Documents")) {
							onChildItemEdit(position);
					 }else if(cType.equalsIgnoreCase("Memberships")) {
						 	onChildItemEdit(position);
					 }else if(cType.equalsIgnoreCase("Gift Cards / Vouchers")) {
						 	onChildItemEdit(position);
					 }else if(cType.equalsIgnoreCase("Others")) {
							Others others = (Others)group.get(position);
							String password = others.getPassword();	 
							 // A record with no password opens its editor with only the row id;
							 // the Others editor is given no C_TYPE extra here.
							 if (password == null) {
								Intent intent = new Intent(getActivity(), OthersActivity.class);
								intent.putExtra("key_row_id", others.getId());
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
								startActivity(intent);
							}else {
								if (password != null) {
									DBObject object =getItem(position);
									boolean isShowPass = object.isShowPassword();
									object.setShowPassword(!isShowPass);
									notifyDataSetChanged();
								}
							}						 
					}				
				}
	
				
			});
			
			// The row icon acts per type: it can copy a secret, open a site or the default page,
			// or show an overlay.
			holder.imgWebsite_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String cType = getStringType(categories.get(position).getType());
					// The ad hook runs before the action for every type, and returns at once for
					// pro users.
					proceedAdsOnTapStandoutWin();
					if(cType.equalsIgnoreCase("Web Logins") || cType.equalsIgnoreCase("Email Accounts")) {
						Boolean isWeb = cType.equalsIgnoreCase("Web Logins");
						if (isWeb) {
							Website website = (Website)categories.get(position);
							String loginURL = website.getUrl();  
							String loginPass = website.getPass();
							int rowId = website.getId();
 							String label = website.getName();
							goWebsiteIntentNew(loginURL, loginPass, cType, rowId, label);
						}else {
							Email email=(Email)categories.get(position);
							String loginPass=email.getPass();	
							int rowId=email.getId();
 							String label=email.getName();
							// Email rows have no url, so after the password is copied the default
							// page opens.
							goWebsiteIntentNew(null, loginPass, cType, rowId, label);
						}
					}else if(cType.equalsIgnoreCase("Credit Cards")) {
						CreditCard creditCard=(CreditCard)categories.get(position);
						int rowId=creditCard.getId();
						String label=creditCard.getName();
						String purl=creditCard.getRewardsSiteUrl();	
						// Credit cards use the wallet overlay and the rewards url instead of
						// goWebsiteIntentNew.
						showStandoutWindow(rowId,label, purl);
					}else if(cType.equalsIgnoreCase("Bank Accounts")) {
						BankAcc bank=(BankAcc)categories.get(position);
						String label=bank.getName();
 						int rowId=bank.getId();
						goWebsiteIntentNew(null, null, cType, rowId, label);
					}else if(cType.equalsIgnoreCase("Passports")) {
						Passport object=(Passport)group.get(position);
						String label=object.getName();
						int rowId=object.getId();
						goWebsiteIntentNew(null, null, cType, rowId, label);
					}else if(cType.equalsIgnoreCase("ID Documents")) {
						IDDocument object=(IDDocument)group.get(position);
						String label=object.getName();
						int rowId=object.getId();
						goWebsiteIntentNew(null, null, cType, rowId, label);
					}else if(cType.equalsIgnoreCase("Memberships")) {
						Membership object=(Membership)group.get(position);
						String purl=object.getWebsiteUrl();
						int rowId=object.getId();
						String label=object.getName();
						// Memberships pass their website url but no secret, so only the browser
						// and the overlay follow.
						goWebsiteIntentNew(purl, null, cType, rowId, label);
					}else if(cType.equalsIgnoreCase("Gift Cards / Vouchers")) {
						GiftCard object=(GiftCard)group.get(position);
						int rowId=object.getId();
						String label=object.getName();
						goWebsiteIntentNew(null, null, cType, rowId, label);
					}else if(cType.equalsIgnoreCase("Others")) {
						Others others = (Others)group.get(position);
						String password = others.getPassword();	
						int rowId = others.getId();
						String label = others.getName();
						goWebsiteIntentNew(null, password, cType, rowId, label);
					}
				}
			});
			 
			
			// The three text lines come from the record itself. pass is then reshaped differently
			// for each type below.
			String label = categories.get(position).getLine1();
			String id = categories.get(position).getLine2(getActivity());
			String pass = categories.get(position).getLine3(getActivity());
			boolean isShown = categories.get(position).isShowPassword();
			String cType = getStringType(categories.get(position).getType());
			// Starts as the not-available string. Card and bank rows replace the literal text
			// "null" with it, and gift cards without an expiry date append it.
			String holderTypeName = getResources().getString(R.string.na);
			
			if (cType.equalsIgnoreCase("Web Logins") || cType.equalsIgnoreCase("Email Accounts")) {				
				Boolean isWebLogin=cType.equalsIgnoreCase("Web Logins");				
				if (isWebLogin) {
					Website website = (Website)categories.get(position);
					// A url shorter than 4 characters is treated as no url and gets the popup icon
					// with transparent images.
					if (website.getUrl() == null || website.getUrl().length() < 4) {
						holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon); 
						holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
						holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
					} else {
						if (website.getUrl() != null && website.getUrl().length() > 3) {
	    					String loginUrl = website.getUrl();
	    					getFavicon(loginUrl, holder.imgWebsite_layout, holder.imgWebsite);
						}
					}
					// With the flag false, the password is shown in bold. htmlEncode makes any
					// markup in the password display literally instead of being parsed.
					if (!isShown) {
						holder.imgEyes.setImageResource(R.drawable.eye_open);									
						String holderPass = "<b>"+TextUtils.htmlEncode(pass)+"</b>";
						holder.loginPass.setText(Html.fromHtml(holderPass));
					}else if(isShown) {
						holder.imgEyes.setImageResource(R.drawable.eye_shut);
						// hidePass masks every character, line breaks too, and a missing password as
						// empty. For example, "ab\nc" becomes "****".
						String holderPassword = getResources().getString(R.string.login_pass)+PassUtil.hidePass(website.getPass());
						holder.loginPass.setText(holderPassword);
					}
				}else { 
					// Email accounts
					holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon); 
					holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
					holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);	
					// Email rows never look up a favicon, and they mask their secret the same way
					// as web logins.
					if (!isShown) {
						holder.imgEyes.setImageResource(R.drawable.eye_open);	
						holderTypeName = "<b>"+TextUtils.htmlEncode(pass)+"</b>";
						holder.loginPass.setText(Html.fromHtml(holderTypeName));
					}else if(isShown) {
						Email email=(Email)categories.get(position);						
						holder.imgEyes.setImageResource(R.drawable.eye_shut);
						pass = getResources().getString(R.string.login_pass)+PassUtil.hidePass(email.getPass());
						holder.loginPass.setText(pass);
					}
				}
				
		        holder.tileName.setText(label);
		        holder.loginID.setText(id);
			}else if(cType.equalsIgnoreCase("Credit Cards")) {
				// The mode argument 1 is not read by creditCardImageSettings; the brand icon comes
				// from the card's category letter.
				creditCardImageSettings(1, position, holder.imgWebsite_layout, holder.imgWebsite);
				CreditCard creditCard=(CreditCard)categories.get(position);
				String sExp=creditCard.getExpDate();		
				String stringExpDate = CreditCard.convertExpDateFormatWithDash(sExp);
				String strExpDate = res.getString(R.string.expriry);
				String ccv = res.getString(R.string.ccv);
				String pin = res.getString(R.string.pin);
				String ccvText = creditCard.getCcv();
				String pinText = creditCard.getPin();
				strExpDate = strExpDate+stringExpDate;
				// Builds "CCV label, ccv, a space, PIN label, pin", using the string resources for
				// the labels.
				ccv = ccv+ccvText +" "+pin+pinText;
				
				if (!isShown) {
					holder.imgEyes.setImageResource(R.drawable.eye_open);
					// replaceAll takes a regex, but "null" has no special characters, so each
					// literal occurrence is replaced by the not-available text.
					pass = pass.replaceAll("null", holderTypeName);
													
					// Red highlighting needs both the date check and isColorText. Then the row
					// shows the expiry date and the ccv line instead of the record's third line.
					if (ColorExpiryDateValidator.isColorExpiryDate2(creditCard.getExpDate(),
							expiryReminderLookAhead) && isColorText) {
						pass = " "+ccv;
						String textColor = "<font color='red'><b>"+strExpDate+"</b></font><b>"+pass+"</b>";
						holder.loginPass.setText(Html.fromHtml(textColor));
															
					}else {
						pass = "<b>"+pass+"</b>";
						holder.loginPass.setText(Html.fromHtml(pass));
					}
													
				}else if(isShown) {
					holder.imgEyes.setImageResource(R.drawable.eye_shut);
					String pass2 = ccv;
					// Every digit is masked, so a ccv of 123 becomes ***. The label text stays
					// readable unless it contains digits.
					pass2 = pass2.replaceAll("[0-9]", "*");	
											
					if (ColorExpiryDateValidator.isColorExpiryDate2(creditCard.getExpDate(),
							expiryReminderLookAhead) && isColorText) {
						String textColor = "<font color='red'>"+strExpDate+"</font>"+" "+pass2;
						holder.loginPass.setText(Html.fromHtml(textColor));				
					}else {
						pass2 = strExpDate+" "+pass2;
						holder.loginPass.setText(pass2);
					}
			   }
												
  		        holder.tileName.setText(label);
		        holder.loginID.setText(id);
		    }else if (cType.equalsIgnoreCase("Bank Accounts")) {
				holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon); 
				holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				if (!isShown) {
					holder.imgEyes.setImageResource(R.drawable.eye_open);
					// Here and in the masked branch, the literal "null" is replaced before digits
					// are masked, so the not-available text is never starred.
					pass = pass.replaceAll("null", holderTypeName);
					String strBank = "<b>"+pass+"</b>";
					holder.loginPass.setText(Html.fromHtml(strBank));						
				}else if(isShown) {					
					holder.imgEyes.setImageResource(R.drawable.eye_shut);					
					pass = pass.replaceAll("null", holderTypeName);
					// For example, "12-34" becomes "**-**"; letters and punctuation stay visible.
					String strBank=pass.replaceAll("[0-9]", "*");
					holder.loginPass.setText(strBank);
				}
				
				holder.tileName.setText(label);
		        holder.loginID.setText(id);
		    }else if (cType.equalsIgnoreCase("Passports")) {
				holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon); 
				holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				// The eye slot is blanked for passports because their eye tap opens the editor
				// instead of toggling.
				holder.imgEyes.setImageResource(R.drawable.web_icon_transparents);			
				Passport passport=(Passport)categories.get(position);
				String dateStr = passport.getExpiryDate();						
				Calendar calendar = MyDateFormat.convertYYYYMMDDToCalendar(dateStr);
				String expDateName = MyDateFormat.calendarToStringFormater(calendar, getActivity());				
				
		        // Uses isColorExpiryDate, not the card variant isColorExpiryDate2, on the stored
		        // expiry string.
		        if (ColorExpiryDateValidator.isColorExpiryDate(passport.getExpiryDate(),
		        		expiryReminderLookAhead) && isColorText) {
		     	   String textColor = pass+"<font color='red'>"+expDateName+"</font>";
		       	   holder.loginPass.setText(Html.fromHtml(textColor));
		        }else {
		       	   pass +=expDateName;
		       	   holder.loginPass.setText(pass);
		        }
	  		        	  
		        holder.tileName.setText(label);
		        holder.loginID.setText(id);
		    }else if (cType.equalsIgnoreCase("ID Documents")) {
				holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon); 
				holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				holder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
					
				IDDocument iddocument=(IDDocument)categories.get(position);
		        // ID rows show the formatted issue date and have no red highlighting.
		        String issueDate = iddocument.getIssueDate();	
		        Calendar calendar = MyDateFormat.convertYYYYMMDDToCalendar(issueDate);
				String expDateName = MyDateFormat.calendarToStringFormater(calendar, getActivity());			        		
		        holder.tileName.setText(label);
		        holder.loginID.setText(id);
		   	   	holder.loginPass.setText(pass+expDateName);			        	
		   	}else if (cType.equalsIgnoreCase("Memberships")) {				
				Membership membership = (Membership)categories.get(position);
				String url = membership.getWebsiteUrl(); 
				// Only a non-null url triggers the favicon lookup; otherwise the row gets the
				// popup icon and transparent images.
				if (url != null) {
					getFavicon(url, holder.imgWebsite_layout, holder.imgWebsite);
				}else {
					holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon); 
					holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
					holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);	
				}				
				holder.imgEyes.setImageResource(R.drawable.web_icon_transparents);					
				// With no expiry date, the row shows only the third line, with no date and no
				// highlighting.
				if (membership.getExpiryDate() != null) {
	        		String expiryDate = membership.getExpiryDate();						
	        		Calendar calendar = MyDateFormat.convertYYYYMMDDToCalendar(expiryDate);
	        		String expDateName = MyDateFormat.calendarToStringFormater(calendar, getActivity());
	   			   	if (ColorExpiryDateValidator.isColorExpiryDate(membership.getExpiryDate(), 
	   			   		expiryReminderLookAhead) && isColorText) {	
	   			   		String textColor = pass+"<font color='red'>"+expDateName+"</font>";
	   			   		holder.loginPass.setText(Html.fromHtml(textColor));
	   			   	}else {
	   			   		holder.loginPass.setText(pass+expDateName);
	   			   	}
  			   	}else {
  			   		holder.loginPass.setText(pass);
  			   	}
  			   	holder.tileName.setText(label);
		        holder.loginID.setText(id);
			}else if (cType.equalsIgnoreCase("Gift Cards / Vouchers")) {
				holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon); 
				holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				holder.imgEyes.setImageResource(R.drawable.web_icon_transparents);					
				GiftCard giftCard=(GiftCard)categories.get(position);
				String expiryDate=giftCard.getExpiryDate();
 				// An expiry date of 2 characters or fewer counts as missing, and the not-available
 				// text is appended instead.
 				if (expiryDate == null || expiryDate.length() <= 2) {
    				String str = pass+holderTypeName; 
 					holder.loginPass.setText(str);
     			}else {
 					Calendar calendar = MyDateFormat.convertYYYYMMDDToCalendar(expiryDate);
 					String expDateName = MyDateFormat.calendarToStringFormater(calendar, getActivity());						  
    				if (ColorExpiryDateValidator.isColorExpiryDate(expiryDate, 
    					expiryReminderLookAhead) && isColorText)	{
     						String textColor = pass+"<font color='red'>"+expDateName+"</font>";
     						holder.loginPass.setText(Html.fromHtml(textColor));
    				}else {
        					holder.loginPass.setText(pass+expDateName);
        			}		
    			}
   			
				holder.tileName.setText(label);
		        holder.loginID.setText(id);	        	
		    }else if (cType.equalsIgnoreCase("Others")) {    	    	
		    	Others others = (Others)categories.get(position);
    			holder.imgWebsite_layout.setImageResource(R.drawable.popup_icon); 
    			holder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
    			holder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
    			
    			String loginPassword = others.getPassword();	
    			String loginID = others.getLoginId();	
    			String notes = others.getNotes();
    			
    			    		
	    		String labelName = "";
	    		// The non-short-circuit & evaluates every operand, which is harmless here because
	    		// the operands are only null checks. These four branches cover a stored password,
	    		// split by the show flag and by whether a login id exists.
	    		if (!isShown & loginPassword != null & loginID != null) {
	    			holder.imgEyes.setImageResource(R.drawable.eye_open);
      				labelName = "<b>"+pass+"</b>";
      			    holder.loginID.setText(id);
	    			holder.loginPass.setText(Html.fromHtml(labelName));	
	    		}else if(isShown & loginPassword != null & loginID != null) {
	    			holder.imgEyes.setImageResource(R.drawable.eye_shut);
    				// The "(?s)." pattern masks every character, line breaks included, so "ab"
    				// becomes "**".
    				labelName = res.getString(R.string.password_or_pin)+": "+others.getPassword().replaceAll("(?s).", "*");
    				holder.loginID.setText(id);
    				holder.loginPass.setText(labelName);
	    		}else if(!isShown & loginPassword != null & loginID == null) {
	    			holder.imgEyes.setImageResource(R.drawable.eye_open);
  				    labelName = "<b>"+id+"</b>";
  				    // Without a login id, the second line goes bold into the login id view, and
  				    // the third line stays in the password view.
  				    holder.loginPass.setText(pass);
   				    holder.loginID.setText(Html.fromHtml(labelName));

	    		}else if(isShown & loginPassword != null & loginID == null) {
	    			holder.imgEyes.setImageResource(R.drawable.eye_shut);
    				labelName = res.getString(R.string.password_or_pin)+": "+others.getPassword().replaceAll("(?s).", "*");
    				holder.loginPass.setText(pass);
    				holder.loginID.setText(labelName);
	    		}else {
	    			// With no password, the row shows its second and third lines and the eye icon
	    			// is blanked, whether or not notes exist.
	    			if (notes != null) {			    				
	    				holder.loginID.setText(id);
						holder.loginPass.setText(pass);
						holder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
	    			}else {
	    				holder.loginID.setText(id);
						holder.loginPass.setText(pass);
						holder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
	    			}
	    		}
	    		
	            holder.tileName.setText(label);
	           
			}
			
			return row;
		}
		

		/**
		 * Reads from group, which matches the displayed rows, and opens the editor for the
		 * record's type, the same mapping onItemClick uses.
		 */
		protected void onChildItemEdit(int pos) {
			DBObject dbobject = group.get(pos);
			String cType = getStringType(dbobject.getType());

			if(cType.equalsIgnoreCase("Web Logins")) {
					startMyActivity(dbobject.getId(), cType, WebLoginActivity.class);
			}else if(cType.equalsIgnoreCase("Credit Cards")) {
					startMyActivity(dbobject.getId(), cType, CreditCardActivity.class);
			}else if(cType.equalsIgnoreCase("Email Accounts")) {
					startMyActivity(dbobject.getId(), cType, EmailAccountActivity.class);
			}else if(cType.equalsIgnoreCase("Bank Accounts")) {
					startMyActivity(dbobject.getId(), cType, BankAccountActivity.class);
			}else if(cType.equalsIgnoreCase("Passports")) {
					startMyActivity(dbobject.getId(), cType, PassportActivity.class);
			}else if(cType.equalsIgnoreCase("ID Documents")) {
					startMyActivity(dbobject.getId(), cType, IDDocumentActivity.class);
			}else if(cType.equalsIgnoreCase("Memberships")) {
					startMyActivity(dbobject.getId(), cType, MembershipActivity.class);
			}else if(cType.equalsIgnoreCase("Gift Cards / Vouchers")) {
					startMyActivity(dbobject.getId(), cType, GiftCardActivity.class);
			}else if(cType.equalsIgnoreCase("Others")) {
					startMyActivity(dbobject.getId(), cType, OthersActivity.class);
			}
		}
		
		/**
		 * Each known category letter selects a brand icon on a white background. An unknown letter
		 * leaves both views as they were, possibly from a recycled row.
		 */
		private void creditCardImageSettings(int mode, int position, ImageView website, ImageView websiteIcon) {
			CreditCard creditCard=(CreditCard)categories.get(position);
			String catChar=creditCard.getCategory();
    		if (catChar.equalsIgnoreCase("V")) {
				website.setImageResource(R.drawable.ic_action_weblogin); 
				websiteIcon.setImageResource(R.drawable.visa_icon);
				websiteIcon.setBackgroundResource(R.drawable.ic_white);   				
  			}else if (catChar.equalsIgnoreCase("M")) {
				website.setImageResource(R.drawable.ic_action_weblogin); 
				websiteIcon.setImageResource(R.drawable.mastercard_icon);
		    	websiteIcon.setBackgroundResource(R.drawable.ic_white);   				
  			}else if (catChar.equalsIgnoreCase("A")) {
				website.setImageResource(R.drawable.ic_action_weblogin); 
				websiteIcon.setImageResource(R.drawable.amex_icon);
		    	websiteIcon.setBackgroundResource(R.drawable.ic_white);
  			}else if (catChar.equalsIgnoreCase("D")) {
				website.setImageResource(R.drawable.ic_action_weblogin); 
				websiteIcon.setImageResource(R.drawable.discover_icon); 
		    	websiteIcon.setBackgroundResource(R.drawable.ic_white);
  			}else if (catChar.equalsIgnoreCase("J")) {
				website.setImageResource(R.drawable.ic_action_weblogin); 
				websiteIcon.setImageResource(R.drawable.jcb_icon);
		    	websiteIcon.setBackgroundResource(R.drawable.ic_white);
  			}else if (catChar.equalsIgnoreCase("O")) {
				website.setImageResource(R.drawable.ic_action_weblogin); 
				websiteIcon.setImageResource(R.drawable.other_credit_card_icon);
		    	websiteIcon.setBackgroundResource(R.drawable.ic_white);
  			}else if (catChar.equalsIgnoreCase("N")) {
				website.setImageResource(R.drawable.ic_action_weblogin); 
				websiteIcon.setImageResource(R.drawable.diners_icon);
		    	websiteIcon.setBackgroundResource(R.drawable.ic_white);
  			}
		}
		
	    public class ListFilter extends Filter {      	        
	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {	        	
	        	FilterResults results = new FilterResults();
	        	ArrayList<DBObject> newValues = new ArrayList<>();
	        	DBObject dbObject;

	            if (constraint != null && constraint.length() != 0) {
	                // The search text is lowercased before isFound sees it, so isFound is given
	                // lowercase text only.
	                constraint = constraint.toString().toLowerCase();
	                // group points at the full list while the search runs; publishResults replaces
	                // it afterwards.
	                group = mOriginalValues;
	                
	                for (int i = 0; i < mOriginalValues.size(); i++) {
	                	dbObject = mOriginalValues.get(i);
		                
		                if (dbObject.isFound(constraint.toString())) {
		                	newValues.add(dbObject);
		                }
	                }  
	                
	                results.values = newValues;
	                results.count = newValues.size();
	            } else {
	                // An empty or null constraint returns mOriginalValues itself, not a copy, so
	                // it is the same list that notifyMyAdapter refills.
	                synchronized (lock) {
	                    results.values = mOriginalValues;
	                    results.count = mOriginalValues.size();
	                	
	                }
	            }
	            
	            return results;
	        }

	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {	        	
	        	// Runs on the UI thread. categories and group get the same list so that click
	        	// positions match the rows on screen.
	        	categories =  (List<DBObject>) results.values;
	        	group = (List<DBObject>) results.values;
	        	
	        	if (categories == null || group == null) return;	        	
                // Zero matches invalidate the list rather than just notifying a change, so the
                // ListView shows an empty result.
                if (results.count > 0) {
                	notifyDataSetChanged(); 
                }else {
                	notifyDataSetInvalidated();
                }            	
	        }
	    } 
		
	}
			

}
