/*
 * Shows one tab's list of videos inside a fragment. It reads layout properties and video records
 * from files chosen by tab number and optional submenu number, then lets the user preview, buy,
 * stream, download, play from local storage or delete the current video. Billing goes through
 * IabHelper: finishing setup starts an inventory query, and that query's listener sets the
 * purchased flags and swaps between preview buttons and play buttons. List taps and button labels
 * routed through processButtonTouch either launch the purchase flow or start playback.
 * DownloadTask, an AsyncTask, writes the file to app storage and drives a full-screen progress
 * overlay with a cancel button. The current video, the video array, the tab numbers, the task list
 * and the button groups are static, so callers must set the tab numbers before the view is built
 * and the current video before billing results or taps arrive.
 */
package com.brideno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.core.inappbilling.util.Inventory;
import com.brideno.core.inappbilling.util.Purchase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment and its DownloadTasks share static state, so a download started by one instance can
 * update the views of a later instance after it is recreated.
 */
public class LVAListViewSubChapterTab extends LVAFragment{
    /**
     * Supplies download status, the video count and videos by index, and receives file sizes. It
     * is static and set from outside, so it must be assigned before a list tap, an inventory
     * result or a download.
     */
    public static LVAVideosTabInterface videosTabInterface;
    /**
     * Assigned in onAttach. Most view lookups, dialogs and intents use it instead of
     * getActivity(), so it holds the activity most recently attached to any instance.
     */
    public static Activity mainActivity;
    private String packageName;
    private static final String videoBackground = "";
    public static int counterOfVideosBeingDownloaded;
    /**
     * Holds only the group most recently built by addPreviewButtons or addPlayButtons.
     * removeButtons clears the layout reached through index 0, so each rebuild replaces the handle
     * to the older group.
     */
    private static LVAButtonGroup[] buttonGroups;
    /**
     * Request code passed to every launchPurchaseFlow call in this class.
     */
    int requestId = 10001; //request code for the purchase flow
    /**
     * indexOfVideoToPlay is set from the tapped row minus the header row. It indexes videos for
     * entry times and is skipped when the inventory listener scans the other videos' purchases.
     */
    public static int indexOfVideoToPlay, selectedTab;
    /**
     * Static and null after a failed construction or after onDestroy. The billing listeners check
     * it before doing any work.
     */
    public static IabHelper iabHelper;
    /**
     * Set from outside through setVideoToPlay and cleared in onDestroy. It supplies the product
     * ids, filename, display name, thumbnail and description used by every action here.
     */
    private static LVAVideo videoToPlay;
    /**
     * Read in onCreateView from the tab's data file. Both adapters show at most its first 25
     * entries.
     */
    private static LVAVideo[] videos;
    /**
     * Set by the inventory listener, or by the OK button of a successful purchase dialog. While
     * either this flag or purchasedParentProduct is true, a list tap plays the video instead of
     * starting a purchase.
     */
    Boolean purchasedThisProduct = false;
    Boolean purchasedParentProduct = false;
    /**
     * In the shown code it is only ever set to true. Once true, addPreviewButtons drops the
     * "Purchase All" label.
     */
    Boolean purchasedOtherIndividualProducts = false;

    /**
     * Maps each requested filename to the content length the server reported, which is -1 when the
     * server sends no length.
     */
    static Map<String, Integer> fileLengths = new HashMap<>();
    /**
     * Every started task is appended here, and the shown code never removes one. Status checks
     * therefore filter on AsyncTask.Status.RUNNING, and onAttach rebinds every entry to the new
     * activity.
     */
    static ArrayList<DownloadTask> downloadTasks = new ArrayList<>();
    /**
     * Key/value pairs from the current tab's properties file. This class reads PreviewButtons,
     * PlayButtons and ShowThumbnail, and passes the whole map to setUpTabBackground.
     */
    public static Map<String, String> viewProperties = new HashMap<>();

    /**
     * Reassigned each time createProgressViewLayout builds an overlay. onPreExecute and the
     * inventory listener reset this field to 0 when they reuse an existing overlay.
     */
    private static ProgressBar progressBar;
    private boolean videosAlreadyLoaded = false;
    ListView listView;
    /**
     * Set through setTabPosition and used to build the names of the properties file and the data
     * file.
     */
    private static int tabNumber;
    /**
     * A value of -1 means the tab has no submenu and selects the plain "tab<N>data" file.
     */
    private static int subTabNumber = -1;
    /**
     * Holds the most recent cancel group. removeCancelButton finds the button by id instead of
     * through this field.
     */
    LVAButtonGroup cancelButton;


/*
Builds the container layout with the list, sets up In-App Billing, reads the video data and sets up the tab background.
*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BRIDENO","LVAListViewSubChapterTab onCreateView()");
        //1. Read the view properties for this tab
        viewProperties = LVATabUtilities.readPropertiesFile("properties_tab"+tabNumber);
        RelativeLayout relativeLayoutContainer = new RelativeLayout(getActivity()); //These need to be dynamic so I can't store them in xml. They will be stored in fragment.
        // Later code finds this container through activity.findViewById with this id: onAttach,
        // DownloadTask, the button helpers and the purchase dialogs.
        relativeLayoutContainer.setId(LVAConstants.FRAGMENT_CONTAINER);
        relativeLayoutContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //2. Set up data for the list
        listView = new ListView(getActivity());

        //3. Assemble the page
        relativeLayoutContainer.addView(listView);

        /*4. Set up In-App Billing*/
        try {
            // Uses mainActivity, which onAttach has already set because a fragment is attached
            // before its view is created. Any exception is logged and leaves iabHelper null, and
            // the listeners check for that.
            iabHelper = new IabHelper(mainActivity, LVATabUtilities.getAppProperty("GooglePlayPublicKey"));

            // Start setup. This is asynchronous and the specified listener will be called once setup completes.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // A failed setup is only logged. The inventory query below still runs unless
                    // the helper has since been disposed.
                    if (!result.isSuccess()) {
                        Log.d("BRIDENO","In-app Billing setup failed: " + result);
                    } else {
                        Log.d("BRIDENO","In-app Billing is set up OK");
                    }
                    // Query the inventory of purchased items.
                    if (iabHelper == null) return;
                    // gotInventoryListener does the rest: it sets the purchased flags and builds
                    // either the preview buttons or the play buttons.
                    iabHelper.queryInventoryAsync(gotInventoryListener);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            iabHelper = null;
        }

