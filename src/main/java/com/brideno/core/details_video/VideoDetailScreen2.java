/*
 * Shows the detail page for one video: a thumbnail with a play, preview or purchase action, the
 * title and running time, a tab bar of panels (Chapters, About, Resources, Up Next, Comments) and
 * a download control. onCreateView resolves videoId against the shared LVATabUtilities maps,
 * builds the up-next list from the items after this video in its tab, and picks colors.
 * setUpDetailScreen then inflates the layout and appends a label to listTabTitle as each panel's
 * data is found. setUpdateTabLayout turns that list into tabs, and updateAboutAndChaptersButton
 * swaps the single RecyclerView's adapter to match chaptersOrDescriptionBeingDisplayed. Download
 * state lives in LVATabUtilities.videoDownloadTasks keyed by videoId, and this fragment is that
 * task's callback until onDestroyView. setVideoId must be called before the view is created, and
 * picking an up-next item changes videoId and rebuilds the fragment through FullScreenNavigator.
 */
package com.brideno.core.details_video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.audio.AudioPlayerImpl;
import com.brideno.audio.MiniAudioController;
import com.brideno.audio.Mp3Downloader;
import com.brideno.audio.RefactorResourceAdapter;
import com.brideno.core.LVAConstants;
import com.brideno.core.Chapter;
import com.brideno.core.Comment;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationVHX;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAButtonGroup;
import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.adapter.KajabiCommentsAdapter;
import com.brideno.core.adapter.SimpleDividerItemDecoration;
import com.brideno.core.api.GettingCommentApi;
import com.brideno.core.api.modules.response.CommentsRepository;
import com.brideno.core.details_video.views.DownloadProgressBar;
import com.brideno.core.details_video.views.ExpandableTextView;
import com.brideno.fullScreenWebview.FullScreenWebViewHandler;
import com.brideno.fullScreenWebview.VideoEnabledWebViewExtendNestedScrollView;
import com.brideno.helper.Config;
import com.brideno.helper.EditContentHtmlSpannableString;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.masterproject.JPGViewerActivity;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.masterproject.PngViewerActivity;
import com.brideno.refactor.epub.EPubViewerActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;
import com.brideno.watchlistAndFavorites.WatchlistAndFavoritesHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the DownloadCallback of this video's download task, so downloadProgress and complete
 * drive the download widget. It is attached in downloadVideo and onActivityCreated and detached in
 * onDestroyView.
 */
public class VideoDetailScreen2 extends LVAFragment implements DownloadCallback {
    /**
     * Holds the cancel button beside the progress bar. setUpDetailScreen builds it twice, and the
     * second button, added hidden to the title row, replaces the first.
     * changeRoundButtonToCancelButton makes it visible and wires its click to cancel the current
     * download.
     */
    private ImageButton roundButton;
    private Video video;
    private Tab tab;
    private String videoId;
    /**
     * Highlight color with its alpha forced to 0xBB. It colors the selected tab text and indicator
     * and the cancel button.
     */
    private int colorHex;

    private RecyclerView recyclerView;
    private ChaptersArrayAdapter2 chapterAdapter;
    /**
     * Either "PlainText", the default when the app property is absent, or "HTMLText". It decides
     * whether the description appears in the expandable text view or as an About tab in a web
     * view.
     */
    private String itemDetailsView;
    /**
     * Ordered tab labels. Index 0 becomes the selected tab and the first panel shown, so insertion
     * order matters; Chapters is inserted at the front and the rest are appended.
     */
    private List<String> listTabTitle;
    /**
     * Label of the panel the RecyclerView is showing. updateAboutAndChaptersButton compares it
     * against the Chapters, Up Next, Comments and Resources labels to pick an adapter, and an
     * empty or unmatched value leaves the adapter unchanged.
     */
    private String chaptersOrDescriptionBeingDisplayed = "";
    private ArrayList<Chapter> chapters;
    /**
     * -1 means not yet known. onCreateView fills it once from the tab's 1-based position string,
     * and a value set through setTabPosition beforehand is kept.
     */
    private int tabPosition = -1;
    /**
     * Panel background: near-black for the "Dark" color scheme and white otherwise.
     * descriptionFontHEX is its contrasting text color.
     */
    private int descriptionBackgroundHEX;
    private int descriptionFontHEX;
    private VideoEnabledWebViewExtendNestedScrollView webViewAbout;

    private RefactorResourceAdapter resourceAdapter;
    private UpNextAdapter2 upNextAdapter;

    private RelativeLayout thumbnailLayout;
    /**
     * True until the first onResume. It picks a 600 ms delay instead of 100 ms before the up-next
     * adapter receives its data.
     */
    private boolean isFirst = true;
    private boolean isFullScreen = true;
    /**
     * Stays null until onCreateView builds it from the tab. An up-next click replaces it with the
     * items after the clicked one, and because onCreateView only rebuilds when it is null, the
     * shortened list survives the fragment refresh.
     */
    private List<Video> upNextVideosArray = null;
    private ViewGroup fullScreenPreview;

