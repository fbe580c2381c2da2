/*
 * Holds the app's process-wide static state: the loaded tabs, videos and products, the app
 * properties, the session fields, the Volley queue and the billing helper. It also holds static
 * helpers that read bundled raw JSON, load fonts, build views and navigate. Properties flow from
 * readPropertiesFile into setAppProperties and then to the getters. Most helpers need context set
 * first, and the navigation and playback helpers need mainActivity. The data maps and lists are
 * concurrent collections, so network callbacks and polling can iterate them while others write;
 * mainTabs, currentViewProperties and currentMonthEvents are plain collections.
 */
package com.brideno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.brideno.config.GetStringLocalize;
import com.brideno.core.details_video.VideoDownloadTask;
import com.brideno.core.features.PurchaseFragment;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.purchase_screen.FullScreenPurchaseScreen;
import com.brideno.event.Event;
import com.brideno.helper.Config;
import com.brideno.helper.DataProvider;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's shared state (screens, settings, loaded tabs, videos and products, session) and the
 * helpers that most screens use.
 */
public final class LVATabUtilities {

	// Shared references and activity state
	public static MainActivity mainActivity;
	/**
	 * Resources, raw files, fonts, system services and view creation all go through this, so it
	 * must be set before any of those helpers runs.
	 */
	public static Context context;
	public static OnBoardingActivity onBoardingActivity;
	public static ViewPager viewPager;
	public static Class<?> WatchVideoClass;
	public static Class<?> LoginScreenClass;
	public static int lastSavedOrientation;

	// Loaded data
	public static Map<String, Tab> vidAppTabs = new ConcurrentHashMap<>();
	/**
	 * Keyed by video id. IntegrationYouTube also stores the videos it creates under their YouTube
	 * id.
	 */
	public static Map<String, Video> vidAppVideos = new ConcurrentHashMap<>();
	/**
	 * A copy-on-write list, so getProduct can iterate it while readIap, readIapBundles and
	 * readIapUpgrades append to it.
	 */
	public static List<Product> vidAppProducts = new CopyOnWriteArrayList<>();
	public static ArrayList<Tab> mainTabs = new ArrayList<>();
	public static Map<String, String> appProperties = new ConcurrentHashMap<>();
	public static Map<String, String> appBasicInfo = new ConcurrentHashMap<>();
	public static String dataSource = "VidApp";
	public static Map<String, String> currentViewProperties = new HashMap<>();
	public static Collection<String> previewItems = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	public static List<Event> currentMonthEvents = new ArrayList<>();
	public static List<Tab> tabSearchResults = new CopyOnWriteArrayList<>();
	public static List<Video> videoSearchResults = new CopyOnWriteArrayList<>();
	/**
	 * Replaced by readIap with only the products of the iap file, not the bundles or upgrades.
	 */
	public static Product[] inAppPurchases = new Product[0];
	public static int indexOfVideoToPlay;

	// Session and work state
	public static String userEmailAddress = "";
	public static String userName = "";
	public static String userPassword = "";
	public static String productBeingPurchased = "";
	/**
	 * Read and set through claimVideoLoadingErrorAlert.
	 */
	public static boolean videoLoadingErrorAlreadyDisplayed = false;

	/**
	 * True for the one caller that may show the video loading error; the flag is then set, so
	 * tabs whose polling times out at the same time skip their own alert.
	 */
	public static synchronized boolean claimVideoLoadingErrorAlert() {
		// The method is synchronized, so two callers cannot both see false and both show the
		// alert.
		if (videoLoadingErrorAlreadyDisplayed) {
			return false;
		}
		videoLoadingErrorAlreadyDisplayed = true;
		return true;
	}
	public static Map<String, VideoDownloadTask> videoDownloadTasks = new ConcurrentHashMap<>();

	// Network
	public static RequestQueue volleyRequestQueue;
	/**
	 * Created by setupVolley on first use and kept if the queue is rebuilt.
	 */
	public static Cache volleyCache;

	// Purchases
	public static IabHelper iabHelper;