        //5. Get the videos array
        if (subTabNumber==-1) {
            videos = LVATabUtilities.readVideoVariables("tab" + tabNumber + "data");
        } else {
            videos = LVATabUtilities.readVideoVariables("tab" + tabNumber + "_submenu"+subTabNumber+"_data");
        }

        //6. Set up the background and return the newly assembled page
        LVATabUtilities.setUpTabBackground(relativeLayoutContainer, viewProperties);

        return relativeLayoutContainer;
    }

/*
Keeps the activity and hands the current container, view and activity to any running download tasks.
*/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.d("BRIDENO", "onAttach()");
        mainActivity = activity;
        // Tasks started by an earlier instance keep running, so each one gets the current
        // container, view and activity. getView() is still null before onCreateView runs, so each
        // task's view field becomes null here. The container lookup returns null when no view with
        // that id is in the activity.
        RelativeLayout progressViewContainer = (RelativeLayout) activity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
        for (int i = 0; i < downloadTasks.size(); i++) {
            downloadTasks.get(i).relativeLayoutContainer = progressViewContainer;
            downloadTasks.get(i).view = getView();
            downloadTasks.get(i).activity = activity;
        }
    }

/*
Sets up the list with the screen dimensions once the activity is created.
*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //1. Get the screen dimensions
        int screenWidth = LVAButtonGroup.getScreenSize(mainActivity)[0];
        int screenHeight = LVAButtonGroup.getScreenSize(mainActivity)[1];

        // The adapter is cleared before the header and footer are added, because older ListView
        // versions refuse addHeaderView once an adapter is set.
        listView.setAdapter(null);

        // The header and footer are blank rows, each 10% of the screen height, e.g. 192 px on a
        // 1920 px screen. They keep the first and last videos away from the edges.
        TextView emptyText = new TextView(mainActivity);
        emptyText.setId(999999995);
        emptyText.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(screenHeight*.1)));
        listView.addHeaderView(emptyText);
        TextView footerText = new TextView(mainActivity);
        footerText.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(screenHeight*.1)));
        listView.addFooterView(footerText);

        listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        //Only the first 25 videos are shown
        if (videos.length>25) {
            LVAVideo[] tempVideoList = new LVAVideo[25];
            for (int i=0;i<tempVideoList.length; i+=1) {
                tempVideoList[i] = videos[i];
            }
            listView.setAdapter(new LVAListViewSubChapterArrayAdapter(mainActivity, tempVideoList, screenWidth, screenHeight));
        } else {
            listView.setAdapter(new LVAListViewSubChapterArrayAdapter(mainActivity, videos, screenWidth, screenHeight));
        }

        listView.setDivider(null);
        listView.setDividerHeight(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions count the header and footer. With 25 videos, parent.getCount() is 27,
                // so taps on position 0 (header) and position 26 (footer) are ignored.
                if (position < listView.getHeaderViewsCount() || position >= parent.getCount() - listView.getFooterViewsCount()) return; /*Header or footer view*/
                // Subtracting 1 relies on the single header added above, so a tap on the first
                // video (position 1) gives index 0.
                indexOfVideoToPlay = position-1; /*Account for the header view*/

                /*Start the purchase when the video is pressed and it hasn't been bought yet. */
                if (!purchasedThisProduct && !purchasedParentProduct) {
                    if (iabHelper != null) {
                        // flagEndAsync clears IabHelper's flag for a running asynchronous
                        // operation, so a new purchase flow is not refused because an earlier
                        // operation is still marked as in progress.
                        iabHelper.flagEndAsync();
                    }
                    iabHelper.launchPurchaseFlow(mainActivity, videoToPlay.getProductId().toLowerCase(), requestId, purchaseFinishedListener, "");
                } else {
                    // Status is looked up with the index held in LVATabUtilities. A file that is
                    // still downloading is streamed, and only VIDEO_DOWNLOADED plays the local
                    // copy.
                    int videoStatus = videosTabInterface.isVideoDownloaded(LVATabUtilities.indexOfVideoToPlay);
                    Log.d("BRIDENO","videoStatus - "+videoStatus);
                    if (videoStatus == LVAConstants.VIDEO_DOWNLOADING) {
                        streamVideo();
                    } else if (videoStatus == LVAConstants.VIDEO_DOWNLOADED) { //file is available on the device
                        playVideoFromFile();
                    } else {
                        streamVideo();
                    }
                }
            }
        });
        // Cached once here and sent as EXTRA_PACKAGE in every playback intent.
        packageName = getActivity().getPackageName();

        DisplayMetrics dm = listView.getContext().getResources().getDisplayMetrics(); //needs to take dpi into consideration

        int listViewHeight = LVATabUtilities.getAbsListViewHeight(listView);
        // Top padding is 40% of the free vertical space divided by the density, and never
        // negative. Example: a 1920 px screen, a 1200 px list and density 2.0 give (720 × 0.4) / 2
        // = 144 px. A list taller than the screen gets 0.
        listView.setPadding(0, Math.max((int) ((screenHeight - listViewHeight)*.4 / dm.density),0), 0, 0);
    }

/*
Clears the list, the video to play and disposes of the billing helper.
*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // videoToPlay is static, so clearing it here also clears it for any other instance. The
        // inventory listener returns early while it is null.
        listView.setAdapter(null);
        videoToPlay = null;
        // Nulling the helper after disposing it makes any pending setup callback or inventory
        // callback return without touching views.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
    }

/*
The screen dimensions may have changed, e.g. after a rotation, so the list adapter gets the new dimensions.
*/
    @Override
    public void onResume() {
        super.onResume();

        int screenWidth = LVAButtonGroup.getScreenSize(mainActivity)[0];
        int screenHeight = LVAButtonGroup.getScreenSize(mainActivity)[1];
        //Restart adapter with new dimensions
        listView.setAdapter(new LVAListViewSubChapterArrayAdapter(mainActivity, Arrays.copyOf(videos, Math.min(videos.length, 25)), screenWidth, screenHeight));
    }

    @Override
    public void onStop(){
        super.onStop();
    }