    /**
     * Created once per fragment and re-pointed with setParams on later setups. onDestroyView
     * cancels its pending request.
     */
    private GettingCommentApi gettingCommentApi;
    private EditText txtComment;
    /**
     * The single dialog this screen shows. Each new dialog first dismisses the previous one if it
     * is still showing, so dialogs never stack.
     */
    private AlertDialog dialog;
    /**
     * -1 means the tracked download is the video itself; any other value is the position passed to
     * downloadVideo. complete and the cancel button read it to decide between the video and the
     * resource at that index.
     */
    private int positionPDF = -1;
    /**
     * The two decorations are swapped by updateAboutAndChaptersButton: the custom divider is used
     * for chapters, up next and resources, and the comments list has neither.
     */
    private DividerItemDecoration horizontalDecoration;
    private SimpleDividerItemDecoration verticalDecoration;
    private KajabiCommentsAdapter kajabiCommentsAdapter;
    private LinearLayout group_icon_menu;
    /**
     * Points at one of the layout's two description views, chosen in setupPlainText by whether any
     * tab exists. It stays null until setupPlainText runs in PlainText mode.
     */
    private ExpandableTextView tvExpandDescription;
    private ImageView ivExpand;
    private DownloadProgressBar ivDownload;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // When the superclass supplies no animation but a resource id was given, the animation is
        // loaded directly so enter and exit transitions still play.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        if (anim != null && enter) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return anim;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A download for this video may still be running from an earlier view; the task is
        // reattached as its callback because onDestroyView cleared the previous one.
        VideoDownloadTask task = LVATabUtilities.videoDownloadTasks.get(videoId);
        if (task != null) {
            task.setDownloadCallback(this);
            startDownload();
        }
    }

    @Override
    public void startDownload() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.e("BRIDENO", "VideoDetailScreen2 onCreateView");

        // Without a videoId, for example when the system recreated the fragment without going
        // through setVideoId, there is nothing to show. The main activity is restarted with its
        // own intent, the shared volley cache is cleared, and an inflated placeholder is returned.
        if(videoId == null) {
            ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.activity_main, container, false);
            Intent profileIntent = LVATabUtilities.mainActivity.getIntent();
            LVATabUtilities.mainActivity.finish();
            LVATabUtilities.volleyCache.clear();
            startActivity(profileIntent);
            return rootView;
        }

        String colorScheme = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        }
        // Assumes videoId is present in vidAppVideos; a missing entry makes the next lines throw.
        // A missing or malformed HighlightHEX also makes Color.parseColor throw.
        video = LVATabUtilities.vidAppVideos.get(videoId);
        // Keeps the RGB of the highlight and forces alpha 0xBB. For HighlightHEX "3366FF",
        // parseColor gives 0xFF3366FF, masking gives 0x003366FF, and the OR gives 0xBB3366FF.
        colorHex = 0xBB000000 | (0x00FFFFFF & Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        tab = LVATabUtilities.vidAppTabs.get(video.getTabId());

        // Walks the tab's items in order and switches include on once the current video's item has
        // been passed, so only later items are collected. Items with the current id, null videos
        // and "sectionHeader" entries are skipped. For items A, B (current), C (sectionHeader), D,
        // the result is [D]; if videoId is not found in the tab, the list stays empty.
        if (tab != null && upNextVideosArray == null) {
            upNextVideosArray = new ArrayList<>();

            ArrayList<TabItem> tabItems = tab.getItemList();
            if (tabItems != null) {
                boolean include = false;
                if (tabItems.size() > 0) {
                    for(TabItem tabItem : tabItems) {
                        if(include && !videoId.equals(tabItem.getChildId())) {
                            Video videoThi = tabItem.getVideo();
                            if(videoThi != null) {
                                if(!videoThi.getType().equals("sectionHeader")) {
                                    upNextVideosArray.add(videoThi);
                                }
                            }
                        }
                        if(videoId.equals(tabItem.getChildId())) {
                            include = true;
                        }
                    }
                }
            }
        }

        // Guarantees a non-null list when the video has no tab, so later size checks can run.
        if(upNextVideosArray == null) {
            upNextVideosArray = new ArrayList<>();
        }

        chapters = video.getChapterList();

        if(tab != null) {
            // Converts the tab's 1-based position string to a 0-based index, for example "3"
            // becomes 2. A non-numeric position makes parseInt throw.
            if (tabPosition == -1) {
                tabPosition = Integer.parseInt(tab.getPosition()) - 1;
            }
        }

        // Purchased videos start on the Chapters panel. setUpdateTabLayout later overwrites this
        // with the first tab's label whenever any tab exists.
        if (video.getProduct() != null) {
            if (video.getProduct().getPurchased()) {
                chaptersOrDescriptionBeingDisplayed = "Chapters";
            }
        }

        // Only the exact string "Dark" selects the dark palette; any other ColorScheme value falls
        // back to the light one.
        descriptionBackgroundHEX = (colorScheme.equals("Dark")) ? Color.parseColor("#101010") : Color.WHITE;
        descriptionFontHEX = (!colorScheme.equals("Dark")) ? Color.BLACK : Color.WHITE;

        return setUpDetailScreen(inflater, container);
    }

    /**
     * Builds and returns the whole detail view. It works on the fields set by onCreateView (video,
     * colors, upNextVideosArray, chapters), which must run first. Panels register their tab labels
     * in this order: About in HTML mode, Resources, Chapters at index 0, Up Next, and finally
     * Comments when the comment request answers.
     */
    public ViewGroup setUpDetailScreen(LayoutInflater inflater, ViewGroup container) {
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenWidth = screenSize[0];
        final int screenHeight = screenSize[1];
        int maxDimension = Math.max(screenHeight, screenWidth);
        int minDimension = Math.min(screenHeight, screenWidth);

        // Any value other than "PlainText" or "HTMLText" shows no description at all:
        // setupPlainText hides both text views and no About tab is added.
        itemDetailsView = LVATabUtilities.appProperties.get("ItemDetailsView");
        if (itemDetailsView == null) {
            itemDetailsView = "PlainText";
        }

        fullScreenPreview = (ViewGroup)inflater.inflate(R.layout.layout_detail_screen, container, false);

        group_icon_menu = fullScreenPreview.findViewById(R.id.ln_group_icon);

        // The comment box posts on the keyboard's Done action. It stays hidden until the Comments
        // panel is shown for a VHX source, and is enabled only for a logged-in VHX user.
        txtComment = fullScreenPreview.findViewById(R.id.txtComment);
        txtComment.setTextColor(descriptionFontHEX);
        txtComment.setImeActionLabel("Send", EditorInfo.IME_ACTION_DONE);
        txtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed by returning true; other actions return false
                // so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // While offline the text is kept and only an error dialog is shown, so the
                    // user can retry later.
                    if (!LVATabUtilities.isConnected()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        dialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.error)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                                .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        return true;
                    }

                    // Whitespace-only input is cleared and the keyboard closed without sending a
                    // request.
                    if (TextUtils.isEmpty(txtComment.getText().toString().trim())) {
                        txtComment.setText("");
                        LVATabUtilities.hideKeyboard();
                        return true;
                    }

                    // Sends the trimmed text for this videoId. On success the box is cleared and
                    // the returned comment is converted to the adapter's comment type and placed
                    // at the top of the list.
                    IntegrationVHX.postComment(videoId, txtComment.getText().toString().trim(), new IntegrationVHX.ListenerResponse<Comment>() {
                        @Override
                        public void success(Comment object) {
                            LVATabUtilities.hideKeyboard();
                            txtComment.setText("");

                            // Fully qualified because two Comment classes are in use: the posted
                            // result and the list row model.
                            com.brideno.core.api.modules.response.Comment cmt = new com.brideno.core.api.modules.response.Comment();
                            cmt.name = object.name;
                            cmt.commentDate = object.updated_at;
                            cmt.comment = object.content;
                            cmt.thumbnail = object.medium;
                            // A new comment has no replies yet, so it gets an empty list with
                            // capacity 0.
                            cmt.responses = new ArrayList<>(0);

                            // If no comments were loaded earlier, no adapter exists; the post
                            // still succeeds and the box is cleared, but the new comment is not
                            // shown until comments are fetched again.
                            if (kajabiCommentsAdapter != null) {
                                kajabiCommentsAdapter.addItemAtFirst(cmt);
                            }

                            recyclerView.scrollToPosition(0);
                        }

                        // On failure the typed text stays in the box and only an error dialog is
                        // shown.
                        @Override
                        public void fail() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            dialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.error)))
                                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.something_wrong_try_again)))
                                    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();

                        }
                    });
                    return true;
                }
                return false;
            }
        });

        final TextView tvRunningTime = (TextView)fullScreenPreview.findViewById(R.id.labelRunningTime);

        tvRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
        tvRunningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);

        // The small running-time label is hidden when there is no meaningful time ("00:00" or
        // empty) and for PDF, MP3 and post items; otherwise it shows the entry time text.
        if (video.getVideoEntryTimeText().equals("00:00") || video.getVideoEntryTimeText().equals("") || video.getOriginalFilename().toLowerCase().endsWith(".pdf") || video.getOriginalFilename().toLowerCase().endsWith(".mp3") || video.getType().equals("post")) {
            tvRunningTime.setVisibility(View.GONE);
        } else {
            tvRunningTime.setText(video.getVideoEntryTimeText());
            tvRunningTime.setVisibility(View.VISIBLE);
        }

        final ImageView thumbnail = fullScreenPreview.findViewById(R.id.thumbnail);
        final RelativeLayout llPlayerView = fullScreenPreview.findViewById(R.id.previewRL);
        // Gives the preview player area a rounded rectangle filled with the highlight color, with
        // a 9-pixel corner radius.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(GetPropertiesApp.getHighlightHEX());
        shape.setCornerRadius(9);
        llPlayerView.setBackground(shape);

        ImageView btnClose = (ImageView) fullScreenPreview.findViewById(R.id.ivClose);
        btnClose.setColorFilter(Color.WHITE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is delegated to the activity's back handling, so it follows the same
                // path as the system back button, including this fragment's onBackPressed.
                getActivity().onBackPressed();
            }
        });

        // The download widget is bound to this video's id, title and download URL and starts in
        // the pending state; the purchase checks below may move it to the completed state.
        ivDownload = (DownloadProgressBar) fullScreenPreview.findViewById(R.id.ivDownload);
        ivDownload.setSourceData(videoId, video.getTitle(), video.getDownloadFileUrl());
        ivDownload.updatePending();

        // Downloads are hidden for the Pivotshare source.
        if (LVATabUtilities.getDataSource().equalsIgnoreCase("Pivotshare")) {
            ivDownload.setVisibility(View.GONE);
        }

        // The download control is hidden only when DownloadsAvailable is present and is "" or "0";
        // an absent key leaves it visible.
        if (LVATabUtilities.appProperties.get("DownloadsAvailable") != null && (LVATabUtilities.appProperties.get("DownloadsAvailable").equals("") || LVATabUtilities.appProperties.get("DownloadsAvailable").equals("0"))) {
            ivDownload.setVisibility(View.GONE);
        }

        String colorScheme = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        }

        // Loads the medium thumbnail center-cropped into the header image.
        Glide.with(LVATabUtilities.context).load(video.getThumbnailURI("medium")).centerCrop().into(thumbnail);

        final LinearLayout mainLayout = (LinearLayout) fullScreenPreview.findViewById(R.id.mainLinearLayout);
        mainLayout.setBackgroundColor(descriptionBackgroundHEX);

        fullScreenPreview.findViewById(R.id.collapsing_toolbar_layout).setBackgroundColor(descriptionBackgroundHEX);

        TextView videoTitle = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewVideoTitle);
        videoTitle.setTextColor(descriptionFontHEX);
        videoTitle.setText(video.getTitle().trim());
        videoTitle.setTypeface(LVATabUtilities.getCustomFont1());

        // Sizes the play button from the screen's larger side, capped by density. On a 1920-pixel
        // screen at density 3: radius = 76, minRadius = 114, maxRadius = 120, so popUpRadius = 114
        // and the play button is 171 pixels.
        final int radius = (int)(0.04*maxDimension);
        int minRadius = (int)(1.5 * radius);
        int maxRadius = (int)(40 * LVATabUtilities.getScreenDensity());
        int popUpRadius = Math.min(minRadius, maxRadius);

        // The play button's background uses the highlight color at alpha 0xBB; its icon is tinted
        // with CustomPlayButtonColor when that property is set, otherwise white.
        final ImageButton playButton = LVATabUtilities.createRoundButton("play2", (int) (1.5 * popUpRadius), 0xBB000000 | (0x00FFFFFF & Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"))), Color.WHITE);
        Log.e("BRIDENO", "CustomPlayButtonColor - " + LVATabUtilities.getAppProperty("CustomPlayButtonColor"));
        playButton.setColorFilter(
                !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomPlayButtonColor"))
                        ? Color.parseColor("#" + LVATabUtilities.getAppProperty("CustomPlayButtonColor"))
                        : Color.WHITE
        );

        TextView fullScreenPreviewRunningTime = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewRunningTime);
        // Non-video items (PDF, MP3, post) get a book icon on the play button and no "running
        // time" text.
        if (video.getOriginalFilename().toLowerCase().endsWith(".pdf") || video.getOriginalFilename().endsWith(".mp3") || video.getType().equals("post")) {
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_book_outlines).into(playButton);

        } else {
            // Builds text such as the localized running-time label followed by "12 mins"; the
            // singular unit is used only when the running time is exactly "1".
            fullScreenPreviewRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.running_time)) + video.getRunningTime() + (video.getRunningTime().equals("1")
                    ? (" " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.min)))
                    : (" " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.mins)))));
        }

        fullScreenPreviewRunningTime.setTextColor(Color.rgb(153,153,153));
        fullScreenPreviewRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
        fullScreenPreviewRunningTime.setPadding(0, 0, 0, LVATabUtilities.dpToPx(7));

        // Unselected tab text uses the font color and the selected tab the highlight; the bar
        // background depends on the color scheme.
        final TabLayout tabLayout = (TabLayout) fullScreenPreview.findViewById(R.id.tabLayout);
        tabLayout.setTabTextColors(descriptionFontHEX, colorHex);
        tabLayout.setSelectedTabIndicatorColor(colorHex);
        tabLayout.setBackgroundColor(Color.parseColor(colorScheme.equals("Dark") ? "#1A1A1A" : "#F5F5F5"));

        // One list serves all panels; updateAboutAndChaptersButton and the tab callbacks switch
        // its adapter and decoration instead of using separate lists.
        recyclerView = (RecyclerView)fullScreenPreview.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        horizontalDecoration = new DividerItemDecoration(LVATabUtilities.context, DividerItemDecoration.VERTICAL);
        verticalDecoration = new SimpleDividerItemDecoration(LVATabUtilities.context);

        final Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.recyclerview_divider);
        horizontalDecoration.setDrawable(divider);

        recyclerView.addItemDecoration(horizontalDecoration);

        listTabTitle = new ArrayList<>();

        webViewAbout = fullScreenPreview.findViewById(R.id.web_about_tab);
        // In HTML mode a non-empty description becomes the About tab, shown through
        // FullScreenWebViewHandler with the video and main layouts. The list is hidden at first
        // and is shown again if chapters, up next or a tab change needs it.
        if (itemDetailsView.equals("HTMLText")) {
            LVADetailsViewWebClient webViewAppClient = new LVADetailsViewWebClient();
            webViewAppClient.setActivity(LVATabUtilities.mainActivity);

            final String description = video.getDescription();

            final ViewGroup videoLayout = (ViewGroup)fullScreenPreview.findViewById(R.id.videoLayout);
            // An empty description hides the web view and adds no About tab.
            if (description.equals("")) {
                Spannable content = new SpannableString("No description.");
                webViewAbout.setVisibility(View.GONE);
            } else {
                Spannable content = EditContentHtmlSpannableString.finalHtml(description);
                Linkify.addLinks(content, Linkify.ALL);
                listTabTitle.add(Utilities.getVideoDetailsScreenAboutLabel());
                // The handler is given the web view, the video layout, the main layout and the
                // linkified HTML text.
                FullScreenWebViewHandler fullScreenWebView = new FullScreenWebViewHandler(getActivity(), webViewAbout, videoLayout, mainLayout, content.toString());
            }
            recyclerView.setVisibility(View.GONE);
        }

        // Resources is appended before chapters are set up. Because setUpdateChapters inserts
        // "Chapters" at index 0, Chapters still ends up as the first tab.
        setupResourcesAdapter();
        setUpdateChapters(screenHeight);

        // For Pivotshare, reload the media and refresh the chapters once they arrive.
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            IntegrationPivotshare.getMedia(videoId, new IntegrationPivotshare.ListenerResponse() {
                @Override
                public void success(String object) {
                    // The video is read again from the shared map after getMedia succeeds, and the
                    // chapter panel and tabs are rebuilt only when chapters are now present. The
                    // contains check in setUpdateChapters keeps the label from being added twice.
                    video = LVATabUtilities.vidAppVideos.get(videoId);
                    chapters = video.getChapterList();

                    if (chapters != null && chapters.size() > 0) {
                        setUpdateChapters(screenHeight);
                        setUpdateTabLayout(tabLayout);
                    }
                }

                @Override
                public void fail(String result) {

                }
            });
        }

        // The Up Next panel and tab exist only when at least one later item was found.
        if (upNextVideosArray != null && upNextVideosArray.size() > 0) {
            upNextAdapter = new UpNextAdapter2(LVATabUtilities.mainActivity.getLayoutInflater(), descriptionFontHEX, new UpNextAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(final Video item, final int position) {
                    // Guards against a click that arrives after the list was cleared or shortened.
                    if (upNextVideosArray == null) {
                        return;
                    }
                    if (position >= upNextVideosArray.size()) {
                        return;
                    }
                    Video video = upNextVideosArray.get(position);
                    // Makes the clicked item the current video, keeps only the items after it as
                    // the next up-next list, and rebuilds the fragment. For [A, B, C], clicking B
                    // (position 1) gives videoId B and list [C]; clicking C (position 2) sets the
                    // list to null so onCreateView rebuilds it from the tab.
                    videoId = video.getVideoId();

                    if ((upNextVideosArray.size() - 1) > position) {
                        upNextVideosArray = (upNextVideosArray).subList(position + 1, (upNextVideosArray.size()));
                    } else {
                        upNextVideosArray = null;
                    }
                    resetFragment();
                }
            });

            // When no tab precedes Up Next, the list shows it immediately instead of waiting for a
            // tab selection.
            if (listTabTitle.size() == 0) {
                chaptersOrDescriptionBeingDisplayed = Utilities.getVideoDetailsScreenUpNextLabel();
                recyclerView.setVisibility(View.VISIBLE);
                webViewAbout.setVisibility(View.GONE);
                recyclerView.setAdapter(upNextAdapter);
            }

            listTabTitle.add(Utilities.getVideoDetailsScreenUpNextLabel());

            // Data reaches the adapter after a delay: 600 ms on the first display and 100 ms once
            // the fragment has resumed. The null check covers a click that cleared the list before
            // the delay ran.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(upNextVideosArray == null) return;
                    if (upNextVideosArray.size() > 0) {
                        upNextAdapter.setDataSource(upNextVideosArray);
                    }
                }
            }, (isFirst ? 600 : 100));
        }

        if (LVATabUtilities.getDataSource().equals("Kajabi") || LVATabUtilities.getDataSource().equals("VHX")) {
            recyclerView.setAdapter(upNextAdapter);

            Log.d("VIDAPP", "setUpDetailScreen: " + videoId);
            String idFetch = "";
            // Kajabi comments are looked up by videoId and cannot be posted here, so the box is
            // hidden; VHX comments use the video's source id and the box is shown.
            if (LVATabUtilities.getDataSource().equals("Kajabi")) {
                idFetch = videoId;
                txtComment.setVisibility(View.GONE);
            } else if (LVATabUtilities.getDataSource().equals("VHX")){
                idFetch = video.getSourceId();
                txtComment.setVisibility(View.VISIBLE);
            }

            // The request object is created once per fragment instance; each setup gives it the
            // current id, so an up-next video gets its own comments.
            if (gettingCommentApi == null) {
                gettingCommentApi = new GettingCommentApi(idFetch);
            } else {
                gettingCommentApi.setParams(idFetch);
            }
            gettingCommentApi.execute(new Callback<CommentsRepository>() {
                @Override
                public void onResponse(Call<CommentsRepository> call, Response<CommentsRepository> response) {
                    // Only an HTTP 200 with a body and at least one comment creates the Comments
                    // panel; any other response leaves the tabs unchanged.
                    if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                        Log.d("VIDAPP", "onResponse: " + response.body().comments.toString());
                        CommentsRepository repository = response.body();
                        if (repository.comments != null && repository.comments.size() > 0) {
                            kajabiCommentsAdapter = new KajabiCommentsAdapter(repository.comments);

                            // When no other panel exists, the comments list is shown directly.
                            if (listTabTitle.size() == 0) {
                                chaptersOrDescriptionBeingDisplayed = Utilities.getVideoDetailsScreenCommentsLabel();
                                recyclerView.setAdapter(kajabiCommentsAdapter);
                            }

                            // The contains check prevents a second Comments label when a later
                            // response arrives for the same fragment.
                            if (!listTabTitle.contains(Utilities.getVideoDetailsScreenCommentsLabel())) {
                                listTabTitle.add(Utilities.getVideoDetailsScreenCommentsLabel());
                            }

                            setUpdateTabLayout(tabLayout);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommentsRepository> call, Throwable t) {
                    Log.d("VIDAPP", "onResponse: " + t.toString());
                }
            });
        }

        // First build of the tab bar from the labels gathered so far; it also chooses and fills
        // the description view through setupPlainText.
        setUpdateTabLayout(tabLayout);

        RelativeLayout titleRunningTimeAndButtons = (RelativeLayout) fullScreenPreview.findViewById(R.id.titleRunningTimeAndButtonsRL);
        // Leaves room for the round buttons beside the bar: on a 1080-pixel-wide screen with
        // popUpRadius 114 the bar is 1080 - 570 = 510 pixels wide.
        ProgressBar progressBar = (ProgressBar) fullScreenPreview.findViewById(R.id.fullScreenPreviewProgressBar);
        ((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).width = screenWidth - (popUpRadius * 5);
        ((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).setMargins(0, 0, LVATabUtilities.dpToPx(10), 0);
        final TextView fullScreenPreviewPrice = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewPrice);

        Log.d("VIDAPP", "VideoDetailScreen - Preview video is available.");

        int roundButtonRadius = 1 * popUpRadius;
        // This close-style button is replaced further down by the delete-style one, which is the
        // button actually added to the layout.
        roundButton = LVATabUtilities.createRoundButton("close", roundButtonRadius, 0xBB000000 | (0x00FFFFFF & Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"))), Color.WHITE);

        View.OnClickListener playButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        // The hint is set and the box enabled only for a logged-in VHX user.
        if (LVATabUtilities.isVHXUserLoggedIn()) {
            txtComment.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.write_a_comment)));
            txtComment.setEnabled(true);
        }

        View.OnClickListener thumbnailListener;
        // Purchased or free items (product id "0" or "Free"), other than posts, play directly: the
        // price and preview views are hidden.
        if ((video.isPurchased() || video.getProductId().equals("0") || video.getProductId().equals("Free")) && video.getType().equals("post") == false) {

            fullScreenPreviewPrice.setVisibility(View.GONE);
            llPlayerView.setVisibility(View.GONE);

            Log.e("BRIDENO", "isDownloaded - " + video.isDownloaded());
            Log.e("BRIDENO", "VIDEO_DOWNLOADED - 2");

            // A finished download is recognised either by the video's downloaded flag or by a file
            // under this video's PDF storage folder; both set the download widget to completed and
            // make the thumbnail play from time 0.
            if (video.isDownloaded() == LVAConstants.VIDEO_DOWNLOADED || isFileExists(videoId)) {
                ivDownload.updateCompleted();
                thumbnailListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("BRIDENO", "playButton Main Video Clicked!");
                        String currentTime = "0";
                        Utilities.playVideo(video, currentTime);
                    }
                };
            } else {
                thumbnailListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("BRIDENO", "playButton Main Video Clicked!");
                        String currentTime = "0";

                        // PDFs open in the viewer with automatic download; everything else plays
                        // from time 0.
                        if(video.getOriginalFilename().toLowerCase().endsWith(".pdf")) {
                            PDFViewerActivity.openPDFViewerWithIntentAutoDownload(LVATabUtilities.mainActivity, video.getVideoId(), Config.getUrlPDF(video.getOriginalFilename()));
                        } else {
                            Utilities.playVideo(video, currentTime);
                        }

                    }
                };
            }
        } else {

            // A locked item with a preview shows the preview player, which plays the preview,
            // while the thumbnail opens the purchase screen. For Pivotshare the video itself is
            // passed to playVideo, not getPreviewVideo().
            if (video.hasPreviewVideo() || !video.getPivotsharePreviewVideoUrl().isEmpty()) {
                group_icon_menu.setVisibility(View.GONE);
                llPlayerView.setVisibility(View.VISIBLE);
                llPlayerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                            Utilities.playVideo(video, "0");
                        }  else {
                            Video previewVideo = video.getPreviewVideo();
                            Log.e("VIDAPP", "Preview VideoId is " + previewVideo.getVideoId());
                            Utilities.playVideo(previewVideo, "0");
                        }
                    }
                });

                fullScreenPreviewPrice.setVisibility(View.GONE);
                thumbnailListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utilities.showPurchaseScreen(new ItemToPurchase("video", video.getVideoId()));
                    }
                };
            } else {
                // A locked item without a preview shows the icon group. Posts get a thumbnail
                // click that does nothing and lose the play, price and download views; other items
                // route both the thumbnail and the download button to purchaseButtonClicked.
                group_icon_menu.setVisibility(View.VISIBLE);

                if (video.getType().equals("post")) {
                    // Preview Play Button removed
                    llPlayerView.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    fullScreenPreviewPrice.setVisibility(View.GONE);
                    ivDownload.setVisibility(View.GONE);
                    thumbnailListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    };
                } else {
                    thumbnailListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaseButtonClicked();
                        }
                    };

                    ivDownload.getBtnDownload().setOnClickListener(thumbnailListener);
                }
            }
        }

        // On Pivotshare a purchased video still requires sign-in: this replaces whichever listener
        // was chosen above with the sign-up prompt.
        if (LVATabUtilities.getDataSource().equals("Pivotshare") && !Utilities.userIsSignedIn() && video.isPurchased() == true) {
            thumbnailListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.forceUseSignUpBeforeWatchVideo();
                }
            };
        }

        ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

        // The play button is centered inside the thumbnail area, and the thumbnail and the button
        // share one click listener, so both do the same thing.
        thumbnailLayout = (RelativeLayout) fullScreenPreview.findViewById(R.id.thumbnailLayout);

        thumbnailLayout.addView(playButton);

        thumbnailLayout.setOnClickListener(thumbnailListener);
        playButton.setOnClickListener(thumbnailListener);

        fullScreenPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass and does nothing else.
                fullScreenPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The cancel button takes the current highlight color, is tagged "RoundButton", and is
        // placed vertically centered to the right of the progress bar.
        roundButton = LVATabUtilities.createRoundButton("delete", roundButtonRadius, colorHex, Color.WHITE);

        roundButton.setTag("RoundButton");
        ((RelativeLayout.LayoutParams) roundButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) roundButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) roundButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams) roundButton.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.fullScreenPreviewProgressBar);

        // Added hidden; changeRoundButtonToCancelButton shows it during a download.
        titleRunningTimeAndButtons.addView(roundButton);
        roundButton.setVisibility(View.GONE);

        // Attaches the adapter that matches the panel chosen during tab setup.
        updateAboutAndChaptersButton();

        ImageView ivWatchList = fullScreenPreview.findViewById(R.id.ivWatchList);
        ImageView ivFavourite = fullScreenPreview.findViewById(R.id.ivFavourites);
        // The watchlist, favorite, schedule and complete icons are handed to their handlers
        // together with this videoId.
        WatchlistAndFavoritesHandler.getInstance(videoId, ivWatchList, ivFavourite);

        ImageView ivAddToSchedule = fullScreenPreview.findViewById(R.id.ivAddToSchedule);
        ImageView ivMarkAsComplete = fullScreenPreview.findViewById(R.id.ivMarkAsComplete);
        ScheduleAndTrackHandler.getInstance(videoId, ivAddToSchedule, ivMarkAsComplete);

        // With no tabs the description starts expanded and the toggle shows the "less" icon.
        if (tabLayout.getVisibility() == View.GONE) {
            if (tvExpandDescription != null) {
                tvExpandDescription.expand();
            }
            if (ivExpand != null) {
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_expand_less).into(ivExpand);
            }
        }
        return fullScreenPreview;
    }

    @Override
    public void onStart() {
        super.onStart();

        // If any of this video's non-zip resources is currently playing, the floating mini audio
        // controller is hidden; onDestroyView shows it again.
        if (video != null) {
            List<Resource> listResource = video.getResourcesWithoutZipType();
            if (listResource != null) {
                boolean result = false;
                for (Resource resource : listResource) {
                    if (AudioPlayerImpl.getInstance().isPlaying(resource.getResourceId())) {
                        result = true;
                        break;
                    }
                }
                if (result) {
                    MiniAudioController.getInstance().hideMiniMp3Controller(LVATabUtilities.mainActivity);
                }
            }
        }
    }

    /**
     * Chooses which of the layout's two description views to use. With no tabs the second pair is
     * used and the first hidden; with tabs the first pair is used and the second hidden. Outside
     * PlainText mode both pairs are hidden. It runs at the end of every setUpdateTabLayout, so the
     * choice follows the current tab count.
     */
    private void setupPlainText(TabLayout tabLayout) {
        final ExpandableTextView tvExpandDescription = (ExpandableTextView)fullScreenPreview.findViewById(R.id.tvExpandDescription);
        final ImageView ivExpand = (ImageView)fullScreenPreview.findViewById(R.id.ivExpand);

        final ExpandableTextView tvExpandDescription2 = (ExpandableTextView)fullScreenPreview.findViewById(R.id.tvExpandDescription2);
        final ImageView ivExpand2 = (ImageView)fullScreenPreview.findViewById(R.id.ivExpand2);

        if (itemDetailsView.equals("PlainText")) {
            if (listTabTitle.size() == 0) {
                this.tvExpandDescription = tvExpandDescription2;
                this.ivExpand = ivExpand2;
                ivExpand.setVisibility(View.GONE);
                tvExpandDescription.setVisibility(View.GONE);
            } else {
                this.tvExpandDescription = tvExpandDescription;
                this.ivExpand = ivExpand;
                tvExpandDescription2.setVisibility(View.GONE);
                ivExpand2.setVisibility(View.GONE);
            }

            setupExpandDescription(tabLayout);

        } else {
            tvExpandDescription.setVisibility(View.GONE);
            ivExpand.setVisibility(View.GONE);

            tvExpandDescription2.setVisibility(View.GONE);
            ivExpand2.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the chosen description view and wires its expand toggle. It also hides the About web
     * view, so in PlainText mode the description appears only here.
     */
    private void setupExpandDescription(TabLayout tabLayout) {
        this.ivExpand.setVisibility(View.VISIBLE);
        this.tvExpandDescription.setVisibility(View.VISIBLE);

        this.tvExpandDescription.setTextColor(descriptionFontHEX);
        this.ivExpand.setColorFilter(descriptionFontHEX);

        this.tvExpandDescription.setToggleButton(this.ivExpand);
        this.ivExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the view's current state, flips it, and loads the matching
                // icon, so the icon always reflects the new state.
                if (tvExpandDescription.isExpanded()) {
                    tvExpandDescription.collapse();
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_expand_more).into(ivExpand);
                } else {
                    tvExpandDescription.expand();
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_expand_less).into(ivExpand);
                }
            }
        });

        String content;
        // Falls back to the subtitle when the description is empty or the literal string "null"; a
        // missing subtitle becomes "".
        if (TextUtils.isEmpty(video.getDescription()) || video.getDescription().equals("null")) {
            content = video.getSubtitle();
        } else {
            content = video.getDescription();
        }

        if (TextUtils.isEmpty(content)) {
            content = "";
        }

        this.tvExpandDescription.setTypeface(LVATabUtilities.getCustomFont1());
        this.tvExpandDescription.setCharSequence(content.trim());
        Log.d("BRIDENO", "Showing description - " + content);
        this.tvExpandDescription.setVisibility(View.VISIBLE);
        this.ivExpand.setVisibility(View.VISIBLE);
        if (this.webViewAbout != null) {
            this.webViewAbout.setVisibility(View.GONE);
        }
    }
    /**
     * Rebuilds the tab bar from listTabTitle and can run several times as panels arrive (comments,
     * Pivotshare chapters). With no labels the bar is hidden, but the description view is still
     * set up at the end.
     */
    private void setUpdateTabLayout(TabLayout tabLayout) {
        tabLayout.removeAllTabs();

        if (listTabTitle.size() == 0) {
            tabLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < listTabTitle.size(); i++ ) {
                RelativeLayout relativeLayout;
                // Async callbacks can land while the fragment is detached and getContext() returns
                // null, so the application context is used to inflate the tab view.
                if (getContext() == null) {
                    relativeLayout = (RelativeLayout) LayoutInflater.from(LVATabUtilities.mainActivity.getApplicationContext()).inflate(R.layout.tab_layout, tabLayout, false);
                } else {
                    relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, tabLayout, false);
                }

                ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.tabIcon);
                imageView.setVisibility(View.GONE);

                TextView textView = (TextView) relativeLayout.findViewById(R.id.tabLabel);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setPadding(textView.getPaddingLeft(), LVATabUtilities.dpToPx(10), textView.getPaddingRight(), LVATabUtilities.dpToPx(10));
                textView.setText(listTabTitle.get(i).toUpperCase());
                textView.setTypeface(LVATabUtilities.getCustomFont1());

                // The first tab starts highlighted, matching the tab selected at the end of this
                // method.
                if (i == 0) {
                    textView.setTextColor(colorHex);
                } else {
                    textView.setTextColor(descriptionFontHEX);
                }

                // A 2 dp grey separator is drawn after every tab except the last.
                if (i < listTabTitle.size() - 1) {
                    View tabLineView = relativeLayout.findViewById(R.id.lineTab);
                    tabLineView.getLayoutParams().width = LVATabUtilities.dpToPx(2);
                    tabLineView.setBackgroundColor(Color.parseColor("#878787"));
                    tabLineView.setVisibility(View.VISIBLE);
                }

                final TabLayout.Tab tab = tabLayout.newTab();
                // The tag holds the label; the selection listener and updateAboutAndChaptersButton
                // compare it to decide what to show.
                tab.setTag(listTabTitle.get(i));
                tab.setCustomView(relativeLayout);
                tabLayout.addTab(tab);

                // The first tab's label becomes the displayed panel, and its adapter is attached
                // straight away.
                if (i == 0) {
                    chaptersOrDescriptionBeingDisplayed = tab.getTag().toString();
                    updateAboutAndChaptersButton();
                    Log.d("set up original", "setUpDetailScreen: " + chaptersOrDescriptionBeingDisplayed);
                }
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    // The About tab shows the web view and hides the list and comment box; any
                    // other tab shows the list and switches its adapter through
                    // updateAboutAndChaptersButton.
                    if (tab.getTag().toString().equals(Utilities.getVideoDetailsScreenAboutLabel())) {
                        webViewAbout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        txtComment.setVisibility(View.GONE);
                    } else {
                        if (webViewAbout != null) {
                            webViewAbout.setVisibility(View.GONE);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        chaptersOrDescriptionBeingDisplayed = tab.getTag().toString();
                        updateAboutAndChaptersButton();
                    }

                    // The tapped tab's label is highlighted and onTabUnselected returns the
                    // previous one to the font color.
                    TextView textView = (TextView)tab.getCustomView().findViewById(R.id.tabLabel);
                    textView.setTextColor(colorHex);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    TextView textView = (TextView)tab.getCustomView().findViewById(R.id.tabLabel);
                    textView.setTextColor(descriptionFontHEX);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        // Selects the first tab so the selection state matches the highlighted label.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.select();
        }

        this.setupPlainText(tabLayout);
    }

    /**
     * Only when the video has chapters: "Chapters" goes to the front of the tab list once, the
     * list is shown, and a fresh chapter adapter is attached. Calling it again after new chapters
     * arrive replaces the adapter without duplicating the label.
     */
    private void setUpdateChapters(int screenHeight) {
        if (chapters != null && chapters.size() > 0) {
            if (!listTabTitle.contains("Chapters")) {
                listTabTitle.add(0, "Chapters");
            }
            recyclerView.setVisibility(View.VISIBLE);
            webViewAbout.setVisibility(View.GONE);
            chapterAdapter = new ChaptersArrayAdapter2(LVATabUtilities.mainActivity.getLayoutInflater(), LVATabUtilities.mainActivity, screenHeight, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), descriptionFontHEX, false, new ChaptersArrayAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(Chapter item, int position) {
                    // A locked video sends the user to purchase; otherwise it plays from the
                    // chapter's entry time, looked up by position in the current chapters list.
                    if (!video.isPurchased()) {
                        purchaseButtonClicked();
                    }
                    else {
                        Log.d("BRIDENO", "videoStatus - " + video.isDownloaded());
                        Utilities.playVideo(video, chapters.get(position).getVideoEntryTime());
                    }
                }
            });
            recyclerView.setAdapter(chapterAdapter);
            chapterAdapter.setDataSource(chapters);
        }
    }

    /**
     * Rebuilds this fragment through the navigator, so onCreateView runs again with the current
     * videoId and upNextVideosArray.
     */
    private void resetFragment() {
        FullScreenNavigator.refreshFragment(VideoDetailScreen2.this);
    }

    /**
     * Points the shared list at the adapter for the current panel label. The comment box is hidden
     * first and only the VHX comments panel shows it again.
     */
    public void updateAboutAndChaptersButton() {
        txtComment.setVisibility(View.GONE);

        try {


            // Every panel gets the custom divider, and the plain divider is removed; the comments
            // panel then removes the custom one as well, so its rows have no divider.
            recyclerView.addItemDecoration(verticalDecoration);
            recyclerView.removeItemDecoration(horizontalDecoration);

            // An adapter that was never built, such as the chapter adapter for a video without
            // chapters, throws on notifyDataSetChanged; the catch below logs it and leaves the
            // screen as it is.
            if (chaptersOrDescriptionBeingDisplayed.equals("Chapters")) {
                recyclerView.setAdapter(chapterAdapter);
                chapterAdapter.notifyDataSetChanged();
            } else if (chaptersOrDescriptionBeingDisplayed.equals(Utilities.getVideoDetailsScreenUpNextLabel())) {
                recyclerView.setAdapter(upNextAdapter);
                upNextAdapter.notifyDataSetChanged();
            } else if (chaptersOrDescriptionBeingDisplayed.equals(Utilities.getVideoDetailsScreenCommentsLabel())) {
                if (LVATabUtilities.getDataSource().equals("VHX")) {
                    txtComment.setVisibility(View.VISIBLE);
                }
                recyclerView.removeItemDecoration(verticalDecoration);
                recyclerView.setAdapter(kajabiCommentsAdapter);
                kajabiCommentsAdapter.notifyDataSetChanged();
            } else if (chaptersOrDescriptionBeingDisplayed.equals(Utilities.getVideoDetailsScreenResourcesLabel())) {
                // Resources also forces the list visible; an About label matches none of these
                // branches and leaves the adapter unchanged.
                recyclerView.setAdapter(resourceAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            }
            //else just ignore button click
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the download widget after returning to the screen, because a file may have
        // been downloaded elsewhere.
        if (isFileExists(videoId)) {
            ivDownload.updateCompleted();
        }
        // Later setups use the shorter up-next delay.
        this.isFirst = false;
    }

    /**
     * Opens the purchase flow for this video. If a purchase screen is already loaded, back is
     * pressed instead, which closes it.
     */
    public void purchaseButtonClicked() {
        Log.d("BRIDENO", "purchaseButton Clicked!");
        Log.d("BRIDENO", "Product ID " + video.getProductId());

        if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
            LVATabUtilities.mainActivity.onBackPressed();
        }else{
            // Outside Pivotshare, an empty product id, or a product id that is literally two
            // double-quote characters on a non-Kajabi source, shows a "no products" dialog. For
            // example, the id "\"\"" on Kajabi still opens the purchase screen.
            if (!LVATabUtilities.getDataSource().equals("Pivotshare") && (TextUtils.isEmpty(video.getProductId()) || (video.getProductId().equals("\"\"") && !LVATabUtilities.appBasicInfo.get("DataSource").equals("Kajabi")))) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                        .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.there_are_no_products_for_this_video)))
                        .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                Utilities.showPurchaseScreen(new ItemToPurchase("video", video.getVideoId()));
            }
        }
    }

    /**
     * Starts a download for this video. Only one task per videoId is tracked in the shared map: an
     * existing entry shows the "another download in progress" dialog and nothing is started.
     */
    public void downloadVideo(int position) {
        this.positionPDF = position;

        String urlDownload = "";

        boolean isDownloading = false;
        VideoDownloadTask currentTask = LVATabUtilities.videoDownloadTasks.get(videoId);
        if (currentTask != null) {
            isDownloading = true;
        }

        if (isDownloading) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.another_download_in_progress)))
                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_will_start_when_other_download_complete)))
                    .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            boolean shouldExecuteOnResume = false;
            // The task is registered in the shared map before it starts, so onActivityCreated and
            // cancel can find it.
            VideoDownloadTask task = new VideoDownloadTask(video, shouldExecuteOnResume, position);
            task.setDownloadCallback(this);
            LVATabUtilities.videoDownloadTasks.put(videoId, task);

            if (video.getDataSource().equals("VHX")) {
                Log.e("BRIDENO", "Downloading VHX video!");
                // VHX downloads start through downloadVHXVideo with the video's source id instead
                // of task.execute.
                LVATabUtilities.downloadVHXVideo(video.getSourceId(), task);
            } else {
                // A PDF opens the viewer with automatic download; urlDownload stays empty, so the
                // task is not executed.
                if (video.getOriginalFilename().endsWith(".pdf")) {
                    PDFViewerActivity.openPDFViewerWithIntentAutoDownload(LVATabUtilities.mainActivity, video.getVideoId(), Config.getUrlPDF(video.getOriginalFilename()));
                } else {
                    urlDownload = video.getDownloadFileUrl();

                    // For Vimeo-hosted files "&download=1" is appended and "http:" becomes
                    // "https:"; the appended parameter assumes the URL already has a query string.
                    if (video.getDownloadFileUrl().contains("vimeo.com")) {
                        urlDownload += "&download=1";
                        urlDownload = urlDownload.replace("http:", "https:");
                    }
                    Log.e("VIDAPP", "urlDownload - " + urlDownload);
                }

                if (!urlDownload.equals("")) {
                    task.execute(urlDownload);
                }
            }
        }
    }


    /**
     * Opens the resource at position in the PDF viewer with automatic download. The URL is
     * resolved only for resources whose URL ends in ".pdf"; for any other resource it stays empty.
     */
    public void downloadPDF(int position) {
        String url = "";
        if (video.getResourcesWithoutZipType().get(position).getUrl().endsWith(".pdf")) {
            url = LVATabUtilities.getUrlPDF(video.getResourcesWithoutZipType().get(position).getUrl());
            Log.d("DEBUG", "PDF Download : " + url);
        }
        PDFViewerActivity.openPDFViewerWithIntentAutoDownload(getActivity(), videoId, url);
    }


    public Tab getTab() {
        return tab;
    }
    public void setTab(Tab tab) {
        this.tab = tab;
    }
    public String getVideoId() {
        return videoId;
    }
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
    public int getTabPosition() {
        return tabPosition;
    }
    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }


    /**
     * Cancels and forgets this video's download task, deletes the video's stored files, and
     * rebuilds the fragment so the screen reflects the removed download.
     */
    public void cancelVideoDownload(){
        Log.e("BRIDENO", "CANCEL VIDEO DOWNLOADED");

        VideoDownloadTask downloadTask = LVATabUtilities.videoDownloadTasks.get(videoId);
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        LVATabUtilities.videoDownloadTasks.remove(videoId);

        video.deleteVideo(LVATabUtilities.context);

        LVATabUtilities.videoDownloadTasks.remove(videoId);

        resetFragment();
    }

    /**
     * Like cancelVideoDownload, but for the resource at positionPDF: the stored PDF is deleted
     * only when that resource has an id.
     */
    private void cancelPdfDownload() {
        Log.e("BRIDENO", "CANCEL PDF DOWNLOADED");

        VideoDownloadTask downloadTask = LVATabUtilities.videoDownloadTasks.get(videoId);
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        LVATabUtilities.videoDownloadTasks.remove(videoId);

        if (video.getResourcesWithoutZipType().get(positionPDF).getResourceId() != null) {
            video.deletePDF();
        }

        LVATabUtilities.videoDownloadTasks.remove(videoId);

        resetFragment();
    }

    /**
     * isDownload is a View visibility constant such as View.VISIBLE or View.GONE. The button is
     * sized to 50 x 50 pixels with 50 / 4 = 12 pixels of padding on each side.
     */
    public void changeRoundButtonToCancelButton(int isDownload) {
        roundButton.setVisibility(isDownload);
        Glide.with(LVATabUtilities.context).load(R.drawable.delete_filled).into(roundButton);
        roundButton.getLayoutParams().height = 50;
        roundButton.getLayoutParams().width = 50;
        int rbImagePadding = roundButton.getLayoutParams().width / 4;
        roundButton.setPadding(rbImagePadding, rbImagePadding, rbImagePadding, rbImagePadding);
        roundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // positionPDF chooses what is cancelled: -1 is the video, anything else the
                    // resource at that index.
                    if (positionPDF == -1) {
                        cancelVideoDownload();
                    } else {
                        cancelPdfDownload();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void hideVideoTitleAndRunningTime() {
        TextView fullScreenPreviewRunningTime = (TextView)fullScreenPreview.findViewById(R.id.fullScreenPreviewRunningTime);
        // A fully transparent color hides the text while keeping its space in the layout.
        fullScreenPreviewRunningTime.setTextColor(0x00000000);

        TextView fullScreenPreviewVideoTitle = (TextView)fullScreenPreview.findViewById(R.id.fullScreenPreviewVideoTitle);
        fullScreenPreviewVideoTitle.setTextColor(0x00000000);
    }

    @Override
    public void downloadProgress(final Integer progress, final String downloadedId) {
        // Only progress for this screen's videoId moves the widget; events for other ids are
        // ignored.
        if (downloadedId.equals(videoId)) {
            ivDownload.updateDownloading();
            ivDownload.updatePercentProgressBar(progress);
        }
    }

    @Override
    public void complete(String path) {
        // A video download only marks the widget completed; a resource download opens the saved
        // file and restores the title area.
        if (positionPDF == -1) {
            ivDownload.updateCompleted();
        } else {
            openPDF(path);
            hidenViewWhenDownloadComplete();
        }

    }

    /**
     * Resets the progress bar, hides the cancel button, and restores the title and running-time
     * styling that hideVideoTitleAndRunningTime made transparent.
     */
    private void hidenViewWhenDownloadComplete() {
        ProgressBar progressBar = (ProgressBar) fullScreenPreview.findViewById(R.id.fullScreenPreviewProgressBar);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        changeRoundButtonToCancelButton(View.GONE);

        TextView fullScreenPreviewVideoTitle = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewVideoTitle);
        fullScreenPreviewVideoTitle.setTextColor(descriptionFontHEX);
        fullScreenPreviewVideoTitle.setText(video.getTitle().trim());
        fullScreenPreviewVideoTitle.setTypeface(LVATabUtilities.getCustomFont1());

        TextView fullScreenPreviewRunningTime = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewRunningTime);
        fullScreenPreviewRunningTime.setTextColor(Color.rgb(153, 153, 153));
        fullScreenPreviewRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
        fullScreenPreviewRunningTime.setPadding(0, 0, 0, LVATabUtilities.dpToPx(7));
    }

    @Override
    public void onDestroyView() {
        // Detaches the callback so a running task stops calling into this destroyed view;
        // onActivityCreated reattaches it. The mini audio controller hidden in onStart is shown
        // again, and the pending comment request is cancelled.
        VideoDownloadTask task = LVATabUtilities.videoDownloadTasks.get(videoId);
        MiniAudioController.getInstance().showMiniMp3Controller(getActivity());
        if (task != null) {
            task.setDownloadCallback(null);
        }

        Mp3Downloader.getInstance().resetLayout();
        AudioPlayerImpl.getInstance().setFeedBackAudio(null);
        if (gettingCommentApi != null) {
            gettingCommentApi.cancel();
        }
        super.onDestroyView();
    }

    /**
     * The path string is passed to isFileExists and getFilesDir as their resourceId, and the
     * viewer opens only when the built file exists.
     */
    private void openPDF(String path) {
        if (path != null && isFileExists(path)) {
            PDFViewerActivity.openPDRViewerWithIntentExistFile(getActivity(), getFilesDir(path).getPath());
        }
    }

    /**
     * The file name is the last "/" segment of the URL built from the video's own original
     * filename; only the folder depends on resourceId. For a URL ending in "files/guide.pdf" it
     * checks guide.pdf in the folder for resourceId.
     */
    private boolean isFileExists(String resourceId) {
        String fullUrl = Config.getUrlPDF(video.getOriginalFilename());
        String[] segments = fullUrl.split("/");
        String fileName = segments[segments.length - 1];
        File file = new File(Config.getPathStorageDownloadedPdf(resourceId) + File.separator + fileName);
        return file.exists();
    }

    /**
     * Builds the same path as isFileExists without checking that the file exists.
     */
    private File getFilesDir(String resourceId) {
        String fullUrl = Config.getUrlPDF(video.getOriginalFilename());
        String[] segments = fullUrl.split("/");
        String fileName = segments[segments.length - 1];
        return new File(Config.getPathStorageDownloadedPdf(resourceId) + File.separator + fileName);
    }

    @Override
    public boolean onBackPressed() {
        // When the screen was opened from the browse screen, a local "watchlist" broadcast is
        // sent. The method returns false in every case.
        if (getArguments() != null && getArguments().getBoolean("open_detail_video_from_browse_screen") == true) {
            LocalBroadcastManager.getInstance(LVATabUtilities.context).sendBroadcast(new Intent("watchlist"));
            return false;
        }
        return false;
    }

    /**
     * Adds the Resources tab and adapter only when the video has at least one non-zip resource;
     * the resource list must not be null.
     */
    public void setupResourcesAdapter() {
        List<Resource> resourceFiltered = video.getResourcesWithoutZipType();

        if (resourceFiltered.size() > 0) {
            listTabTitle.add(Utilities.getVideoDetailsScreenResourcesLabel());
            RefactorResourceAdapter.OnItemClickListener listener = new RefactorResourceAdapter.OnItemClickListener() {
                @Override
                public void onPurchaseVideo() {
                    purchaseButtonClicked();
                }

                @Override
                public void onClickPDFListener(int position) {
                    // A resource without an id is ignored; otherwise a downloaded file opens
                    // directly and a missing one is downloaded through downloadPDF.
                    String idResource = video.getResourcesWithoutZipType().get(position).getResourceId();
                    if (idResource != null) {
                        if (isFileExists(idResource)) {
                            PDFViewerActivity.openPDRViewerWithIntentExistFile(getActivity(), getFilesDir(idResource).getPath());
                        } else {
                            downloadPDF(position);
                        }
                    }

                }

                @Override
                public void onClickPNGListener(int position) {
                    // PNG and JPG resources open their image viewers with the video id, the
                    // resource's full URL and the video's medium thumbnail.
                    Intent intent = new Intent(LVATabUtilities.mainActivity, PngViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id_video", videoId);
                    bundle.putString("url_main_image", video.getResourcesWithoutZipType().get(position).getFullUrl());
                    bundle.putString("url_title_image", video.getThumbnailURI("medium"));

                    intent.putExtras(bundle);
                    LVATabUtilities.mainActivity.startActivity(intent);
                }

                @Override
                public void onClickEPubListener(int position) {
                    // EPUB resources open in the EPUB viewer with automatic download, using a URL
                    // resolved by getUrlPDF.
                    EPubViewerActivity.openEPUBViewerWithIntentAutoDownload(getActivity(), videoId, LVATabUtilities.getUrlPDF(video.getResourcesWithoutZipType().get(position).getUrl()));
                }

                @Override
                public void onClickJPGListener(int position) {
                    Intent intent = new Intent(LVATabUtilities.mainActivity, JPGViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id_video", videoId);
                    bundle.putString("url_main_image", video.getResourcesWithoutZipType().get(position).getFullUrl());
                    Log.e("onClickJPGListener", "onClickJPGListener: " + video.getResourcesWithoutZipType().get(position).getFullUrl());
                    bundle.putString("url_title_image", video.getThumbnailURI("medium"));
                    intent.putExtras(bundle);
                    LVATabUtilities.mainActivity.startActivity(intent);

                }
            };
            // The adapter gets the font color, this listener and the video, and is then filled
            // with the filtered resources.
            resourceAdapter = new RefactorResourceAdapter(LVATabUtilities.mainActivity.getLayoutInflater(), descriptionFontHEX, listener, video);
            resourceAdapter.setDataSource(resourceFiltered);
        }
    }
}