	/**
	 * Filled lazily by getCustomFont1.
	 */
	private static Typeface customFont1;
	/**
	 * Filled lazily by getDefaultFont and shared by getCustomFont2.
	 */
	private static Typeface customFont2;
	/**
	 * Filled by readVimeo and read by generateSignedUrl to map bundled file names to stream URLs.
	 */
	private static final Map<String, String> vimeoUrls = new HashMap<>();

	// ---------------------------------------------------------------------------------------------
	// Properties

	/**
	 * Reads res/raw/[rawName], a JSON object, into a map of texts: nested objects and arrays are kept
	 * as their JSON text. An absent or unreadable file gives an empty map.
	 */
	public static Map<String, String> readPropertiesFile(String rawName) {
		Map<String, String> properties = new HashMap<>();
		String text = readRawFile(rawName);
		if (text == null) {
			return properties;
		}
		try {
			// A malformed file throws here, before any key is stored, so the caught case also
			// returns an empty map.
			JSONObject json = new JSONObject(text);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// JSON null becomes "", and other values their text. For example,
				// {"A":null,"B":3,"C":{"x":1}} gives A="", B="3" and C="{\"x\":1}".
				properties.put(key, json.isNull(key) ? "" : String.valueOf(json.get(key)));
			}
		} catch (Exception e) {
			Log.e("BRIDENO", "Could not read " + rawName, e);
		}
		return properties;
	}

	private static String readRawFile(String rawName) {
		// getIdentifier returns 0 when there is no raw resource of that name, which callers see as
		// null.
		int resId = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
		if (resId == 0) {
			return null;
		}
		try {
			InputStream in = context.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at the end of the stream. Each pass copies only the count bytes
			// actually read.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			// The bytes are decoded as UTF-8.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("BRIDENO", "Could not read " + rawName, e);
			return null;
		}
	}

	public static void setAppProperties(Map<String, String> properties) {
		// The whole map is replaced with a copy rather than updated, so keys missing from the new
		// properties disappear.
		appProperties = new ConcurrentHashMap<>(properties);
		String source = properties.get("DataSource");
		// A missing or empty DataSource means "VidApp".
		dataSource = source == null || source.isEmpty() ? "VidApp" : source;
		appBasicInfo.put("DataSource", dataSource);
		// Matches "Dark" in any letter case; any other value, or none, selects the light scheme.
		GetPropertiesApp.isDark = "Dark".equalsIgnoreCase(properties.get("ColorScheme"));
		GetStringLocalize.readLocalizedStringsFile();
	}

	public static String getAppProperty(String key) {
		// Returns null for an absent key, unlike getAppId and getSourceChannelId, which return "".
		return appProperties.get(key);
	}

	public static String getAppId() {
		String appId = appProperties.get("AppId");
		return appId == null ? "" : appId;
	}

	public static String getDataSource() {
		return dataSource;
	}

	public static String getSourceChannelId() {
		String channelId = appProperties.get("SourceChannelId");
		return channelId == null ? "" : channelId;
	}

	// The live tabs use the properties of the main tab at that slot; the older tabs read the bundled
	// properties_tab<N>[_submenu<M>[_<K>]] file.
	public static Map<String, String> getTabProperties(int tab, int subTab, int subSubTab) {
		// The main tab's properties are used only when subTab is negative and the index is in
		// range; subSubTab is then ignored.
		if (subTab < 0 && tab >= 0 && tab < mainTabs.size()) {
			return mainTabs.get(tab).getProperties();
		}
		// Each part is added only when its index is not negative. For example, (2, 1, 0) reads
		// "properties_tab2_submenu1_0", (7, -1, -1) reads "properties_tab7" when there is no main
		// tab 7, and (9, -1, 3) reads "properties_tab9_3".
		String name = "properties_tab" + tab + (subTab >= 0 ? "_submenu" + subTab : "") + (subSubTab >= 0 ? "_" + subSubTab : "");
		return readPropertiesFile(name);
	}

	// A colour for Color.parseColor: the tab's value, else the app's, else the default.
	public static String getPropertyTabAppDefault(String key, Map<String, String> tabProperties, String defaultValue) {
		// An empty tab value falls through to the app value, just like a missing one.
		String value = tabProperties == null ? null : tabProperties.get(key);
		if (value == null || value.isEmpty()) {
			value = appProperties.get(key);
		}
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		// "FF0000" becomes "#FF0000" and "#00FF00" is kept as is. The default is returned
		// unchanged, so callers must pass it with its "#".
		return value.startsWith("#") ? value : "#" + value;
	}

	public static boolean hasAboutVideo(Map<String, String> properties) {
		String video = properties.get("AboutVideo");
		// The value "blank" counts as no about video.
		return video != null && !video.isEmpty() && !video.equals("blank");
	}

	private static final String[] SOCIAL_MEDIA_KEYS = {"FacebookURL", "TwitterURL", "InstagramURL", "YouTubeURL"};
	/**
	 * Labels match SOCIAL_MEDIA_KEYS by index.
	 */
	private static final String[] SOCIAL_MEDIA_LABELS = {"f", "t", "in", "yt"};

	public static int numberOfSocialMediaButtons(Map<String, String> properties) {
		int count = 0;
		for (String key : SOCIAL_MEDIA_KEYS) {
			// Only keys with non-empty values count, the same test socialMediaButtonLayout uses to
			// add a button.
			if (properties.get(key) != null && !properties.get(key).isEmpty()) {
				count++;
			}
		}
		return count;
	}

	// ---------------------------------------------------------------------------------------------
	// Localisation

	public static String getLocalizedString(String english) {
		return GetStringLocalize.getLocalizedString(english);
	}

	// ---------------------------------------------------------------------------------------------
	// Display

	public static int dpToPx(int dp) {
		// Rounded to the nearest pixel. For example, 50 dp at density 2.625 is 131.25, which gives
		// 131.
		return Math.round(dp * getScreenDensity());
	}

	public static float getScreenDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int[] getScreenSize() {
		if (mainActivity != null) {
			// Uses LVAButtonGroup's measure once mainActivity exists; before that it falls back to
			// the display metrics.
			return LVAButtonGroup.getScreenSize(mainActivity);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	public static String getDeviceSizeCategory() {
		// Masks out the size bits of screenLayout; any other value, such as undefined, gives
		// "undefined".
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "small";
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				return "normal";
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "large";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "xlarge";
			default:
				return "undefined";
		}
	}

	// The Pivotshare tab bar sits under the toolbar, the others along the bottom.
	public static int getTabBarHeight() {
		return getDataSource().equals("Pivotshare") ? 0 : dpToPx(50);
	}

	public static int getAbsListViewHeight(ListView listView) {
		int height = 0;
		// Sums only the rows currently created as children, usually the visible ones, using their
		// measured heights; before measuring this is 0.
		for (int i = 0; i < listView.getChildCount(); i++) {
			height += listView.getChildAt(i).getMeasuredHeight();
		}
		return height;
	}

	public static Boolean imageIsPortrait(int drawableResId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding reads the width and height without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), drawableResId, options);
		return options.outHeight > options.outWidth;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		int inSampleSize = 1;
		// Doubles the sample size while both halved sides still reach the request. For example, a
		// 2000×1500 image with a 400×300 request stops at 4 (500×375), because 8 would give
		// 250×187.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, resId, options);
	}

	// ---------------------------------------------------------------------------------------------
	// Fonts

	public static Typeface getCustomFont1() {
		// Loaded once; a missing or unreadable asset falls back to the system bold face.
		if (customFont1 == null) {
			try {
				customFont1 = Typeface.createFromAsset(context.getAssets(), "fonts/lato_bold.ttf");
			} catch (Exception e) {
				customFont1 = Typeface.DEFAULT_BOLD;
			}
		}
		return customFont1;
	}

	public static Typeface getCustomFont2() {
		return getDefaultFont();
	}

	// Lato regular, the font the HTML views load from res/raw/latoregular.ttf; read once.
	public static Typeface getDefaultFont() {
		if (customFont2 != null) {
			return customFont2;
		}
		try {
			// The font is copied once into the cache directory, and that copy is reused on later
			// calls and launches while it exists.
			java.io.File file = new java.io.File(context.getCacheDir(), "latoregular.ttf");
			if (!file.exists()) {
				// A copy that fails part-way is deleted, so the next call writes it again.
				try (InputStream in = context.getResources().openRawResource(R.raw.latoregular);
					 FileOutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} catch (IOException e) {
					// The partial file is removed so the exists check above does not later accept
					// it.
					file.delete();
					throw e;
				}
			}
			customFont2 = Typeface.createFromFile(file);
		} catch (Exception e) {
			// Any failure stores the system default, so later calls return it without trying again
			// in this process.
			customFont2 = Typeface.DEFAULT;
		}
		return customFont2;
	}

	// ---------------------------------------------------------------------------------------------
	// Bundled data of the older tabs and products: JSON files in res/raw

	private static List<Product> readProducts(String rawName) {
		String text = readRawFile(rawName);
		if (text == null) {
			return new ArrayList<>();
		}
		// Gson maps each object of the JSON array to a Product. Arrays.asList gives a fixed-size
		// list, which callers here only read.
		return Arrays.asList(new Gson().fromJson(text, Product[].class));
	}

	public static void readIap() {
		List<Product> products = readProducts("iap");
		// Products are appended to vidAppProducts, while inAppPurchases is replaced with only
		// these.
		vidAppProducts.addAll(products);
		inAppPurchases = products.toArray(new Product[0]);
	}

	// A map of bundled file names to their Vimeo stream URLs.
	public static void readVimeo() {
		// Merged into the existing map, so an entry from an earlier read stays unless a new one
		// has the same name.
		vimeoUrls.putAll(readPropertiesFile("vimeo"));
	}

	// Bundles: products that unlock several others, kept as products with IsIndividualPurchase "0".
	public static void readIapBundles() {
		for (Product bundle : readProducts("iap_bundles")) {
			// Each bundle is marked before it is added, whatever its file says.
			bundle.isIndividualPurchase = "0";
			vidAppProducts.add(bundle);
		}
	}

	// Upgrades: products sold to owners of another product.
	public static void readIapUpgrades() {
		vidAppProducts.addAll(readProducts("iap_upgrades"));
	}

	public static LVAVideo[] readVideoVariables(String rawName) {
		List<LVAVideo> videos = new ArrayList<>();
		String text = readRawFile(rawName);
		if (text != null) {
			try {
				JSONArray array = new JSONArray(text);
				for (int i = 0; i < array.length(); i++) {
					// An element that fails ends the loop inside the try. The videos read before
					// it are kept and returned.
					videos.add(new LVAVideo(array.getJSONObject(i)));
				}
			} catch (Exception e) {
				Log.e("BRIDENO", "Could not read " + rawName, e);
			}
		}
		return videos.toArray(new LVAVideo[0]);
	}

	public static LVAVideo[] updateVideosArrayFromSharedPreferences(LVAVideo[] videos, String keyPrefix) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		for (LVAVideo video : videos) {
			// The key is prefix + file name + "FILESIZE"; for example, "tab1" and "intro.mp4" give
			// "tab1intro.mp4FILESIZE". When nothing is stored, the video keeps its current size.
			video.setFileSize(preferences.getInt(keyPrefix + video.getFilename() + "FILESIZE", video.getFileSize()));
		}
		return videos;
	}

	public static void writeVideosArrayToSharedPreferences(LVAVideo[] videos, String keyPrefix) {
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		for (LVAVideo video : videos) {
			// Uses the same key pattern as updateVideosArrayFromSharedPreferences, so the two
			// round-trip.
			editor.putInt(keyPrefix + video.getFilename() + "FILESIZE", video.getFileSize());
		}
		// apply writes to disk in the background and does not report failure.
		editor.apply();
	}

	public static void writeVideosArrayToBundle(Bundle bundle, LVAVideo[] videos, String key) {
		int[] fileSizes = new int[videos.length];
		for (int i = 0; i < videos.length; i++) {
			// Only the sizes go into the bundle, in array order, so a reader must pair them with
			// the same video order.
			fileSizes[i] = videos[i].getFileSize();
		}
		bundle.putIntArray(key, fileSizes);
	}

	public static String[] removeString(String value, String[] array) {
		List<String> result = new ArrayList<>();
		for (String s : array) {
			// Every equal entry is dropped. For example, removing "b" from [a, b, c, b] gives [a,
			// c].
			if (!s.equals(value)) {
				result.add(s);
			}
		}
		return result.toArray(new String[0]);
	}

	// True when every chapter plays from the same file.
	public static Boolean singleFullVideo(LVAVideo[] videos) {
		// Every name is compared with the first; an empty array skips the loop and gives true.
		for (LVAVideo video : videos) {
			if (!video.getFilename().equals(videos[0].getFilename())) {
				return false;
			}
		}
		return true;
	}

	public static String getProductTitle(String productId) {
		Product product = getProduct(productId);
		// An unknown product id gives "".
		return product == null ? "" : product.getDisplayName();
	}

	public static String getProductDescription(String productId) {
		Product product = getProduct(productId);
		return product == null ? "" : product.getDescription();
	}

	// ---------------------------------------------------------------------------------------------
	// Network

	public static void setupVolley() {
		// Only the first call builds the queue.
		if (volleyRequestQueue != null) {
			return;
		}
		if (volleyCache == null) {
			// A 10 MB disk cache in the "volley" folder of the cache directory.
			volleyCache = new DiskBasedCache(new java.io.File(context.getCacheDir(), "volley"), 10 * 1024 * 1024);
		}
		volleyRequestQueue = new RequestQueue(volleyCache, new BasicNetwork(new HurlStack()));
		// Starts the queue's cache and network threads; requests added before this would not run.
		volleyRequestQueue.start();
	}

	public static boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No connectivity service or no active network counts as offline.
		return info != null && info.isConnected();
	}

	// Google Play services is installed on the device.
	public static boolean checkGooglePlayAvailable() {
		try {
			// getPackageInfo throws when the package is not installed, which gives false.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getUrlPDF(String fileOrUrl) {
		return Config.getUrlPDF(fileOrUrl);
	}

	/**
	 * Asks the VHX API for the files of the video and downloads its mp4 file with the task.
	 */
	public static void downloadVHXVideo(String vhxVideoId, final AsyncTask<String, Integer, String> task) {
		// The request URL is the base URL followed by "videos/<id>/files".
		String url = getAppProperty("VHXApiBaseURL") + "videos/" + vhxVideoId + "/files";
		JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray files) {
				String fileUrl = "";
				for (int i = 0; i < files.length(); i++) {
					JSONObject file = files.optJSONObject(i);
					// The first file whose format is mp4 wins and ends the search.
					if (file != null && file.optString("format").equals("mp4")) {
						fileUrl = file.optJSONObject("_links").optJSONObject("source").optString("href");
						break;
					}
				}
				Log.d("BRIDENO", "VHX download url - " + fileUrl);
				// The task starts only when an mp4 link was found. It runs on the thread pool, so
				// it does not wait behind other AsyncTasks.
				if (!fileUrl.isEmpty()) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("BRIDENO", "VHX files request error - " + error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				// The property value is sent as the whole Authorization header.
				headers.put("Authorization", getAppProperty("VHXHttpBasicAuthCredentials"));
				return headers;
			}
		};
		volleyRequestQueue.add(request);
	}

	// A bundled file name of the older tabs: its Vimeo URL when one is known, else its CDN URL.
	public static String generateSignedUrl(String fileName) {
		// A Vimeo URL read by readVimeo takes precedence over the Config URL.
		if (vimeoUrls.get(fileName) != null) {
			return vimeoUrls.get(fileName);
		}
		return Config.getUrlPDF(fileName);
	}

	public static void updateRentalIAPStatusesFromVidappServer() {
		// Only signed-in users have external purchases to fetch.
		if (Utilities.userIsSignedIn()) {
			IntegrationVidApp.getExternalPurchases();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Purchases and sign-in

	public static Product getProduct(String productId) {
		for (Product product : vidAppProducts) {
			// Matches case-insensitively and returns the first hit, or null.
			if (product.getProductId().equalsIgnoreCase(productId)) {
				return product;
			}
		}
		return null;
	}

	public static void clearUnlockProducts() {
		for (Product product : vidAppProducts) {
			// Only external unlocks are dropped: the purchased flag falls back to the Google Play
			// state. The result is then saved, and Utilities' static state is reset.
			product.setPurchasedExternal(false);
			product.setPurchased(product.getPurchasedGooglePlay());
		}
		Utilities.saveIAPPurchasedValues();
		Utilities.resetStaticVariable();
	}

	public static void clearUnlockProductsForPivotshare() {
		clearUnlockProducts();
		// The Pivotshare token is cleared after the unlocks.
		IntegrationPivotshare.saveAccessToken("");
	}

	public static boolean isVHXUserLoggedIn() {
		// A VHX login means a non-empty external customer id.
		return getDataSource().equals("VHX") && !Utilities.getExternalCustomerID().isEmpty();
	}

	public static boolean isPivotshareUserLoggedIn() {
		return getDataSource().equals("Pivotshare") && Utilities.userIsSignedIn();
	}

	public static String getCustomerName() {
		return com.brideno.helper.SharedPreferences.getString("CustomerName");
	}

	public static String getEmail() {
		return Utilities.getCustomerEmail();
	}

	public static boolean isEmailValid(String email) {
		// null gives false instead of throwing.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// ---------------------------------------------------------------------------------------------
	// Navigation

	// Refreshes the root fragment of a tab; callable from any thread.
	public static void detachAndAttachFragment(final int tabPosition) {
		if (mainActivity == null) {
			return;
		}
		// Posts to the UI thread. The fragment checks run there, when the post runs, because the
		// fragments can change in between.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TabLayoutNavigator.isNullFragments() && tabPosition >= 0 && tabPosition < TabLayoutNavigator.getLengthFragments()) {
					TabLayoutNavigator.refreshFragment(tabPosition);
				}
			}
		});
	}

	public static void detachAndAttachCurrentFragment() {
		Utilities.detachAndAttachCurrentFragment();
	}

	public static void removeFragmentFromCurrentViewPagerTab(String tag) {
		TabLayoutNavigator.removeFragment(TabLayoutNavigator.findFragmentByTag(tag));
	}

	public static boolean searchViewAlreadyLoaded() {
		return TabLayoutNavigator.findFragmentByTag("SearchView") != null;
	}

	public static boolean detailsScreenAlreadyLoaded() {
		return TabLayoutNavigator.findFragmentByTag("DetailsScreen") != null || FullScreenNavigator.findFragmentByTag("DetailsScreen") != null;
	}

	public static boolean purchaseScreenAlreadyLoaded() {
		return FullScreenNavigator.isTypeCurrentFragmentInstanceof(FullScreenPurchaseScreen.class)
				|| TabLayoutNavigator.findFragmentByTag("PurchaseScreen") != null;
	}

	public static boolean welcomeScreenAlreadyLoaded() {
		return FullScreenNavigator.findFragmentByTag("newInstanceNotBoardCast") != null;
	}

	private static final String[] PURCHASE_SCREEN_TAGS = {"PurchaseScreen", "PurchaseScreenWithoutFadeIn", "StartFreeTrial",
			"Login", "LoginWithoutFadeIn", "forceUseSignUpBeforeWatchVideo"};

	public static void exitPurchaseScreenIfLoaded() {
		for (String tag : PURCHASE_SCREEN_TAGS) {
			// Tries each known tag, then any FullScreenPurchaseScreen in the full-screen stack,
			// then the purchase and background fragments of the current tab.
			FullScreenNavigator.removeFragment(mainActivity.getSupportFragmentManager().findFragmentByTag(tag));
		}
		for (Fragment fragment : FullScreenNavigator.getFragments()) {
			if (fragment instanceof FullScreenPurchaseScreen) {
				FullScreenNavigator.removeFragment(fragment);
			}
		}
		removeFragmentFromCurrentViewPagerTab("PurchaseScreen");
		removeFragmentFromCurrentViewPagerTab("BackgroundFragment");
	}

	public static void openWelcomeScreen() {
		FullScreenNavigator.open(PurchaseFragment.newInstanceForWelcome(), "newInstanceNotBoardCast");
	}

	// Plays a downloaded video from its file, with the extras Utilities.playVideoOnline gives.
	public static void playVideoFromFile(Video videoToPlay, String inTime) {
		// A downloaded video lives at <storage dir for its id>/<id>.
		String path = Config.getPathStorageDownloadedVideos(videoToPlay.getVideoId()) + "/" + videoToPlay.getVideoId();
		Intent intent = new Intent(mainActivity, WatchVideoClass);
		// The same local path goes into all three quality extras, so whichever one the player
		// reads points at the file.
		intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE_LD, path);
		intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE_SD, path);
		intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE_HD, path);
		intent.putExtra(LVAConstants.EXTRA_VIDEO_IN_TIME, inTime);
		intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE, videoToPlay.getTitle());
		intent.putExtra(LVAConstants.EXTRA_VIDEO_ID, videoToPlay.getVideoId());
		intent.putExtra(LVAConstants.EXTRA_VIDEO_SUB_TITLE, videoToPlay.getSubtitle());
		intent.putExtra(LVAConstants.EXTRA_VIDEO_THUMBNAIL, videoToPlay.getThumbnailURI("medium"));
		mainActivity.startActivity(intent);
	}

	// Plays the about video of the older tabs: a video id, else a bundled file name.
	public static void playVideo(String fileNameOrVideoId, String inTime) {
		// A key of vidAppVideos plays through Utilities.playVideo. Anything else is treated as a
		// bundled file name: one stream URL, with the name shown as the title.
		Video video = vidAppVideos.get(fileNameOrVideoId);
		if (video != null) {
			Utilities.playVideo(video, inTime);
			return;
		}
		Intent intent = new Intent(mainActivity, WatchVideoClass);
		intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE_LD, generateSignedUrl(fileNameOrVideoId));
		intent.putExtra(LVAConstants.EXTRA_VIDEO_IN_TIME, inTime);
		intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE, fileNameOrVideoId);
		mainActivity.startActivity(intent);
	}

	public static void goToAppInAppStore(String packageName) {
		try {
			// The market: link opens the store app; without one, ActivityNotFoundException leads
			// to the web page.
			mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Views

	/**
	 * A round button of the given diameter in bgColor showing the symbol (play, play2, close,
	 * delete, download, lock, purchase, goToAnotherView, goToAnotherView2), tinted symbolColor
	 * unless it is -1. It sits at the bottom of a RelativeLayout.
	 */
	public static ImageButton createRoundButton(String symbol, int diameterPx, int bgColor, int symbolColor) {
		ImageButton button = new ImageButton(context);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(bgColor);
		button.setBackground(background);
		int drawable;
		// "play", "play2" and any unknown symbol fall to the default play icon.
		switch (symbol) {
			case "close":
				drawable = R.drawable.ic_close_white_24dp;
				break;
			case "delete":
				drawable = R.drawable.delete_filled;
				break;
			case "download":
				drawable = R.drawable.ic_action_download_no_transparency;
				break;
			case "lock":
			case "purchase":
				drawable = R.drawable.lock_filled_50;
				break;
			case "goToAnotherView":
			case "goToAnotherView2":
				drawable = R.drawable.ic_expand_more;
				// Turned a quarter turn counterclockwise.
				button.setRotation(-90);
				break;
			default:
				drawable = R.drawable.ic_action_play_no_transparency;
				break;
		}
		button.setImageResource(drawable);
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// A quarter of the diameter on each side; for example, 48 px leaves 24 px for the icon.
		int padding = diameterPx / 4;
		button.setPadding(padding, padding, padding, padding);
		// -1 is also the int value of opaque white, so a white tint leaves the icon with its own
		// colour.
		if (symbolColor != -1) {
			button.setColorFilter(symbolColor, PorterDuff.Mode.SRC_IN);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(diameterPx, diameterPx);
		// The rule applies only when the parent is a RelativeLayout.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		button.setLayoutParams(params);
		return button;
	}

	// A row of round buttons opening the social media links set in the properties.
	public static LinearLayout socialMediaButtonLayout(Map<String, String> properties, int buttonSizePx) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonSizePx));
		// Walks the keys and labels by shared index, skipping links that are missing or empty.
		for (int i = 0; i < SOCIAL_MEDIA_KEYS.length; i++) {
			final String url = properties.get(SOCIAL_MEDIA_KEYS[i]);
			if (url == null || url.isEmpty()) {
				continue;
			}
			Button button = new Button(context);
			GradientDrawable background = new GradientDrawable();
			background.setShape(GradientDrawable.OVAL);
			background.setColor(GetPropertiesApp.getHighlightHEX());
			button.setBackground(background);
			button.setText(SOCIAL_MEDIA_LABELS[i]);
			button.setTextColor(Color.WHITE);
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, 0, 0, 0);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// NEW_TASK allows starting from a view context that is not an activity.
					v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSizePx, buttonSizePx);
			// Leaves a gap of half a button after each button.
			params.rightMargin = buttonSizePx / 2;
			layout.addView(button, params);
		}
		return layout;
	}

	// Background of the older tabs: BackgroundImage (a drawable name), else BackgroundColourHEX.
	public static void setUpTabBackground(View view, Map<String, String> properties) {
		String image = properties.get("BackgroundImage");
		// A trailing .png or .jpg is stripped before lookup, so "bg.png" finds the drawable "bg".
		// 0 means no such drawable.
		int resId = image == null ? 0 : context.getResources().getIdentifier(image.replaceAll("\\.(png|jpg)$", ""), "drawable", context.getPackageName());
		if (resId != 0) {
			view.setBackgroundResource(resId);
		} else if (properties.get("BackgroundColourHEX") != null) {
			view.setBackgroundColor(Color.parseColor(getPropertyTabAppDefault("BackgroundColourHEX", properties, "#FFFFFF")));
		}
	}

	// Shows "coming soon" on an item the drip rules have not released yet; a tap explains it.
	public static void showOrHideComingSoon(View comingSoonLabel, String childId, ViewGroup rowRoot) {
		// Items outside the set get a hidden label, and no listener is set on either view.
		if (!DataProvider.isSetContainItemId(childId)) {
			comingSoonLabel.setVisibility(View.GONE);
			return;
		}
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle(getLocalizedString(mainActivity.getString(R.string.easy_tiger)))
						.setMessage(getLocalizedString(mainActivity.getString(R.string.this_content_not_available)))
						.setNegativeButton(getLocalizedString(mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			}
		};
		comingSoonLabel.setVisibility(View.VISIBLE);
		if (comingSoonLabel instanceof TextView) {
			((TextView) comingSoonLabel).setText(getLocalizedString(context.getString(R.string.coming_soon)));
		}
		comingSoonLabel.setOnClickListener(listener);
		// The whole row shows the same dialog, replacing any click listener the row had.
		rowRoot.setOnClickListener(listener);
	}

	// The clear icon shows while the field has text, and empties it.
	public static void setUpInputEdt(final EditText editText, final ImageView clearIcon) {
		// Set once up front so text already in the field shows the icon before any edit.
		clearIcon.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		clearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
	}

	public static void setUpShowPasswordButton(SwitchCompat showPassword, final EditText password, int colorHex) {
		if (showPassword.getThumbDrawable() != null) {
			showPassword.getThumbDrawable().setColorFilter(colorHex, PorterDuff.Mode.SRC_IN);
		}
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A null transformation shows plain text. The cursor is then moved to the end,
				// because changing the transformation moves it.
				password.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
				password.setSelection(password.getText().length());
			}
		});
	}

	public static void hideKeyboard() {
		if (mainActivity == null) {
			return;
		}
		View view = mainActivity.getCurrentFocus();
		// With nothing focused, the decor view's window token is used instead.
		if (view == null) {
			view = mainActivity.getWindow().getDecorView();
		}
		hideSoftKeyboard(view);
	}

	public static void hideSoftKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A missing service or a null view is skipped instead of throwing.
		if (manager != null && view != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(View view) {
		// Focus is requested first because the soft input is shown for a focused view.
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void setStatusBarColor(Activity activity, int color) {
		// The status bar colour can only be set from Lollipop on; older versions keep theirs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(color);
		}
	}
}