/*
Adds the preview buttons. There is one layout for larger devices and one for small, normal and undefined devices.
*/
    public void addPreviewButtons(RelativeLayout relativeLayoutContainer) {

        int screenWidth = LVAButtonGroup.getScreenSize(mainActivity)[0];
        int screenHeight = LVAButtonGroup.getScreenSize(mainActivity)[1];

        /*Get buttons and figure out if they have to be removed */
        String[] buttons = viewProperties.get("PreviewButtons").split("\\,");
        // Any "estore" entry is always dropped. "Purchase All" is dropped once some other single
        // video has been found owned.
        buttons = LVATabUtilities.removeString("estore", buttons);
        if (purchasedOtherIndividualProducts) {
            buttons = LVATabUtilities.removeString("Purchase All", buttons);
        }

        // Categories other than small, normal and undefined get the larger-screen values: smaller
        // button width, height and text fractions, with the group placed further right and lower.
        if (LVATabUtilities.getDeviceSizeCategory() != "small" && LVATabUtilities.getDeviceSizeCategory() != "normal" && LVATabUtilities.getDeviceSizeCategory() != "undefined") {
            buttonGroups = new LVAButtonGroup[1];
            buttonGroups[0] = new LVAButtonGroup(mainActivity);
            buttonGroups[0].setId(0);
            buttonGroups[0].setGroupType(2);
            buttonGroups[0].setNumberOfButtons(buttons.length);
            // The button colour and the text colour are both parsed from the same ButtonHEX
            // property. Color.parseColor throws IllegalArgumentException for an unparseable
            // string.
            buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
            buttonGroups[0].setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
            buttonGroups[0].setButtonText(buttons);
            // Padding is 0.3% of the screen width in pixels, e.g. 1080 px wide gives 3 px.
            buttonGroups[0].setPadding((int) (screenWidth*.003));
            buttonGroups[0].setLeftMargin(.675);
            buttonGroups[0].setTopMargin(.45);
            buttonGroups[0].setButtonWidth(.2);
            buttonGroups[0].setButtonHeight(.08);
            buttonGroups[0].setButtonTextSize(.035);
            // The group builds its own views into the container from the values set above.
            buttonGroups[0].setUpButtonGroup(relativeLayoutContainer);
        } else {
            buttonGroups = new LVAButtonGroup[1];
            buttonGroups[0] = new LVAButtonGroup(mainActivity);
            buttonGroups[0].setId(0);
            buttonGroups[0].setGroupType(2);
            buttonGroups[0].setNumberOfButtons(buttons.length);
            buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
            buttonGroups[0].setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
            buttonGroups[0].setButtonText(buttons);
            buttonGroups[0].setPadding((int) (screenWidth*.003));
            buttonGroups[0].setLeftMargin(.625);
            buttonGroups[0].setTopMargin(.35);
            buttonGroups[0].setButtonWidth(.3);
            buttonGroups[0].setButtonHeight(.12);
            buttonGroups[0].setButtonTextSize(.05);
            buttonGroups[0].setUpButtonGroup(relativeLayoutContainer);

        }

        /*Add thumbnail if viewing on large sized or extra large screen. */
        if ("true".equals(viewProperties.get("ShowThumbnail")) && (LVATabUtilities.getDeviceSizeCategory() == "large" || LVATabUtilities.getDeviceSizeCategory() == "xlarge")) {
            Log.d("BRIDENO", "Adding thumbnail - " + videoToPlay.getThumbnail(getActivity()));
            ImageView imgView = new ImageView(getActivity());
            // Glide loads the thumbnail asynchronously into the view using the utilities' context,
            // so the image may appear after the view is added.
            Glide.with(LVATabUtilities.context).load(videoToPlay.getThumbnail(getActivity())).into(imgView); //load thumbnail resource
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.18), (int) (screenHeight * 0.32));
            imageParams.setMargins((int) (screenWidth * 0.687), (int)(screenHeight*0.10), 0, 0);
            imgView.setLayoutParams(imageParams);
            // The PREVIEW_IMAGE id gives the thumbnail a fixed identity in the container.
            imgView.setId(LVAConstants.PREVIEW_IMAGE);
            relativeLayoutContainer.addView(imgView);
        }
    }
