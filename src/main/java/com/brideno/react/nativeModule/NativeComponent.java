/*
 * Serves as the React Native bridge module through which JavaScript reads video and app data from
 * the static collections in LVATabUtilities and opens native screens. Data requests build
 * WritableNativeMap and WritableNativeArray results and pass them back through the caller's
 * Callback as its second argument. Navigation requests hand their screen changes to
 * LVATabUtilities.mainActivity with runOnUiThread. The module keeps no state of its own beyond
 * constant keys, so each method reads the shared collections as they are at call time.
 */
package com.brideno.react.nativeModule;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.react.DayFragment;
import com.brideno.refactor.fragment.ShowListVideosFilterFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NativeComponent extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    public NativeComponent(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name, so renaming it changes
        // how the JavaScript side must reach it.
        return "NativeComponentManager";
    }

    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    @ReactMethod
    public void saveSchedule(){

    }

    @ReactMethod
    public void deleteSchedule(){

    }

    /**
     * Expands a mixed list of collection and video references into flat video records, in input
     * order. A collection adds one record for each tab item that has a video, and an entry with
     * any other ItemType or an unknown id adds nothing.
     */
    @ReactMethod
    public void getVideoObjectsForItems(ReadableArray itemList, Callback successCallback){
        Log.e("VIDAPP", "getVideoObjectsForItems");

        WritableArray itemArray = new WritableNativeArray();

        for (int i = 0; i < itemList.size(); i++){

            ReadableMap item = itemList.getMap(i);

            String itemType = item.getString("ItemType");

            // ItemId arrives as a JavaScript number, so it is read as a double and truncated to an
            // int before becoming the lookup key: 57.0 becomes "57", and 57.9 would also become
            // "57".
            String itemId = "" + (int)item.getDouble("ItemId");

            if(itemType.equals("collection")){
                //Get tab items.
                Tab tab = LVATabUtilities.vidAppTabs.get(itemId);
                if(tab != null) {
                    for(TabItem tabItem : tab.getItemList()){
                        Video video = tabItem.getVideo();
                        if(video != null) {
                            WritableMap map = new WritableNativeMap();
                            map.putString("VideoId", video.getVideoId());
                            map.putString("Title", video.getTitle());
                            map.putString("ThumbnailURL", video.getThumbnailURI("medium"));

                            WritableMap thumbnailMap = new WritableNativeMap();
                            Map<String, String> thumbnails = video.getThumbnails();
                            // Copies every thumbnail size the video has into a nested map, so
                            // JavaScript can pick a size other than the medium URL above.
                            for (Map.Entry<String, String> entry : thumbnails.entrySet()) {
                                thumbnailMap.putString(entry.getKey(), entry.getValue());
                            }
                            map.putMap("Thumbnails", thumbnailMap);

                            map.putString("Duration", video.getRunningTime());
                            // Records which collection the video came from.
                            map.putString("TabId", tab.getTabId());
                            map.putString("TabName", tab.getName());
                            itemArray.pushMap(map);
                        } else {
                            Log.e("VIDAPP", "No video found for tabItem Child Id - " + tabItem.getChildId());
                        }
                    }
                }
            } else if(itemType.equals("video")) {
                Video video = LVATabUtilities.vidAppVideos.get(itemId);
                if(video != null) {
                    WritableMap map = new WritableNativeMap();
                    map.putString("VideoId", video.getVideoId());
                    map.putString("Title", video.getTitle());
                    map.putString("ThumbnailURL", video.getThumbnailURI("medium"));

                    WritableMap thumbnailMap = new WritableNativeMap();
                    Map<String, String> thumbnails = video.getThumbnails();
                    for (Map.Entry<String, String> entry : thumbnails.entrySet()) {
                        thumbnailMap.putString(entry.getKey(), entry.getValue());
                    }
                    map.putMap("Thumbnails", thumbnailMap);

                    map.putString("Duration", video.getRunningTime());
                    // Blank tab fields give plain video records the same keys as collection
                    // records.
                    map.putString("TabId", "");
                    map.putString("TabName", "");
                    itemArray.pushMap(map);
                } else {
                    Log.e("VIDAPP", "No video found for Video Id - " + itemId);
                }
            }
        }
        // The list may be empty when no entry matched.
        successCallback.invoke("", itemArray);
    }

    /**
     * Looks up each id string exactly as given, unlike getVideoObjectsForItems, which converts
     * numeric ids. Each record holds only the id, the title and the medium thumbnail. Unknown ids
     * are logged and skipped, so the result can be shorter than the input.
     */
    @ReactMethod
    public void getVideoObjectsForIds(ReadableArray videoIds, Callback successCallBack) {
        Log.e("VIDAPP", "getVideoObjectsForIds");

        WritableArray videoArray = new WritableNativeArray();

        for (int i = 0; i < videoIds.size(); i++) {
            Log.e("VIDAPP", "Video ID - " + videoIds.getString(i));
            Video video = LVATabUtilities.vidAppVideos.get(videoIds.getString(i));
            if (video == null) {
                Log.e("VIDAPP", "No video found for Video Id - " + videoIds.getString(i));
                continue;
            }
            WritableMap map = new WritableNativeMap();
            map.putString("VideoId", video.getVideoId());
            map.putString("Title", video.getTitle());
            map.putString("ThumbnailURL", video.getThumbnailURI("medium"));
            videoArray.pushMap(map);
        }

        successCallBack.invoke("", videoArray);
    }

    /**
     * Opens the details screen for one video, pairing it with a new Tab that has only its id set,
     * because showDetailsScreen takes a tab alongside the video.
     */
    @ReactMethod
    public void loadVideoDetailsVC(final String videoId) {
        // React methods run on the native modules thread; screens change on the UI thread.
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        Tab placeholderItem = new Tab();
        placeholderItem.setTabId("2222222222222222");
        Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get(videoId), placeholderItem);
            }
        });
    }

    /**
     * Builds the day fragment on the calling thread and posts only the navigation to the UI
     * thread. Date and events are passed through as the raw strings JavaScript sent.
     */
    @ReactMethod
    public void loadDayVC(String date, String events){
        Log.e("VIDAPP", "loadDayVC");
        Log.e("VIDAPP", "day - " + date);
        Log.e("VIDAPP", "dayEvents - " + events.toString());

        final DayFragment fragment = new DayFragment();
        fragment.setDate(date);
        fragment.setEvents(events);

        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        FullScreenNavigator.open(fragment, "DayFragment");
            }
        });
    }

    @ReactMethod
    public void reloadReact(){
        // Refreshes the calendar and day screens through Utilities, on the thread the bridge
        // called from.
        Utilities.updateCalendarFragment();
        Utilities.updateDayFragment();
    }

    /**
     * Closes the top native screen by running the activity's back-press handling, the same path
     * the system back button takes.
     */
    @ReactMethod
    public void dismissModalVC(){
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        LVATabUtilities.mainActivity.onBackPressed();
            }
        });
    }

    @ReactMethod
    public void getAppProperties(Callback successCallback) {
        Log.e("VIDAPP", "getAppProperties");

        WritableMap props = new WritableNativeMap();

        // Copies every shared app property into a new map at call time, so later changes to
        // appProperties do not show up in a result already sent.
        for(Map.Entry<String, String> entry : LVATabUtilities.appProperties.entrySet()) {
            props.putString(entry.getKey(), entry.getValue());
        }

        successCallback.invoke("", props);
    }

    /**
     * Filters all known videos by the selected tags, then opens the matches or a no-results
     * dialog. Categories combine with AND, and tags within one category combine with OR. For
     * example, with {Level:[beginner], Style:[yoga, pilates]}, a video survives only if its tag
     * contains "beginner" and also contains "yoga" or "pilates".
     */
    @ReactMethod
    public void loadFilterVC(ReadableMap selectedCategories) {
        Collection<Video> appropriateVideos = LVATabUtilities.vidAppVideos.values();

        Log.e("LVAVidapp", "loadFilterVC: " + selectedCategories);

        ReadableMapKeySetIterator iterator = selectedCategories.keySetIterator();

        while (iterator.hasNextKey()) {
            String currentCategory = iterator.nextKey();
            Log.e("VIDAPP", "Processing category - " + currentCategory);
            ReadableArray currentSelectedCategories = selectedCategories.getArray(currentCategory);

            // An empty category places no restriction, so it is skipped instead of narrowing the
            // set to nothing.
            if(currentSelectedCategories.size() == 0){
                continue;
            }

            Collection<Video> matchedVideos = new ArrayList<>();
            for(int i=0; i < currentSelectedCategories.size(); i++){
                String tag = currentSelectedCategories.getMap(i).getString("Tag");
                Log.e("VIDAPP", "Found selected tag - " + tag);

                for(Video video : appropriateVideos){
                    String videoTag = video.getTag();
                    // Matching is by substring, so a selected "yoga" also matches a video tag such
                    // as "yoga-flow". The contains check stops a video that matches several tags
                    // from being added twice.
                    if(videoTag.contains(tag) && !matchedVideos.contains(video)){
                        Log.e("VIDAPP", "Video matches tag! - " + video.getTitle());
                        matchedVideos.add(video);
                    }
                }
            }
            // Each category filters only the survivors of the previous one, which is what makes
            // categories combine with AND.
            appropriateVideos = matchedVideos;
        }

        final ArrayList<String> appropriateVideoIds = new ArrayList<>();
        for (Video video : appropriateVideos) {
           // Only videos accessible in the app are offered. They are identified by getId, not the
           // getVideoId used elsewhere in this module.
           if(video.isAccessibleInApp()) {
               appropriateVideoIds.add(video.getId());
           }
        }

        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // The empty check runs inside the posted Runnable because both the dialog and the fragment
        // are UI work.
        if(appropriateVideoIds.size() == 0) {
            ShowDialogMessage.showNoSearch();
        } else {
            ShowListVideosFilterFragment detailsShowVideoFragment = ShowListVideosFilterFragment.newInstance(appropriateVideoIds) ;
            FullScreenNavigator.open(detailsShowVideoFragment, "SearchView");
        }
            }
        });
    }
}