/*
Adds the play buttons. The download button is removed if the video is downloaded, otherwise the delete button is removed.
There is one layout for larger devices and one for small, normal and undefined devices.
*/
    public void addPlayButtons(RelativeLayout relativeLayoutContainer) {
        int screenWidth = LVAButtonGroup.getScreenSize(mainActivity)[0];
        int screenHeight = LVAButtonGroup.getScreenSize(mainActivity)[1];

        /*Get buttons and figure out if they have to be removed */
        String[] buttons = null;
        try {
            // Everything up to the layout is inside a try that catches NullPointerException. A
            // missing PlayButtons key or a null interface skips the buttons, but the thumbnail
            // below is still added.
            buttons = viewProperties.get("PlayButtons").split("\\,");
            // A downloaded video loses its first label containing "ownload", which matches
            // "Download" and "Refresh download". Any other status loses its first label containing
            // "elete" instead.
            if (videosTabInterface.isVideoDownloaded(LVATabUtilities.indexOfVideoToPlay) == LVAConstants.VIDEO_DOWNLOADED) { //file is available on the device
                Log.d("BRIDENO","Downloaded! Remove download button");
                boolean foundString = false;
                // Removes only the first match. Example: [Play, Download, Details] with a match at
                // i=1: j=0 copies Play, j=1 sets foundString, j=2 shifts Details into slot 1,
                // giving [Play, Details]. The break stops the outer loop, so foundString is used
                // only once.
                for (int i=0;i<buttons.length; i+=1) {
                    if (buttons[i].contains("ownload")) {
                        String[] replacementArray = new String[buttons.length-1];
                        for (int j=0; j<buttons.length; j+=1) {
                            if (!foundString) {
                                if (j!=i) { //if we reach the index to replace
                                    replacementArray[j] = buttons[j];
                                } else {
                                    foundString = true;
                                }
                            } else {
                                replacementArray[j - 1] = buttons[j];
                            }
                        }
                        buttons = replacementArray;
                        break;
                    }
                }
            } else {
                Log.d("BRIDENO","Not downloaded, remove delete button");
                boolean foundString = false;
                // Same single-entry removal as above, applied to the first delete label.
                for (int i=0;i<buttons.length; i+=1) {
                    if (buttons[i].contains("elete")) {
                        String[] replacementArray = new String[buttons.length-1];
                        for (int j=0; j<buttons.length; j+=1) {
                            if (!foundString) {
                                if (j!=i) { //if we reach the index to replace
                                    replacementArray[j] = buttons[j];
                                } else {
                                    foundString = true;
                                }
                            } else {
                                replacementArray[j - 1] = buttons[j];
                            }
                        }
                        buttons = replacementArray;
                        break;
                    }
                }
            }
            // The same two layouts as addPreviewButtons. Only the small-screen top margin differs
            // (.42 instead of .35).
            if (LVATabUtilities.getDeviceSizeCategory() != "small" && LVATabUtilities.getDeviceSizeCategory() != "normal" && LVATabUtilities.getDeviceSizeCategory() != "undefined") {
                buttonGroups = new LVAButtonGroup[1];
                buttonGroups[0] = new LVAButtonGroup(mainActivity);
                buttonGroups[0].setId(0);
                buttonGroups[0].setGroupType(2);
                buttonGroups[0].setNumberOfButtons(buttons.length);
                buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
                buttonGroups[0].setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
                buttonGroups[0].setButtonText(buttons);
                buttonGroups[0].setPadding((int) (screenWidth*.003));
                buttonGroups[0].setLeftMargin(.675);
                buttonGroups[0].setTopMargin(.45);
                buttonGroups[0].setButtonWidth(.2);
                buttonGroups[0].setButtonHeight(.08);
                buttonGroups[0].setButtonTextSize(.035);
                buttonGroups[0].setUpButtonGroup(relativeLayoutContainer);
            } else {
                buttonGroups = new LVAButtonGroup[1];
                buttonGroups[0] = new LVAButtonGroup(mainActivity);
                buttonGroups[0].setId(0);
                buttonGroups[0].setGroupType(2);
                buttonGroups[0].setNumberOfButtons(buttons.length);
                buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
                buttonGroups[0].setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
                buttonGroups[0].setButtonText(buttons);
                buttonGroups[0].setPadding((int) (screenWidth*.003));
                buttonGroups[0].setLeftMargin(.625);
                buttonGroups[0].setTopMargin(.42);
                buttonGroups[0].setButtonWidth(.3);
                buttonGroups[0].setButtonHeight(.12);
                buttonGroups[0].setButtonTextSize(.05);
                buttonGroups[0].setUpButtonGroup(relativeLayoutContainer);
            }
        } catch(NullPointerException e) {
            Log.d("BRIDENO","addPlayButtons() NullPointerException");
            e.printStackTrace();
        }


        /*Add thumbnail if viewing on large sized or extra large screen. */
        if ("true".equals(viewProperties.get("ShowThumbnail")) && (LVATabUtilities.getDeviceSizeCategory() == "large" || LVATabUtilities.getDeviceSizeCategory() == "xlarge")) {
            Log.d("BRIDENO", "Adding thumbnail - " + videoToPlay.getThumbnail(getActivity()));
            ImageView imgView = new ImageView(getActivity());
            Glide.with(LVATabUtilities.context).load(videoToPlay.getThumbnail(getActivity())).into(imgView); //load thumbnail resource
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.18), (int) (screenHeight * 0.32));
            imageParams.setMargins((int) (screenWidth * 0.687), (int)(screenHeight*0.10), 0, 0);
            imgView.setLayoutParams(imageParams);
            imgView.setId(LVAConstants.PREVIEW_IMAGE);
            relativeLayoutContainer.addView(imgView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The videos array is stored under the current video's display name with all whitespace
        // removed, e.g. "Lesson One" becomes "LessonOne". Nothing is written when no video is set.
        if (videoToPlay!=null) {
            LVATabUtilities.writeVideosArrayToBundle(savedInstanceState, videos, videoToPlay.getDisplayName().replaceAll("\\s+","")+"");
        }
    }

    /**
     * Static, so it affects the next onCreateView of any instance.
     */
    public static void setTabPosition(int tabPosition) {
        tabNumber = tabPosition;
    }

    /**
     * The value persists until changed. -1 selects the plain tab data file.
     */
    public static void setSubTabNumber(int subTab) {
        subTabNumber = subTab;
    }

    public int getTabPosition() {
        return tabNumber;
    }


    /**
     * Empties the linear layout reported by the last built group but keeps the layout itself.
     * buttonGroups is null before any group is built, and a missing layout also ends in the caught
     * NullPointerException.
     */
    public void removeButtons() {
        try {
            ((LinearLayout)mainActivity.findViewById(buttonGroups[0].getLinearLayoutId())).removeAllViews();
        } catch(NullPointerException npe) {
            //It's okay that this can't find the element and can't hide it. Sometimes the element doesn't exist.
            Log.d("BRIDENO","LVAListViewSubChapterTab removeButtons() buttonGroups[0] doesn't exist");
        }
    }

    /**
     * Finds the view with the CANCEL_BUTTON id and detaches it from its parent. A missing view
     * leads to the logged NullPointerException.
     */
    public void removeCancelButton() {
        try {
            Button cancelButton = (Button) mainActivity.findViewById(LVAConstants.CANCEL_BUTTON);
            ViewGroup parent = (ViewGroup) cancelButton.getParent();
            parent.removeView(cancelButton);
        } catch (NullPointerException npe) {
            Log.d("BRIDENO","LVAListViewSubChapterTab removeCancelButton() Cancel button doesn't exist");
            npe.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("BRIDENO","LVAListViewChapterTab onPause()");
    }

    /**
     * Sends the preview video name with an entry time of "0", so the preview always starts at the
     * beginning.
     */
    public void playFreePreviewVideo() {
        Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
        intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", videoToPlay.getPreviewVideo());
        intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");
        intent.putExtra("com.brideno.EXTRA_PACKAGE", packageName);
        startActivity(intent);
    }

    /**
     * The signed URL comes from videoToPlay while the entry time comes from
     * videos[indexOfVideoToPlay], so both must refer to the same video. The log lines read only
     * the videos array entry.
     */
    public void streamVideo() {
        Log.d("BRIDENO","LVAListViewSubChapterTab streamVideo()");
        Log.d("BRIDENO","videoToPlay.getVideoEntryTime() - "+videos[indexOfVideoToPlay].getVideoEntryTime());
        Log.d("BRIDENO","videoToPlay.getFilename() - "+videos[indexOfVideoToPlay].getDisplayName());
        Log.d("BRIDENO","indexOfVideoToPlay - "+indexOfVideoToPlay);
        Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
        intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", LVATabUtilities.generateSignedUrl(videoToPlay.getFilename()));
        intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", videos[indexOfVideoToPlay].getVideoEntryTime());
        intent.putExtra("com.brideno.EXTRA_PACKAGE", packageName);
        startActivity(intent);
    }
    //Playing videos from file
    public void playVideoFromFile() {
        Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
        // The path is the files directory plus the display name without whitespace plus ".mp4",
        // which is the same name DownloadTask writes. For example, "Lesson One" gives
        // <filesDir>/LessonOne.mp4.
        intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", mainActivity.getFilesDir()+"/"+videoToPlay.getDisplayName().replaceAll("\\s+","")+".mp4");
        intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", videos[indexOfVideoToPlay].getVideoEntryTime());
        intent.putExtra("com.brideno.EXTRA_PACKAGE", packageName);
        startActivity(intent);
    }

    /*Plays the video by its filename from the start.*/
    public void playEmbeddedVideo() {
        Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
        // Unlike streamVideo, this passes the raw filename without signing it and always starts at
        // time "0".
        intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", videos[indexOfVideoToPlay].getFilename());
        intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");
        intent.putExtra("com.brideno.EXTRA_PACKAGE", packageName);
        startActivity(intent);
    }

/*
Checks whether a download is currently in progress for the video currently being viewed.
*/
    public boolean downloadInProgressForVideoToPlay() {
        // Checks every running task and compares its urlBeingDownloaded with the current filename
        // using equals. Tasks that have finished or been cancelled are not RUNNING and are
        // ignored.
        Boolean downloadInProgress = false;
        for (int index=0; index<downloadTasks.size(); index++) {
            if (downloadTasks.get(index).getStatus()==AsyncTask.Status.RUNNING) {
                Log.d("BRIDENO","Download task for "+downloadTasks.get(index).urlBeingDownloaded+" is running");
                if (downloadTasks.get(index).urlBeingDownloaded.equals(videoToPlay.getFilename())) {
                    Log.d("BRIDENO","This matches! This video is currently downloading.");
                    downloadInProgress = true;
                } else {
                    Log.d("BRIDENO","No match. The video being downloaded isn't the video being shown on screen.");
                }
            }

        }
        return downloadInProgress;
    }

    /**
     * True if any task is running, whatever its video. downloadVideo uses this to allow only one
     * download at a time.
     */
    public boolean downloadInProgress() {
        Boolean downloadInProgress = false;
        for (int index=0; index<downloadTasks.size(); index++) {
            if (downloadTasks.get(index).getStatus()==AsyncTask.Status.RUNNING) {
                downloadInProgress = true;
            }
        }
        return downloadInProgress;
    }

    public void cancelDownload() {
        Log.d("BRIDENO","Download canceled");
        // Matching uses contains, and cancel(true) also interrupts the worker thread.
        // doInBackground checks isCancelled between chunks, closes the input and returns null, and
        // AsyncTask then skips onPostExecute.
        for (int i=0; i<downloadTasks.size(); i+=1) {
            if (downloadTasks.get(i).urlBeingDownloaded.contains(videoToPlay.getFilename())) {
                downloadTasks.get(i).cancel(true);
            }
        }
        // The buttons are rebuilt for the current status, so the Download label comes back. The
        // cancel button is removed and the overlay is hidden rather than detached, so onPreExecute
        // can reuse it.
        removeButtons();
        addPlayButtons(((RelativeLayout)mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER)));
        removeCancelButton();
        try {
            RelativeLayout transparentBackground = (RelativeLayout) getActivity().findViewById(LVAConstants.PROGRESS_VIEW); //Get transparent background
            transparentBackground.setVisibility(View.GONE);
        } catch(NullPointerException npe) { //Layout doesn't exist
            //Ignore
        }

    }
    //Download code - Called when the video needs to be downloaded

    public void downloadVideo() {

        Log.d("BRIDENO","LVAListViewSubChapterTab downloadVideo()");

        // Only one download may run at a time. While any task is running, a dialog is shown and
        // nothing new starts.
        if (downloadInProgress()) {
            Log.d("BRIDENO","Another download is currently in progress!");
            TextView message = new TextView(mainActivity);
            new AlertDialog.Builder(mainActivity)
                    .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.another_download_in_progress)))
                    .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.wait_download_in_progress_before_start_another)))
                    .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }


        if (LVATabUtilities.isConnected()) {
            Log.d("BRIDENO","Starting download task");
            DownloadTask downloadTask = new DownloadTask(mainActivity);
            // The URL is recorded before execute, so downloadInProgressForVideoToPlay and
            // cancelDownload can match the task at once. Adding the task to the static list lets
            // onAttach rebind it after recreation.
            downloadTask.urlBeingDownloaded = videoToPlay.getFilename();
            downloadTasks.add(downloadTask);

            // The unsigned filename is passed in, and doInBackground signs it just before
            // connecting.
            downloadTask.execute(videoToPlay.getFilename()); //download the video
        } else {
            Log.d("BRIDENO","Not connected to the internet");
            new AlertDialog.Builder(mainActivity)
                    .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.no_internet_connection)))
                    .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.check_connection_and_try_again)))
                    .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }

    }

    /**
     * An inner, non-static class, so each task keeps the fragment instance that created it. It
     * calls that instance's addPlayButtons, removeCancelButton and getView.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        LVAVideosTabInterface videosTab;
        private int tab, index;
        private String urlBeingDownloaded;
        /**
         * Computed from videoToPlay when the task is constructed, so later changes to the current
         * video do not change where this task writes.
         */
        private String outputFilename = videoToPlay.getDisplayName().replaceAll("\\s+","");
        private RelativeLayout relativeLayoutContainer;
        private View view;
        private Activity activity;
        private int currentProgress = 0; //Used to mark when the percentage value should be updated.

        /**
         * Must be called while the fragment is attached, because getActivity() is used here. The
         * context passed in by downloadVideo is mainActivity.
         */
        public DownloadTask(Context context) {
            this.context = context;
            relativeLayoutContainer = (RelativeLayout) getActivity().findViewById(LVAConstants.FRAGMENT_CONTAINER);
            videosTab = videosTabInterface;
            view = LVAListViewSubChapterTab.this.getView();
            activity = LVAListViewSubChapterTab.this.getActivity();
        }

        @Override
        protected String doInBackground(String... urls) { //Runs in the background so the UI stays responsive.
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "sleeplock");
            wakeLock.acquire();

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                Log.d("BRIDENO","LVAListViewTab doInBackground("+urls[0]+")");
                // The URL is signed when the request is made rather than stored signed.
                URL url = new URL(LVATabUtilities.generateSignedUrl(urls[0])); //Convert the signed url string to URL
                connection = (HttpURLConnection) url.openConnection(); //Open URL connection


                connection.connect();

                Log.d("BRIDENO","LVAListViewSubChapterTab connection.getResponseCode() - "+connection.getResponseCode());
                // expect HTTP 200 OK, so we don't mistakenly save error report instead of file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                urlBeingDownloaded = urls[0];
                Log.d("BRIDENO","urlBeingDownloaded - "+urls[0]);
                // getContentLength is -1 when the server sends no length. The value is still
                // stored and forwarded, but progress is then not published.
                int fileLength = connection.getContentLength(); // this will be useful to display download percentage
                fileLengths.put(urlBeingDownloaded, fileLength);
                videosTab.updateFileSize(urlBeingDownloaded, fileLength);

                // download the file
                input = connection.getInputStream();

                // Opening the stream creates or overwrites <filesDir>/<outputFilename>.mp4.
                output = new FileOutputStream(context.getFilesDir()+"/"+outputFilename+".mp4");
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads in 4096-byte chunks and publishes an integer percentage after each one.
                // Example: 1,048,576 of 4,194,304 bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so files above the int range still count correctly,
                    // although fileLength itself is an int.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) ((float) total / fileLength * 100.0F));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Both streams are closed and their IOException ignored, so disconnect and the
                // wake-lock release still run.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                wakeLock.release();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RelativeLayout progressViewContainer = (RelativeLayout) getActivity().findViewById(LVAConstants.PROGRESS_VIEW); //Get transparent background
            if (progressViewContainer!=null) { //Progress container exists
                Log.d("BRIDENO","Progress view already exists!");
                // Uses the static bar set by the last createProgressViewLayout call, not a lookup
                // inside this overlay.
                progressBar.setProgress(0);
                progressViewContainer.setVisibility(View.VISIBLE);
                ViewGroup vg = (ViewGroup) progressViewContainer.getParent();
                vg.removeView(progressViewContainer);
                vg.addView(progressViewContainer);
            } else {
                Log.d("BRIDENO","Creating new progress view");
                progressViewContainer = createProgressViewLayout(mainActivity);
                ((RelativeLayout)getView()).addView(progressViewContainer);
            }

            RelativeLayout relLayout = (RelativeLayout) activity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
            // The cancel button goes into the container found through the task's activity field,
            // which onAttach may have replaced.
            addCancelDownloadButton(relLayout);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            String videoBeingDisplayedFilename = "";
            try {
                videoBeingDisplayedFilename = LVAListViewSubChapterTab.videoToPlay.getFilename();
            } catch (NullPointerException npe) {
            }
            // currentProgress only ensures each new percentage is logged once.
            if (progress[0]!=currentProgress) {
                Log.d("BRIDENO","Progress - "+progress[0]);
                currentProgress = progress[0];
            }
            Log.d("BRIDENO","urlBeingDownloaded - "+urlBeingDownloaded);
            Log.d("BRIDENO","videoBeingDisplayedFilename - "+videoBeingDisplayedFilename);
            //Only update the progress view when the downloading video is the one on screen
            if (videoBeingDisplayedFilename!=null && videoBeingDisplayedFilename.contains(urlBeingDownloaded) && !isCancelled()) {
                RelativeLayout progressViewContainer = null;
                try {
                    progressViewContainer = (RelativeLayout) activity.findViewById(LVAConstants.PROGRESS_VIEW); //Get progress view
                } catch (NullPointerException npe) {
                    Log.d("BRIDENO","LVAListViewSubChapterTab progressViewContainer is null, do nothing");
                }
                if (progressViewContainer == null) {
                    Log.d("BRIDENO", "Setting up new progressViewContainer");
                    try {
                        // Rebuilds inside the current container found through the task's activity
                        // field. A null container or activity is caught below.
                        RelativeLayout relLayout = (RelativeLayout) activity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
                        progressViewContainer = createProgressViewLayout(relLayout.getContext());
                        relLayout.addView(progressViewContainer);
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(progress[0]);
                        addCancelDownloadButton(relLayout);
                    } catch(NullPointerException npe) {
                        Log.d("BRIDENO","Waiting and hoping getView stops returning null...");
                        npe.printStackTrace();
                    }
                } else {
                    ((ProgressBar) mainActivity.findViewById(LVAConstants.PROGRESS_BAR)).setProgress(progress[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            int screenWidth = 1, screenHeight = 1;
            try {
                screenWidth = LVAButtonGroup.getScreenSize(mainActivity)[0];
                screenHeight = LVAButtonGroup.getScreenSize(mainActivity)[1];
            } catch(NullPointerException npe) { //The activity isn't ready to give screen dimensions back yet
                Log.d("BRIDENO","LVAListViewTab onPostExecute() Activity isn't ready for getScreenSize() call");
            }

            if (result == null) { //the file was downloaded with no errors
                Toast.makeText(context, LVATabUtilities.getLocalizedString(getString(R.string.download_complete)), Toast.LENGTH_LONG).show();
            } else {
                Log.d("BRIDENO","Download error: "+result);
            }

            String videoBeingDisplayed = "";
            try {
                videoBeingDisplayed = LVAListViewSubChapterTab.videoToPlay.getFilename();
            } catch(NullPointerException npe) {
            }

            // When the finished URL contains the current video's filename, addPlayButtons rebuilds
            // the play buttons, which now see the file as downloaded and drop Download, and the
            // cancel button is removed.
            if (videoBeingDisplayed != null && urlBeingDownloaded.contains(videoBeingDisplayed) && !isCancelled()) {
                RelativeLayout relLayout = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);

                addPlayButtons(relLayout);
                removeCancelButton();
            }

            // The overlay is hidden whichever video finished, and kept in the layout for reuse.
            try {
                RelativeLayout transparentBackground = (RelativeLayout) mainActivity.findViewById(LVAConstants.PROGRESS_VIEW); //Get transparent background
                transparentBackground.setVisibility(View.GONE);
            } catch(NullPointerException npe) { //Layout doesn't exist
                //Ignore
            }
        }


    }

/*
Adds the cancel download button. The LVAButtonGroup does the layout work from the parameters set here.
*/
    public void addCancelDownloadButton(RelativeLayout relativeLayoutContainer) {
        int screenWidth = LVAButtonGroup.getScreenSize(mainActivity)[0];
        int screenHeight = LVAButtonGroup.getScreenSize(mainActivity)[1];

        String[] cancelButtonTexts = new String[1];
        try {
            // Larger categories get a smaller button (10% × 5%, text .025) centred higher up.
            // Other categories get 15% × 12.5% with text .06.
            if (LVATabUtilities.getDeviceSizeCategory() != "small" && LVATabUtilities.getDeviceSizeCategory() != "normal" && LVATabUtilities.getDeviceSizeCategory() != "undefined") {
                cancelButton = new LVAButtonGroup(getActivity());
                cancelButton.setId(LVAConstants.CANCEL_BUTTON);
                cancelButton.setGroupType(2);
                cancelButton.setNumberOfButtons(1);
                cancelButton.setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
                cancelButton.setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
                cancelButtonTexts[0] = "Cancel";
                cancelButton.setButtonText(cancelButtonTexts);
                cancelButton.setPadding((int)(screenWidth*.003));
                cancelButton.setLeftMargin(.45);
                cancelButton.setTopMargin(.55);
                cancelButton.setButtonWidth(.1);
                cancelButton.setButtonHeight(.05);
                cancelButton.setButtonTextSize(.025);
                cancelButton.setUpButtonGroup(relativeLayoutContainer);
            } else {
                cancelButton = new LVAButtonGroup(getActivity());
                cancelButton.setId(LVAConstants.CANCEL_BUTTON);
                cancelButton.setGroupType(2);
                cancelButton.setNumberOfButtons(1);
                cancelButton.setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
                cancelButton.setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("ButtonHEX")));
                cancelButtonTexts[0] = "Cancel";
                cancelButton.setButtonText(cancelButtonTexts);
                cancelButton.setPadding((int)(screenWidth*.003));
                cancelButton.setLeftMargin(.425);
                cancelButton.setTopMargin(.60);
                cancelButton.setButtonWidth(.15);
                cancelButton.setButtonHeight(.125);
                cancelButton.setButtonTextSize(.06);
                cancelButton.setUpButtonGroup(relativeLayoutContainer);
            }
        } catch(NullPointerException e) {
            Log.d("BRIDENO","addPlayButtons() NullPointerException");
            e.printStackTrace();
        }
    }

    /**
     * Builds the overlay: full size, 90% opaque, with the PROGRESS_VIEW id and a horizontal bar
     * from 0 to 100. The bar's side margins are 20% of the width, and its top margin is 5% of the
     * width (2% on larger categories). Example: 1080 px wide gives 216 px sides and 54 px top.
     */
    public RelativeLayout createProgressViewLayout(Context context) {
        int screenWidth = LVAButtonGroup.getScreenSize(mainActivity)[0];
        int screenHeight = LVAButtonGroup.getScreenSize(mainActivity)[1];
        double topMarginPercentage=.05;
        if (LVATabUtilities.getDeviceSizeCategory()!= "small" && LVATabUtilities.getDeviceSizeCategory() != "normal" && LVATabUtilities.getDeviceSizeCategory()!= "undefined") {
            topMarginPercentage=.02;
        }
            RelativeLayout transparentBackground = new RelativeLayout(mainActivity);
            transparentBackground.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            transparentBackground.setAlpha(0.9F);
            transparentBackground.setBackgroundColor(Color.parseColor("#303030"));
            transparentBackground.setId(LVAConstants.PROGRESS_VIEW);
            transparentBackground.setGravity(Gravity.CENTER);

            TextView textView = new TextView(mainActivity);
            textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(LVATabUtilities.getLocalizedString(getString(R.string.downloading_with_dot)));
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            // The new bar replaces the static progressBar, so later resets act on this overlay's
            // bar.
            progressBar = new ProgressBar(mainActivity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setId(LVAConstants.PROGRESS_BAR);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) (screenWidth * .2), (int) (screenWidth * topMarginPercentage), (int) (screenWidth * .2), 0);
            progressBar.setLayoutParams(layoutParams);
            progressBar.setMax(100);
            transparentBackground.addView(progressBar);
            transparentBackground.addView(textView);

            //Consume touches so the views underneath can't be used while downloading
            transparentBackground.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        return transparentBackground;

    }

    /**
     * Static, so it sets the current video for every instance. It must be called before taps,
     * billing results or downloads, which all read it.
     */
    public static void setVideoToPlay(LVAVideo videoToRetrieve) {
        videoToPlay=videoToRetrieve;
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * Matches the purchased SKU, ignoring case, first against the video's product id and then
     * against its parent product id. A matching success shows a dialog, and only its OK button
     * sets the flag and swaps to play buttons. Any other SKU shows a "not successful" dialog.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("BRIDENO","purchaseFinishedListener");
            Log.d("BRIDENO","purchase.getSku() - "+purchase.getSku());
            Log.d("BRIDENO","videoToPlay.getProductId().toLowerCase() - "+videoToPlay.getProductId().toLowerCase());

            // A failed result is only logged and returns, so the flags and buttons keep their
            // previous state.
            if (result.isFailure()) {
                Log.d("BRIDENO","Failure response "+result.getResponse()+" with message - "+result.getMessage());
                return;
            }

            // Ids are lowercased before comparing, and equalsIgnoreCase makes the case of the SKU
            // irrelevant.
            if (purchase.getSku().equalsIgnoreCase(videoToPlay.getProductId().toLowerCase())) {
                Log.d("BRIDENO","LVAListViewSubChapterTab Purchase Result");
                Log.d("BRIDENO","Response - "+result.getResponse());
                Log.d("BRIDENO","Message - "+result.getMessage());
                if (result.isSuccess()) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.purchase_successful)))
                            .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.press_download_for_offline_viewing)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flag is set only when the user presses OK. Until then, a
                                    // list tap still starts a purchase flow.
                                    purchasedThisProduct= true;
                                    removeButtons();
                                    RelativeLayout relLayout = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
                                    addPlayButtons(relLayout);
                                }
                            }).show();
                }
            } else if (purchase.getSku().equalsIgnoreCase(videoToPlay.getParentProductId().toLowerCase())) {
                Log.d("BRIDENO","LVAListViewSubChapterTab Parent Product Purchase Result");
                Log.d("BRIDENO","Response - "+result.getResponse());
                Log.d("BRIDENO","Message - "+result.getMessage());
                if (result.isSuccess()) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.purchase_successful)))
                            .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.press_download_for_offline_viewing)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    purchasedParentProduct= true;
                                    removeButtons();
                                    RelativeLayout relLayout = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
                                    addPlayButtons(relLayout);
                                }
                            }).show();
                }
            } else {
                new AlertDialog.Builder(mainActivity)
                        .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.purchase_not_successful)))
                        .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.please_try_again)))
                        .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }
    };

    IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("BRIDENO","Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null || videoToPlay == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d("BRIDENO","Failed to query inventory: " + result);
                return;
            }

            Log.d("BRIDENO","Query inventory was successful.");

            /*
             * Check for items we own. For each purchase the developer
             * payload is checked, see verifyDeveloperPayload().
             */

            // Has this video been purchased?
            Purchase singlePurchase = inventory.getPurchase(videoToPlay.getProductId().toLowerCase());
            // Each flag needs the product to be in the inventory under its lowercased id, and the
            // purchase to pass verifyDeveloperPayload.
            purchasedThisProduct = (singlePurchase != null && verifyDeveloperPayload(singlePurchase));

            // Has the parent product been purchased?
            Purchase parentProductPurchase = inventory.getPurchase(videoToPlay.getParentProductId().toLowerCase());
            purchasedParentProduct = (parentProductPurchase != null && verifyDeveloperPayload(parentProductPurchase));

            Log.d("BRIDENO","ProductId - "+videoToPlay.getProductId().toLowerCase());
            Log.d("BRIDENO","ParentProductId - "+videoToPlay.getParentProductId().toLowerCase());

            Log.d("BRIDENO","This video has " + (purchasedThisProduct ? "been purchased" : "NOT been purchased"));
            Log.d("BRIDENO","Parent video has " + (!purchasedParentProduct ? "NOT been purchased" : "been purchased"));

            /*
            There are 2 purchases. 1. Individual video. 2. Parent product covering all the videos.
            */
            if (!purchasedThisProduct && !purchasedParentProduct) { //if the individual video and parent product hasn't been purchased
                // Runs only when neither product is owned. It loops over the interface's video
                // count, skipping the current index. Any owned video sets the flag, which hides
                // "Purchase All" in the preview buttons.
                for (int i=0; i<videosTabInterface.videoCount(); i++) { //check whether other individual videos are purchased
                    if (i!=indexOfVideoToPlay) { //Make sure the comparison has a different video
                        Purchase otherSinglePurchase = inventory.getPurchase(videosTabInterface.getVideo(i).getProductId().toLowerCase());
                        if (otherSinglePurchase !=null && verifyDeveloperPayload(otherSinglePurchase)) {
                            purchasedOtherIndividualProducts = true; //keep it true
                        }
                    }
                }
            }

            // Update the UI
            if (!downloadInProgressForVideoToPlay()) {
                RelativeLayout relLayout = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
                if (!purchasedThisProduct && !purchasedParentProduct) {
                    // Unowned videos get the preview buttons, which list the purchase options.
                    removeButtons();
                    addPreviewButtons(relLayout);
                } else {
                    removeButtons();
                    addPlayButtons(relLayout);
                    // For an owned video, an existing overlay is reset to 0, made visible and
                    // re-added on top, as in onPreExecute.
                    RelativeLayout progressViewContainer = (RelativeLayout) mainActivity.findViewById(LVAConstants.PROGRESS_VIEW); //Get progress view
                    if (progressViewContainer != null) {
                        Log.d("BRIDENO","Progress view already exists!");
                        progressBar.setProgress(0);
                        progressViewContainer.setVisibility(View.VISIBLE);
                        ViewGroup vg = (ViewGroup) progressViewContainer.getParent();
                        vg.removeView(progressViewContainer);
                        vg.addView(progressViewContainer);
                    }
                }
            }
        }
    };

    /**
     * Dispatches on the button's label. "Free Preview" and "Intro Video" match exactly, ignoring
     * case. The delete and cancel checks use substrings and come last, so, for example, "Cancel"
     * reaches only its own branch. The single | evaluates both sides but gives the same result as
     * ||.
     */
    public void processButtonTouch(String buttonPressed){
        Log.d("BRIDENO","LVAListViewSubChapterTab buttonTouched() - "+buttonPressed);

        if (buttonPressed.equalsIgnoreCase("Free Preview") | buttonPressed.equalsIgnoreCase("Intro Video")) {
            playFreePreviewVideo();
        } else if (buttonPressed.equalsIgnoreCase("Purchase")) {
            if (iabHelper != null) {
                iabHelper.flagEndAsync();
            }
            // Buys the single video by its lowercased product id, and purchaseFinishedListener
            // handles the result.
            iabHelper.launchPurchaseFlow(mainActivity, videoToPlay.getProductId().toLowerCase(), requestId, purchaseFinishedListener, "");
        } else if (buttonPressed.equalsIgnoreCase("Purchase All")) {
            if (iabHelper != null) {
                iabHelper.flagEndAsync();
            }
            // Buys the parent product, which covers all the videos. Its result goes through the
            // same listener's parent-id branch.
            iabHelper.launchPurchaseFlow(mainActivity, videoToPlay.getParentProductId().toLowerCase(), requestId, purchaseFinishedListener, "");
        } else if (buttonPressed.equalsIgnoreCase("Refresh download") || buttonPressed.equalsIgnoreCase("Download")){
            // Both labels start the same download, which refuses to run while any other download
            // is running.
            downloadVideo();
        } else if (buttonPressed.equalsIgnoreCase("Details")){
            WebView webView = new WebView(getActivity());
            // The base URL in the app's drawable resources lets the description HTML refer to
            // drawable images by relative name.
            webView.loadDataWithBaseURL("file:///android_res/drawable/", videoToPlay.getDescription(), "text/html", "UTF-8", null);
            webView.setBackgroundColor(Color.TRANSPARENT);
            new AlertDialog.Builder(mainActivity)
                    .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.details)))
                    .setView(webView)
                    .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.close)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else if (buttonPressed.contains("elete")) {
            new AlertDialog.Builder(mainActivity)
                    .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.are_you_sure_delete_video)))
                    .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.you_will_still_able_download_after_deleted)))
                    .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.yes_delete)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the local copy and then rebuilds the buttons, so
                            // addPlayButtons sees the file as gone and shows Download instead of
                            // Delete.
                            videoToPlay.deleteVideo(getActivity());

                            removeButtons();
                            RelativeLayout linLayout = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
                            addPlayButtons(linLayout);
                        }
                    }).setNegativeButton(LVATabUtilities.getLocalizedString(getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else if (buttonPressed.contains("ancel")) {
            // Any label containing "ancel" cancels the current video's download and restores the
            // play buttons.
            cancelDownload();

        }
    }

}
