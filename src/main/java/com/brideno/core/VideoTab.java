/*
 * Shows one tab of video items as a scrollable table made of horizontal strips of collections,
 * section headers, and a grid of cards whose column count follows the screen width. onCreateView
 * looks the tab up by tabId. When the tab's videos are all loaded, it builds the table at once.
 * Otherwise it asks the VHX or Pivotshare integration to fetch them and returns a spinner frame,
 * while a background thread polls for up to 30 seconds before rebuilding the fragment or offering
 * an error alert. Each card gets a round button and a card click chosen from the item's type and
 * its purchase, chapter, preview and download state. Downloads run as DownloadTask instances kept
 * in a static list shared by all VideoTab fragments; a task finds its card again through the
 * Integer tag equal to its item index, and it rebuilds the current fragment when it ends.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fragment for one tab. setTabId must be called before the view is created, because onCreateView
 * reads the tab from LVATabUtilities.vidAppTabs by that id and every builder below reads tab and
 * tabItems.
 */
public class VideoTab extends LVAFragment {
	/**
	 * Tab resolved from tabId in onCreateView. Its data source and properties decide how
	 * thumbnails are addressed and which integration is asked to load items.
	 */
	private Tab tab;
	/**
	 * Items of the tab. An item's index in this list is also the tag on its grid card and the
	 * position held by DownloadTask, so the list order must not change while a download runs.
	 */
	private ArrayList<TabItem> tabItems;
	/**
	 * Recreated on every grid setup. getGridViewItemFromTableLayout searches its rows to find
	 * cards by tag.
	 */
	private TableLayout tableLayout;
	
	/**
	 * Static, so every VideoTab instance and every rebuilt fragment sees the same tasks. Tasks
	 * remove themselves in onPostExecute or onCancelled.
	 */
	static ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
	
	/**
	 * Label text size in sp, set to 18 in onCreateView. The running-time label uses half of it,
	 * which is 9 sp.
	 */
	private int labelFontSize;
	/**
	 * Diameter in pixels of the round card buttons: twice the font size scaled by density. For
	 * example, 18 * 2 * 3.0 gives 108 px.
	 */
	private int roundButtonWidth;
	
	/**
	 * Key into LVATabUtilities.vidAppTabs. It must be set before onCreateView runs.
	 */
	public String tabId;
	public String templateId;
	/**
	 * The value -1 means unset, and onCreateView then derives it from the tab. Sub-tabs receive
	 * the parent's value through setTabPosition, so a reload targets the same slot.
	 */
	private int tabPosition = -1;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("BRIDENO", "VideoTab onCreateView TabId - " + tabId);
		
		this.tab = LVATabUtilities.vidAppTabs.get(tabId);
		this.tabItems = tab.getItemList();
		
		// The tab's position is a 1-based string, so "3" becomes index 2. A value given earlier
		// through setTabPosition is kept.
		if (this.tabPosition == -1) {
			this.tabPosition = Integer.parseInt(this.tab.getPosition()) - 1;
		}
		
		this.labelFontSize = 18;
		// Computed before any card is built, because card label padding and addRoundButton both
		// read it.
		this.roundButtonWidth = (int)(this.labelFontSize*2*LVATabUtilities.getScreenDensity());
		
		// A fully loaded tab gets the grid directly. Otherwise loading is started and a
		// placeholder is returned, to be replaced when the fragment is rebuilt.
		if (this.tab.allVideosAreLoaded()) {
			return setUpGridView(inflater, container);
		} else {
			// VHX tabs choose the fetch key by their VHXTabType property: items for a collection
			// or items for a product, each key suffixed with the tab id. Other VHXTabType values
			// start no fetch here.
			if (this.tab.isVHXTabWithVideosStillToBeLoaded()) {
				Log.e("BRIDENO", "This is a VHX tab with items still to be loaded!");
				
				// Retrieve list of items for tab
				if (((String)this.tab.getProperties().get("VHXTabType")).equals("SubscriptionCollection"))
					IntegrationVHX.getVHXData("itemsForCollection" + this.tabId);
				else if (this.tab.getProperties().get("VHXTabType").equals("TitleCollection"))
					IntegrationVHX.getVHXData("itemsForProduct" + this.tabId);
			}
			
			// Pivotshare tabs fetch collection media or author media depending on their Pivotshare
			// type. Other types start no fetch here, and the poll below then simply waits.
			if (this.tab.isPivotshareTabWithVideosStillToBeLoaded()) {
				Log.e("BRIDENO", "This is a Pivotshare tab with items still to be loaded!");

				// Retrieve list of items for tab
				if (this.tab.getDataSource().equals("Pivotshare") && this.tab.getPivotshareType().equals("collection"))
					IntegrationPivotshare.getCollectionMedia(this.tabId);
				if (this.tab.getDataSource().equals("Pivotshare") && this.tab.getPivotshareType().equals("author"))
					IntegrationPivotshare.getAuthorMedia(this.tabId);
			}
			
			// Polls off the UI thread once a second, at most 30 times, so about 30 seconds, for
			// the asynchronous fetches started above to complete.
			new Thread() {
				public void run() {
					int retries = 0;
					
					// An interrupted sleep is logged and still counts as a retry, so the loop ends
					// within 30 passes whatever happens.
					while (VideoTab.this.tab.allVideosAreLoaded() == false && retries < 30) {
						Log.d("BRIDENO", "All videos have not yet been loaded!");

						try {
							Log.d("BRIDENO", "Sleeping...");
							Thread.sleep(1000);
						} catch (Exception e) {
							Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
						}
						
						retries++;
					}
					
					// Checked again after the loop because loading may finish during the last
					// sleep. Rebuilding the fragment at its position runs onCreateView again,
					// which now takes the grid path.
					if (VideoTab.this.tab.allVideosAreLoaded()) {
						Log.d("BRIDENO", "All videos have been loaded! Detaching and attaching fragment.");
						
						LVATabUtilities.detachAndAttachFragment(VideoTab.this.tabPosition);
					} else if (retries >= 30 && LVATabUtilities.claimVideoLoadingErrorAlert()) {
						Log.e("BRIDENO", "ERROR - Videos were not loaded after " + 30 + " retries.");
						
						// Dialogs must be created on the UI thread, so the alert is posted to the
						// main activity instead of being built in this worker thread.
						LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
							public void run() {
								new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.we_could_not_load_your_video)))
							    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
							    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
							        // OK only dismisses the dialog; nothing retries the load.
							        public void onClick(DialogInterface dialog, int which) {
							        }
							     }).show();
							}
						});
					}
				}
			}.start();
			
			// This spinner frame stays on screen until detachAndAttachFragment causes a fresh
			// onCreateView.
			return returnEmptyFrameWithLoadingIcon(inflater, container);
		}
    }
	
	private ViewGroup setUpGridView(LayoutInflater inflater, ViewGroup container) {
		// Inflated without attaching, because the fragment framework attaches the returned view
		// itself.
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_grid_view, container, false);
		
		/** Setup the main linear layout instance */
        LinearLayout mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        
        // Must run before the addView below, because it assigns this.tableLayout.
        setUpTableLayout();
        
        mainLinearLayout.addView(this.tableLayout);
        
        return view;
	}
	
	/**
	 * Walks tabItems once and turns each item into table content by its template. Horizontal items
	 * become scroll strips added straight to the table, while vertical and other items are
	 * gathered into rows of calculateNumberOfColumns cards. itemsForTheRow holds the cards waiting
	 * for a row. It is flushed before each section header, when a row fills, and at the last item.
	 */
	private void setUpTableLayout() {
		/** Creating a new table layout */
        this.tableLayout= new TableLayout(LVATabUtilities.context);
        /** Defining tableLayout layout parameters */
        this.tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        /** Getting the table layout parameters to define table row */
        LinearLayout.LayoutParams tableLayoutParams = (LinearLayout.LayoutParams) this.tableLayout.getLayoutParams();
        /** Defining tableLayout layout width and height */
        tableLayoutParams.setMargins(0,0,0,0);
        
        // Top padding is 2 dp * 5, so 10 dp. The bottom padding adds the tab bar height to the
        // same 10 dp so the last row can scroll clear of the bar.
        this.tableLayout.setBackgroundColor(Color.BLACK);
        
        int padding = (int)(2*LVATabUtilities.getScreenDensity());
        this.tableLayout.setPadding(0, padding*5, 0, padding*5 + LVATabUtilities.getTabBarHeight());
        
        ArrayList<View> itemsForTheRow = new ArrayList<View>();
        
        // Counts the horizontal items seen so far. The vertical branch compares it with the index
        // to spot the first vertical item after a leading run of horizontal ones.
        int numberOfHorizontalScrollAreas = 0;
        
        for (int i=0; i<this.tabItems.size(); i++) {
            if (tabItems.get(i).getTemplate().equals("horizontal")) {
            	
            	// In this branch only item 0 adds a header, using its own section header text.
            	// Later horizontal items add strips without headers.
            	if (i == 0) {
            		String sectionHeader = tabItems.get(i).getSectionHeader();
            		
            		// Add items for row to table layout
            		if (itemsForTheRow.size() > 0) {
            			addRowToTableLayout(itemsForTheRow);
            			itemsForTheRow = new ArrayList<View>();
                    }
            		
            		addSectionHeaderToTableLayout(sectionHeader);
            	}
            	
            	numberOfHorizontalScrollAreas++;
            	
            	float density = LVATabUtilities.getScreenDensity();
            	
            	// Left margin of 8 dp applied to every card in the strip.
            	int margin = (int)(8.0f*LVATabUtilities.getScreenDensity());
            	
            	HorizontalScrollView horizontalScrollView = new HorizontalScrollView(LVATabUtilities.context);
            	
            	LinearLayout.LayoutParams scrollViewLayoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        		horizontalScrollView.setLayoutParams(scrollViewLayoutParameters);
        		
        		horizontalScrollView.setBackgroundColor(Color.TRANSPARENT);
        		
        		LinearLayout linearLayout = new LinearLayout(LVATabUtilities.context);
        		LinearLayout.LayoutParams linearLayoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        		linearLayout.setLayoutParams(linearLayoutParameters);
        		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        		
        		linearLayout.setBackgroundColor(Color.TRANSPARENT);
        		
        		// Retrieve list of items for tab
        		ArrayList<TabItem> listItems = LVATabUtilities.vidAppTabs.get(this.tabItems.get(i).getChildId()).getItemList();
                
				// Only entries of type collection are filled, looked up by their child id. Other
				// slots stay null.
				Tab[] tabs = new Tab[listItems.size()];
				
				for (int j=0; j<tabs.length; j++) {
					if (listItems.get(j).getType().equals("collection")) {
						tabs[j] = LVATabUtilities.vidAppTabs.get(listItems.get(j).getChildId());
					}
				}
        		
				// A null slot, or any other NullPointerException while building the strip, jumps
				// to the catch. The whole strip is then left out of the table.
				try {
                    for (int j=0; j<tabs.length; j++) {
                    	Log.e("BRIDENO", "Adding video " + j);
                    	
                    	View item = getHorizontalScrollViewItem(j, tabs, linearLayout);
                    	
                    	// The card was inflated with the strip's LinearLayout as parent, which
                    	// gives it LinearLayout.LayoutParams and makes this cast hold.
                    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)item.getLayoutParams();
                    	params.leftMargin = margin;
                    	
                        linearLayout.addView(item);
                    }
                    
	        		horizontalScrollView.addView(linearLayout);
	        		
	        		// The strip is a direct child of the table, not a TableRow, which is why tag
	        		// lookups skip it.
	        		this.tableLayout.addView(horizontalScrollView);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (this.tabItems.get(i).getTemplate().equals("vertical")) {
            	// Example: items h,h,v,v add a header at i = 2, because two strips were counted.
            	// Items v,h,v add a header at i = 0 and none at i = 2, since only one strip was
            	// counted by then.
            	if (i == numberOfHorizontalScrollAreas) {
            		String sectionHeader = tabItems.get(i).getSectionHeader();
            		
            		// Add items for row to table layout
            		if (itemsForTheRow.size() > 0) {
            			addRowToTableLayout(itemsForTheRow);
            			itemsForTheRow = new ArrayList<View>();
                    }
            		
            		addSectionHeaderToTableLayout(sectionHeader);
            	}
            	
            	// The tag is the item index, so DownloadTask can find this card again later.
            	View gridViewItem = getBasicGridViewItem(i, this.tableLayout);
            	gridViewItem.setTag(i);
            	
            	((LinearLayout.LayoutParams)gridViewItem.getLayoutParams()).weight = 1.0f;
            	
            	/** Add the items to a row in the layout */
            	itemsForTheRow.add(gridViewItem);
            	
            	// Example: with 3 columns and 7 vertical items, rows are flushed after indexes 2
            	// and 5, and then the last card alone at index 6, padded in addRowToTableLayout.
            	// The check uses equality, so a column count of 0 never matches and cards wait for
            	// the last index or the next header.
            	if (itemsForTheRow.size() == calculateNumberOfColumns() || i == tabItems.size()-1) {
	            	// Add items for row to table layout
	                if (itemsForTheRow.size() > 0) {
	                	addRowToTableLayout(itemsForTheRow);
	                	itemsForTheRow = new ArrayList<View>();
	                }
	            }
            } else {
            	// Items with any other template are laid out like vertical ones, but they never
            	// trigger a section header.
            	View gridViewItem = getBasicGridViewItem(i, this.tableLayout);
            	gridViewItem.setTag(i);
            	
            	((LinearLayout.LayoutParams)gridViewItem.getLayoutParams()).weight = 1.0f;
            	
            	/** Add the items to a row in the layout */
            	itemsForTheRow.add(gridViewItem);
            	
            	if (itemsForTheRow.size() == calculateNumberOfColumns() || i == tabItems.size()-1) {
	            	// Add items for row to table layout
	                if (itemsForTheRow.size() > 0) {
	                	addRowToTableLayout(itemsForTheRow);
	                	itemsForTheRow = new ArrayList<View>();
	                }
	            }
            }
        }
	}
	
	/**
	 * Puts the given cards into one TableRow. Each cell gets width 0 and a weight equal to the
	 * column count, so all cells share the width evenly. Empty Views pad a short row to the full
	 * count, so its cards keep the same width as cards in full rows.
	 */
	private void addRowToTableLayout(ArrayList<View> gridViewItems) {
		// Gives a 25 dp gap below each row and 8 dp horizontal gaps. At density 2 these are 50 px
		// and 16 px.
		int bottomMargin = (int)(25.0f*LVATabUtilities.getScreenDensity());
		int horizontalMargin = (int)(8.0f*LVATabUtilities.getScreenDensity());
        
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, calculateNumberOfColumns());
        params.setMargins(0, 0, 0, bottomMargin);
		
        TableRow.LayoutParams paramsWithHorizontalMargin = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, calculateNumberOfColumns());
		paramsWithHorizontalMargin.setMargins(0, 0, horizontalMargin, bottomMargin);
		
		TableRow.LayoutParams paramsWithSidesHorizontalMargin = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, calculateNumberOfColumns());
		paramsWithSidesHorizontalMargin.setMargins(horizontalMargin, 0, horizontalMargin, bottomMargin);
        
        TableRow tableRow = new TableRow(LVATabUtilities.context);
        
        // With one column, a card spans the row edge to edge with no horizontal margin. The filler
        // loop adds nothing once a card is present.
        if (calculateNumberOfColumns() == 1) {
        	for (int i=0; i<gridViewItems.size(); i++) {
            	tableRow.addView(gridViewItems.get(i), params);
            }
        	
        	for (int i=gridViewItems.size(); i<calculateNumberOfColumns(); i++) {
        		tableRow.addView(new View(LVATabUtilities.context), params);
        	}
        } else {
        	// The first card gets margins on both sides and every later card gets one on its right
        	// only. This gives equal 8 dp gaps at both edges and between cards.
        	for (int i=0; i<gridViewItems.size(); i++) {
        		if (i == 0)
        			tableRow.addView(gridViewItems.get(i), paramsWithSidesHorizontalMargin);
        		else
        			tableRow.addView(gridViewItems.get(i), paramsWithHorizontalMargin);
            }
        	
        	// Example: 3 columns and 2 cards add one filler View with the same params as a card.
        	for (int i=gridViewItems.size(); i<calculateNumberOfColumns(); i++) {
        		tableRow.addView(new View(LVATabUtilities.context), paramsWithHorizontalMargin);
        	}
        }
        
        tableLayout.addView(tableRow, new TableLayout.LayoutParams());
	}
	
	/**
	 * Builds a card from grid_item5 for the item at tabNumber, with title, running time or
	 * sub-item count, a Glide thumbnail, and a button chosen from the item's type. Purchase state
	 * comes from Utilities.isIAPPurchased on the product id, and a preview is used when the
	 * preview video id is not "0".
	 */
	private View getLargeGridViewItem(int tabNumber, ViewGroup container) {
		LayoutInflater layoutInflater = (LayoutInflater)LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View gridViewItem = layoutInflater.inflate(R.layout.grid_item5, container, false);
		
		RelativeLayout relativeLayout = (RelativeLayout) gridViewItem.findViewById(R.id.mainRelativeLayout);
		
		RelativeLayout thumbnailRelativeLayout = (RelativeLayout)relativeLayout.findViewById(R.id.thumbnailRL);
		RelativeLayout labelRelativeLayout = (RelativeLayout)relativeLayout.findViewById(R.id.labelRL);
		
		/** Setting the title for the grid item */
		TextView gridViewItemLabelTextView = (TextView) gridViewItem.findViewById(R.id.labelTextView);
		TextView gridViewItemRunningTimeTextView = (TextView) gridViewItem.findViewById(R.id.labelRunningTime);
		
		gridViewItemLabelTextView.setText(tabItems.get(tabNumber).getItemNameOrTitle());
		gridViewItemLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.labelFontSize);
		gridViewItemLabelTextView.setTextColor(Color.WHITE);
		gridViewItemLabelTextView.setTypeface(LVATabUtilities.getCustomFont1());
		
		// Right padding grows by the round button's width so the title does not run under the
		// button at the right edge.
		gridViewItemLabelTextView.setPadding(gridViewItemLabelTextView.getPaddingLeft(), gridViewItemLabelTextView.getPaddingTop(), gridViewItemLabelTextView.getPaddingRight() + this.roundButtonWidth, gridViewItemLabelTextView.getPaddingBottom());
		
		GradientDrawable highlightGradientDrawable = new GradientDrawable();
		highlightGradientDrawable.setColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
		highlightGradientDrawable.setCornerRadius((int)(2*LVATabUtilities.getScreenDensity()));
		
		labelRelativeLayout.setBackgroundColor(Color.parseColor("#55000000"));
		
		gridViewItemRunningTimeTextView.setTextColor(Color.WHITE);
		// (int)(18 * 0.5) gives 9 sp.
		gridViewItemRunningTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(labelFontSize*0.50));
		gridViewItemRunningTimeTextView.setTypeface(LVATabUtilities.getCustomFont2());
		
		gridViewItemRunningTimeTextView.setText(tabItems.get(tabNumber).getRunningTimeOrNumberOfItemsInSubTabs());
		
		/** Setting the image view in the grid view item */
		String thumbnailSource = tabItems.get(tabNumber).getThumbnailSource();
		
		ImageView imageView = (ImageView) gridViewItem.findViewById(R.id.thumbnailImage);
        ImageView playSymbolImageView = (ImageView) gridViewItem.findViewById(R.id.playSymbolImage);
        final ProgressBar loadingIcon = (ProgressBar) gridViewItem.findViewById(R.id.loadingIcon);
        TextView runningTimeTextView = (TextView) gridViewItem.findViewById(R.id.runningTime);
        
		// For sources other than VHX and Pivotshare, the thumbnail value is joined to a fixed
		// image path under the tab's app id. For those two sources it is used as given.
		if (!this.tab.dataSource.equals("VHX") && !this.tab.dataSource.equals("Pivotshare")) {
			thumbnailSource = "http://cdn.example/" + this.tab.getAppId() + "/images/" + thumbnailSource;
		}
		
		RequestBuilder requestBuilder = Glide.with(LVATabUtilities.context).load(thumbnailSource).fitCenter();
		// Returning false from both callbacks lets Glide place the image or handle the failure
		// itself. The spinner is hidden only on success, so it keeps spinning after a failed load.
		requestBuilder.listener(new RequestListener() {
			@Override
		    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
		        return false;
		    }
		    @Override
		    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
		    	loadingIcon.setVisibility(View.GONE);

	            return false;
		    }
		});
		requestBuilder.into(imageView);
		
		// An unpurchased video opens details if it has chapters and otherwise gets a purchase
		// button. A purchased video opens details for chapters, else plays its preview, else plays
		// itself.
		if (tabItems.get(tabNumber).getType().equals("video")) {
			if (!Utilities.isIAPPurchased(tabItems.get(tabNumber).getProductId())) {
				// Video requires purchase to watch
				// Check if Video has chapters
				
				if (tabItems.get(tabNumber).getVideo().getChapters().size() > 0) {
					addShowDetailButton(relativeLayout, labelRelativeLayout, tabItems.get(tabNumber).getVideo());
				} else {
					addPurchaseButton(relativeLayout, labelRelativeLayout, tabItems.get(tabNumber).getVideo());
				}
			} else {
				// Watch video
				// Check if Video has chapters
				if (tabItems.get(tabNumber).getVideo().getChapters().size() > 0) {
					addShowDetailButton(relativeLayout, labelRelativeLayout, tabItems.get(tabNumber).getVideo());
				} else if (!tabItems.get(tabNumber).getVideo().getPreviewVideoId().equals("0")) {
					addPlayVideoButton(relativeLayout, labelRelativeLayout, tabNumber, tabItems.get(tabNumber).getVideo().getPreviewVideo());
				} else {
					addPlayVideoButton(relativeLayout, labelRelativeLayout, tabNumber, tabItems.get(tabNumber).getVideo());
				}
			}
		}
		
		// Tabs and collections open a sub-tab instead. Items of other types get no button and no
		// card click.
		if (tabItems.get(tabNumber).getType().equals("tab") || tabItems.get(tabNumber).getType().equals("collection")) {
			addGoToAnotherViewButton(relativeLayout, labelRelativeLayout, tabItems.get(tabNumber).getChildId());
		}
        
        return gridViewItem;
	}
	
	/**
	 * Builds the same card as getLargeGridViewItem but from grid_item_basic with a transparent
	 * label background. Purchase and preview state come from the Video itself through isPurchased
	 * and hasPreviewVideo, instead of product and preview id checks.
	 */
	private View getBasicGridViewItem(int tabNumber, ViewGroup container) {
		LayoutInflater layoutInflater = (LayoutInflater)LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View gridViewItem = layoutInflater.inflate(R.layout.grid_item_basic, container, false);
		
		RelativeLayout relativeLayout = (RelativeLayout) gridViewItem.findViewById(R.id.mainRelativeLayout);
		
		RelativeLayout thumbnailRelativeLayout = (RelativeLayout)relativeLayout.findViewById(R.id.thumbnailRL);
		RelativeLayout labelRelativeLayout = (RelativeLayout)relativeLayout.findViewById(R.id.labelRL);
		
		/** Setting the title for the grid item */
		TextView gridViewItemLabelTextView = (TextView) gridViewItem.findViewById(R.id.labelTextView);
		TextView gridViewItemRunningTimeTextView = (TextView) gridViewItem.findViewById(R.id.labelRunningTime);
		
		gridViewItemLabelTextView.setText(tabItems.get(tabNumber).getItemNameOrTitle());
		gridViewItemLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.labelFontSize);
		gridViewItemLabelTextView.setTextColor(Color.WHITE);
		gridViewItemLabelTextView.setTypeface(LVATabUtilities.getCustomFont1());
		
		gridViewItemLabelTextView.setPadding(gridViewItemLabelTextView.getPaddingLeft(), gridViewItemLabelTextView.getPaddingTop(), gridViewItemLabelTextView.getPaddingRight() + this.roundButtonWidth, gridViewItemLabelTextView.getPaddingBottom());
		
		GradientDrawable highlightGradientDrawable = new GradientDrawable();
		highlightGradientDrawable.setColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
		highlightGradientDrawable.setCornerRadius((int)(2*LVATabUtilities.getScreenDensity()));
		
		labelRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
		
		gridViewItemRunningTimeTextView.setTextColor(Color.WHITE);
		gridViewItemRunningTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(labelFontSize*0.50));
		gridViewItemRunningTimeTextView.setTypeface(LVATabUtilities.getCustomFont2());
		
		gridViewItemRunningTimeTextView.setText(tabItems.get(tabNumber).getRunningTimeOrNumberOfItemsInSubTabs());
		
		/** Setting the image view in the grid view item */
		String thumbnailSource = tabItems.get(tabNumber).getThumbnailSource();
		
		ImageView imageView = (ImageView) gridViewItem.findViewById(R.id.thumbnailImage);
        ImageView playSymbolImageView = (ImageView) gridViewItem.findViewById(R.id.playSymbolImage);
        final ProgressBar loadingIcon = (ProgressBar) gridViewItem.findViewById(R.id.loadingIcon);
        TextView runningTimeTextView = (TextView) gridViewItem.findViewById(R.id.runningTime);
        
		if (!this.tab.dataSource.equals("VHX") && !this.tab.dataSource.equals("Pivotshare")) {
			thumbnailSource = "http://cdn.example/" + this.tab.getAppId() + "/images/" + thumbnailSource;
		}
		
		RequestBuilder requestBuilder = Glide.with(LVATabUtilities.context).load(thumbnailSource).fitCenter();
		requestBuilder.listener(new RequestListener() {
			@Override
		    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
		        return false;
		    }
		    @Override
		    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
		    	loadingIcon.setVisibility(View.GONE);

	            return false;
		    }
		});
		requestBuilder.into(imageView);
		
		if (this.tabItems.get(tabNumber).getType().equals("video")) {
			// Read once and reused for every check below.
			Video itemVideo = this.tabItems.get(tabNumber).getVideo();
			
			if (itemVideo.isPurchased() == false) {
				// Video requires purchase to watch
				// Check if Video has chapters
				
				if (itemVideo.getChapters().size() > 0) {
					addShowDetailButton(relativeLayout, labelRelativeLayout, this.tabItems.get(tabNumber).getVideo());
				} else {
					addPurchaseButton(relativeLayout, labelRelativeLayout, itemVideo);
				}
			} else {
				// Watch video
				// Check if Video has chapters
				if (itemVideo.getChapters().size() > 0) {
					addShowDetailButton(relativeLayout, labelRelativeLayout, itemVideo);
				} else if (itemVideo.hasPreviewVideo()) {
					addPlayVideoButton(relativeLayout, labelRelativeLayout, tabNumber, itemVideo.getPreviewVideo());
				} else {
					addPlayVideoButton(relativeLayout, labelRelativeLayout, tabNumber, itemVideo);
				}
			}
		}
		
		if (tabItems.get(tabNumber).getType().equals("tab") || tabItems.get(tabNumber).getType().equals("collection")) {
			addGoToAnotherViewButton(relativeLayout, labelRelativeLayout, tabItems.get(tabNumber).getChildId());
		}
        
        return gridViewItem;
	}

	/**
	 * Builds a 200 dp wide strip card for tabs[tabNumber], showing the child tab's name and
	 * thumbnail. It sets no button, click handler or tag, so getGridViewItemFromTableLayout cannot
	 * find it.
	 */
	private View getHorizontalScrollViewItem(int tabNumber, Tab[] tabs, ViewGroup container) {
		LayoutInflater layoutInflater = (LayoutInflater)LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View horizontalScrollViewItem = layoutInflater.inflate(R.layout.horizontal_item, container, false);
		
		RelativeLayout relativeLayout = (RelativeLayout) horizontalScrollViewItem.findViewById(R.id.mainRelativeLayout);
		
		RelativeLayout thumbnailRelativeLayout = (RelativeLayout)relativeLayout.findViewById(R.id.thumbnailRL);

		TextView horizontalScrollViewItemLabelTextView = (TextView) horizontalScrollViewItem.findViewById(R.id.labelTextView);
		TextView horizontalScrollViewItemRunningTimeTextView = (TextView) horizontalScrollViewItem.findViewById(R.id.labelRunningTime);
		
		// 200 dp is 600 px at density 3. It is set on the inflated params before the view is
		// measured.
		relativeLayout.getLayoutParams().width = (int)(200*LVATabUtilities.getScreenDensity());
		
		horizontalScrollViewItemLabelTextView.setText(tabs[tabNumber].getName());
		horizontalScrollViewItemLabelTextView.setTextColor(Color.WHITE);
		horizontalScrollViewItemLabelTextView.setTypeface(LVATabUtilities.getCustomFont1());
		
		/** Setting the image view in the grid view item */
		String thumbnailSource = "";
		
		ImageView imageView = (ImageView) horizontalScrollViewItem.findViewById(R.id.thumbnailImage);
		ImageView lockSymbolImageView = (ImageView) horizontalScrollViewItem.findViewById(R.id.lockSymbolImage);
		
		final ProgressBar loadingIcon = (ProgressBar) horizontalScrollViewItem.findViewById(R.id.loadingIcon);
		
		// This tab's DataSource property, not the child tab's, decides thumbnail handling for
		// every card in the strip.
		String dataSource = (String)this.tab.getProperties().get("DataSource");
        
		// YouTube and Pivotshare strips hide the lock symbol and use the child thumbnail as given.
		// Other strips keep the lock and prefix the fixed image path.
		if (dataSource.equals("YouTube") || this.tab.getDataSource().equals("Pivotshare")) {
			lockSymbolImageView.setVisibility(View.GONE);
			
			thumbnailSource = tabs[tabNumber].getThumbnailSource();
			
		} else {
			thumbnailSource = "http://cdn.example/" + this.tab.getAppId() + "/images/" + tabs[tabNumber].getThumbnailSource();
		}

		Log.e("BRIDENO", "Image URI - " + thumbnailSource);
		
		RequestBuilder requestBuilder = Glide.with(LVATabUtilities.context).load(thumbnailSource).fitCenter();
		requestBuilder.listener(new RequestListener() {
			@Override
		    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
		        return false;
		    }
		    @Override
		    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
		    	loadingIcon.setVisibility(View.GONE);

	            return false;
		    }
		});
		requestBuilder.into(imageView);
		
		return horizontalScrollViewItem;
	}
	
	/**
	 * Placeholder shown while videos load: the grid layout with a centred indeterminate spinner.
	 * Bottom padding equal to the tab bar height lifts the spinner above the bar.
	 */
	private View returnEmptyFrameWithLoadingIcon(LayoutInflater inflater, ViewGroup container) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_grid_view, container, false);
		
		view.setBackgroundColor(Color.parseColor("#F2F2F2"));
		
		ProgressBar progressBar = new ProgressBar(LVATabUtilities.context);
		RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	progressBar.setLayoutParams(params);
    	progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
    	progressBar.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());

		
		RelativeLayout fullScreenRelativeLayout = (RelativeLayout)view.findViewById(R.id.fullScreenRL);
		fullScreenRelativeLayout.addView(progressBar);
		
        return view;
	}
	
	/**
	 * Adds a row holding one centred 16 sp label. It is added with TableRow params of weight 1 so
	 * the label fills the row.
	 */
	private void addSectionHeaderToTableLayout(String sectionHeader) {
		TextView sectionHeaderLabel = new TextView(LVATabUtilities.context);
    	sectionHeaderLabel.setText(sectionHeader);
    	LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	sectionHeaderLabel.setLayoutParams(labelParams);
    	((LinearLayout.LayoutParams)sectionHeaderLabel.getLayoutParams()).setMargins(25, 5, 25, 10);
    	sectionHeaderLabel.setPadding(10, 10, 10, 10);
    	sectionHeaderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    	sectionHeaderLabel.setGravity(Gravity.CENTER);
    	
    	TableRow.LayoutParams backgroundLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
		backgroundLayoutParams.setMargins(1,1,1,1);
		
        TableRow tableRow = new TableRow(LVATabUtilities.context);
    	tableRow.addView(sectionHeaderLabel, backgroundLayoutParams);

        tableLayout.addView(tableRow);
	}
	
    /**
     * Counts how many columns fit at a minimum of 300 dp each: portrait divides the shorter screen
     * side and landscape the longer one. Example: 1080 x 1920 px at density 3 gives 900 px
     * columns, so 1 in portrait and 2 in landscape. Screens narrower than 300 dp give 0.
     */
    private int calculateNumberOfColumns() {
    	int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int width = screenSize[0];
        int height = screenSize[1];

        int minimumColumnWidth = (int)(300*LVATabUtilities.getScreenDensity());

        // 1 is Configuration.ORIENTATION_PORTRAIT. Any other value, including undefined, takes the
        // landscape branch.
        if (getResources().getConfiguration().orientation == 1) { // portrait
            int x = Math.min(width, height);
            int y = x/minimumColumnWidth;

            return y;
        } else { // landscape
            int x = Math.max(width, height);
            int y = x/minimumColumnWidth;

            return y;
        }
    }
    
    /**
     * Both the round button and the whole card open the details screen for the video within this
     * tab.
     */
    private void addShowDetailButton(RelativeLayout mainRelativeLayout, RelativeLayout labelRelativeLayout, final Video video) {
		ImageButton roundButton = addRoundButton(labelRelativeLayout, "goToAnotherView", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);
		roundButton.setOnClickListener(new OnClickListener()
		 {
		     public void onClick(View v)
		     {
		    	 Log.d("BRIDENO", "Open Thumbnail Tab!");
		         
		    	 Utilities.showDetailsScreen(video, tab);
		     }
		 });
		
		mainRelativeLayout.setOnClickListener(new OnClickListener()
		 {
		     public void onClick(View v)
		     {
		    	 Log.d("BRIDENO", "Open Thumbnail Tab!");
		    	 
		    	 Utilities.showDetailsScreen(video, tab);
		     }
		 });
	}
    
    /**
     * Chooses the card's behaviour from the download state. A downloaded video plays on card tap
     * and offers delete with a confirmation. A downloading video offers only cancel and gives the
     * card itself no click handler. Otherwise the card plays the video and the button starts a
     * download.
     */
    private void addPlayVideoButton(RelativeLayout mainRelativeLayout, RelativeLayout labelRelativeLayout, final int tabNumber, final Video video) {
		if (video.isDownloaded(LVATabUtilities.context) == LVAConstants.VIDEO_DOWNLOADED) {
			ImageButton roundButton = addRoundButton(labelRelativeLayout, "delete", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);
			
			mainRelativeLayout.setOnClickListener(new OnClickListener()
			 {
			     public void onClick(View v)
			     {
			    	 Utilities.playVideo(video, "0");
			     }
			 });
			
			roundButton.setOnClickListener(new OnClickListener()
			 {
			     public void onClick(View v)
			     {
			    	 /**
						 * Prepare an AlertDialog, and then display it. Handle both the
						 * positive and negative button clicks.
						 */
					    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.are_you_sure_delete_video)))
					    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.yes)), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
					        	// After deleting, the fragment is rebuilt so the card comes back
					        	// in its not-downloaded state with the download button.
					        	video.deleteVideo(LVATabUtilities.context);

					        	Utilities.detachAndAttachCurrentFragment();
					        }
					     })
					     .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cancel)), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						        }
						     }).show();
			     }
			 });
		} else if (video.isDownloaded(LVATabUtilities.context) == LVAConstants.VIDEO_DOWNLOADING) {
			ImageButton roundButton = addRoundButton(labelRelativeLayout, "delete", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);
			
			roundButton.setOnClickListener(new OnClickListener()
			 {
			     public void onClick(View v)
			     {
			    	 // Cancel matches tasks by video id, so it still works after the card has been
			    	 // rebuilt.
			    	 cancelVideoDownload(tabNumber);
			     }
			 });
		} else {
			ImageButton roundButton = addRoundButton(labelRelativeLayout, "download", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);
			
			mainRelativeLayout.setOnClickListener(new OnClickListener()
			 {
			     public void onClick(View v)
			     {
			    	 Utilities.playVideo(video, "0");
			     }
			 });
			
			roundButton.setOnClickListener(new OnClickListener()
			 {
			     public void onClick(View v)
			     {
			    	Log.d("BRIDENO", "Round button clicked!");
			    	 
			    	downloadVideo(tabNumber);
			     }
			 });
		}
	}
    
    /**
     * Opens the child tab as a new VideoTab pushed on the navigator. The new fragment keeps this
     * fragment's tabPosition, so a reload after its videos load rebuilds the same top-level slot.
     */
    private void addGoToAnotherViewButton(RelativeLayout mainRelativeLayout, RelativeLayout labelRelativeLayout, final String childId) {
		ImageButton roundButton = addRoundButton(labelRelativeLayout, "goToAnotherView", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);
		roundButton.setOnClickListener(new OnClickListener()
		 {
		     public void onClick(View v)
		     {
		    	 Log.d("BRIDENO", "Go to a subTab!");
		    	 
		    	 VideoTab newFragment = new VideoTab();
		    	 newFragment.setTabId(childId);
		    	 newFragment.setTabPosition(tabPosition);
		    	 TabLayoutNavigator.add(newFragment, "");
		     }
		 });
		
		mainRelativeLayout.setOnClickListener(new OnClickListener()
		 {
		     public void onClick(View v)
		     {
		    	 Log.d("BRIDENO", "Go to a subTab!");
		    	 
		    	 VideoTab newFragment = new VideoTab();
		    	 newFragment.setTabId(childId);
		    	 newFragment.setTabPosition(tabPosition);
		    	 TabLayoutNavigator.add(newFragment, "");
		     }
		 });
	}
    
    /**
     * If a purchase screen is already showing, a tap backs out of it instead of opening another.
     * Otherwise videos with chapters or a description open details, and the rest go straight to
     * purchase by video id.
     */
    private void addPurchaseButton(RelativeLayout mainRelativeLayout, RelativeLayout labelRelativeLayout, final Video video) {
		ImageButton roundButton = addRoundButton(labelRelativeLayout, "purchase", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);
		roundButton.setOnClickListener(new OnClickListener()
		 {
		     public void onClick(View v)
		     {
		    	 Log.d("BRIDENO", "Open purchase screen!");

		    	 
		         if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
			    	 // Pop purchase screen off of navigation stack
			    	 LVATabUtilities.mainActivity.onBackPressed();
		         } else {
		        	 if (video.getChapters().size() > 0 || video.hasDescription()) {
		        		 Utilities.showDetailsScreen(video, tab);
			    	 } else {
			    		 String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
			    		 
						 Utilities.purchaseVideo(new ItemToPurchase("video", video.getVideoId()));
		        	 }
		         }
		     }
		 });
		
		mainRelativeLayout.setOnClickListener(new OnClickListener()
		 {
		     public void onClick(View v)
		     {
		    	 Log.d("BRIDENO", "Open purchase screen!");
		    	 
		    	 if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
			    	 // Pop purchase screen off of navigation stack
			    	 LVATabUtilities.mainActivity.onBackPressed();
		         } else {
		        	 if (video.getChapters().size() > 0 || video.hasDescription()) {
		        		 Utilities.showDetailsScreen(video, tab);
		        	 } else {
		        		 String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");

		        		 Utilities.purchaseVideo(new ItemToPurchase("video", video.getVideoId()));
		        	 }
				 }
		     }
		 });
	}
    
    /**
     * Creates the round button, moves it to the right edge, centres it vertically with a 25 px
     * right margin, and tags it "RoundButton" so DownloadTask can find it with findViewWithTag.
     * The casts require createRoundButton to give RelativeLayout params.
     */
    private ImageButton addRoundButton(RelativeLayout labelRelativeLayout, String buttonTitle, int color, int symbolColor) {
		ImageButton roundButton = LVATabUtilities.createRoundButton(buttonTitle, this.roundButtonWidth, color, symbolColor);
		
		((RelativeLayout.LayoutParams)roundButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((RelativeLayout.LayoutParams)roundButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout.LayoutParams)roundButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		((RelativeLayout.LayoutParams)roundButton.getLayoutParams()).rightMargin = 25;
		
		labelRelativeLayout.addView(roundButton);
		
		roundButton.setTag("RoundButton");
		
		return roundButton;
	}
    
    /**
     * Cancels every task whose index equals this item's video id, calls deleteVideo whether or not
     * a task matched, and rebuilds the fragment. cancel(true) makes doInBackground stop at its
     * next isCancelled check and sends the task to onCancelled instead of onPostExecute.
     */
    private void cancelVideoDownload(int tabNumber) {
    	Log.d("BRIDENO", "CANCEL VIDEO DOWNLOADED");
    	
		for (int i=0; i<downloadTasks.size(); i++) {
			if (downloadTasks.get(i).index.equals(this.tabItems.get(tabNumber).getVideo().getVideoId())) {
				downloadTasks.get(i).cancel(true);
			}
		}

		this.tabItems.get(tabNumber).getVideo().deleteVideo(LVATabUtilities.context);
		

		Utilities.detachAndAttachCurrentFragment();
    }
    
    /**
     * Starts a download for the item at tabNumber when online. A running task only triggers an
     * informational dialog; a new task is still created and started. execute uses AsyncTask's
     * default serial executor, so the new task begins only after earlier ones finish.
     */
    private void downloadVideo(int tabNumber) {
    	if (LVATabUtilities.isConnected()) {
			Boolean downloadIsAlreadyInProgress = false;
			
			for (int i=0; i<downloadTasks.size(); i++) {
				if (downloadTasks.get(i).getStatus() == AsyncTask.Status.RUNNING) {
					downloadIsAlreadyInProgress = true;
				}
			}
			
			if (downloadIsAlreadyInProgress) {
				/**
				 * Prepare an AlertDialog, and then display it.
				 */
			    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.another_download_in_progress)))
			    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_will_start_when_other_download_complete)))
			    .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        }
			     }).show();
			}

	    	// Added to the shared list before it starts, so cancelVideoDownload can find it at
	    	// once.
	    	final DownloadTask downloadTask = new DownloadTask(LVATabUtilities.mainActivity, tabNumber);
	    	downloadTasks.add(downloadTask);

    		final String downloadPath;
    		// VHX downloads hand the task to LVATabUtilities.downloadVHXVideo and return without
    		// calling execute here.
    		if (this.tabItems.get(tabNumber).getVideo().getDataSource().equals("VHX")) {
    			LVATabUtilities.downloadVHXVideo(tabItems.get(tabNumber).getVideo().getVideoId(), downloadTask);
    			
    			return;
    		} else {
    			// Example: "u?x=1" becomes "u?x=1&download=1" before the scheme change below.
    			downloadPath = this.tabItems.get(tabNumber).getVideo().getDownloadFileUrl() + "&download=1";
    		}

    		// replace swaps every "http:" in the string, not only the scheme.
    		String formattedDownloadPath = downloadPath.replace("http:", "https:");

    		downloadTask.execute(formattedDownloadPath);
		} else {
			/**
			 * Prepare an AlertDialog, and then display it.
			 */
		    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
		    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.internet_connection_required_to_download_video)))
		    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        }
		     }).show();
		}
    }
    
    /**
     * Downloads one video file to app storage and shows its progress on the video's card. position
     * indexes tabItems and matches the card tag, index holds the video id used for cancel lookups,
     * and progress keeps the highest percent published.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Set once doInBackground starts on the first URL.
		 */
		public String urlBeingDownloaded;
    	private Context context;
		private int position;
	    private String index;
	    private int progress;

    	public DownloadTask(Context context, int position) {
    		this.context = context;
    		this.position = position;
    		// The video id is captured at construction, so cancel matching does not depend on the
    		// card or the current fragment.
    		this.index = tabItems.get(position).getVideo().getVideoId();
    		this.progress = 0;
    	}
    	
    	@Override
        protected String doInBackground(String... sUrl) {
            // take CPU lock to prevent CPU from going off if the user 
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running during the transfer. It is released in
            // finally, so every return path releases it.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wl.acquire();

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
            	Log.d("BRIDENO", "VideoTab doInBackground(" + sUrl[0] + ")");
            	
                URL url = new URL(sUrl[0]);
                urlBeingDownloaded = sUrl[0];
                
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report 
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 response returns a message instead of null, which onPostExecute
                    // treats as an error.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                
                
                // The content length, or -1 when unknown, is stored on the video and in shared
                // preferences under the video id plus "FileSize". The product's purchased flag
                // goes under the product id plus "Purchased". A failure there is printed and the
                // download continues.
                tabItems.get(this.position).getVideo().setFileSize(fileLength);
        		try {
        			PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putInt(tabItems.get(this.position).getVideo().getVideoId() + "FileSize", tabItems.get(this.position).getVideo().getFileSize()).apply();
        			PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putBoolean(tabItems.get(this.position).getVideo().getProductId() + "Purchased", tabItems.get(this.position).getVideo().getProduct().getPurchased()).apply();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
                
                // download the file
                input = connection.getInputStream();
                // Written to the app files directory under the video id. FileOutputStream replaces
                // any earlier file with that name.
                output = new FileOutputStream(context.getFilesDir() + "/" + tabItems.get(this.position).getVideo().getVideoId());

                byte data[] = new byte[4096];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    // Checked before each chunk of up to 4096 bytes is written. A cancel returns
                    // null and leaves the bytes already written in place.
                    if (isCancelled()) {
                        return null;
                    }

                    // Example: 1,048,576 of 4,194,304 bytes is published as 25. With an unknown
                    // length, no progress is published.
                    total += count;

                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) ((float) total / fileLength * 100.0f));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception becomes its toString text, which onPostExecute later checks for
                // "No space".
                return e.toString();
            } finally {
                // Close failures are ignored so that the connection still disconnects and the wake
                // lock is still released.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                
                wl.release();
            }
            
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Runs on the UI thread before the download. It gives the card its downloading look:
            // the progress bar is visible at 0, the labels are hidden, and the round button
            // becomes a delete icon that cancels the download.
            View item = getGridViewItemFromTableLayout(this.position);
            
            ProgressBar progressBar = (ProgressBar)item.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            
            progressBar.setProgress(0);
            
            TextView gridViewItemLabelTextView = (TextView)item.findViewById(R.id.labelTextView);
    		TextView gridViewItemRunningTimeTextView = (TextView)item.findViewById(R.id.labelRunningTime);
    		
    		gridViewItemLabelTextView.setTextColor(Color.TRANSPARENT);
    		gridViewItemRunningTimeTextView.setTextColor(Color.TRANSPARENT);
    		
    		ImageButton roundButton = (ImageButton)item.findViewWithTag("RoundButton");
    		
    		Glide.with(LVATabUtilities.context).load(R.drawable.delete_filled).into(roundButton);
            // Insets the icon by a third of the width, for example 36 px on a 108 px button.
            int padding = roundButton.getLayoutParams().width/3;
            roundButton.setPadding(padding, padding, padding, padding);
    		
    		roundButton.setOnClickListener(new OnClickListener()
			 {
			     public void onClick(View v)
			     {
			    	 cancelVideoDownload(position);
			     }
			 });
        }

        @Override
        protected void onProgressUpdate(Integer... progressUpdate) {
            super.onProgressUpdate(progressUpdate);
            
            // Keeps the highest value seen, while the bar below always shows the latest update.
            if (progressUpdate[0] > this.progress)
            	this.progress = progressUpdate[0];
            
            // The card is looked up again on each update because the fragment may have been
            // rebuilt. When the card is missing, the blank fallback View returns null from
            // findViewById, and the catch swallows the resulting failure.
            try {
            	if (!isCancelled()) {
            		View item = getGridViewItemFromTableLayout(this.position);
            		
            		ProgressBar progressBar = (ProgressBar)item.findViewById(R.id.progressBar);
            		progressBar.setVisibility(View.VISIBLE);
            		
            		progressBar.setProgress(progressUpdate[0]);
            		
            		TextView gridViewItemLabelTextView = (TextView)item.findViewById(R.id.labelTextView);
            		TextView gridViewItemRunningTimeTextView = (TextView)item.findViewById(R.id.labelRunningTime);
            		
            		gridViewItemLabelTextView.setTextColor(Color.TRANSPARENT);
            		gridViewItemRunningTimeTextView.setTextColor(Color.TRANSPARENT);
            		
            		ImageButton roundButton = (ImageButton)item.findViewWithTag("RoundButton");
            		
            		Glide.with(LVATabUtilities.context).load(R.drawable.delete_filled).into(roundButton);
            		int padding = roundButton.getLayoutParams().width/3;
            		roundButton.setPadding(padding, padding, padding, padding);
            		
            		roundButton.setOnClickListener(new OnClickListener()
        			 {
        			     public void onClick(View v)
        			     {
        			    	 cancelVideoDownload(position);
        			     }
        			 });
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        /**
         * Runs instead of onPostExecute after a cancel and drops the task from the shared list.
         */
        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            downloadTasks.remove(this);
        }

        @Override
        protected void onPostExecute(String result) {
            // The task is removed before the rebuild below, so a rebuilt card does not find it in
            // the shared list.
            downloadTasks.remove(this);
            try {
            	// A null result means success; any text is an error. Only an error containing "No
            	// space" shows a dialog, and that dialog is skipped while the activity is
            	// finishing.
            	if (result != null) {
		    		Log.d("BRIDENO", "VideoTab Download error: " + result);
		    		
		        	if (result.contains("No space") && !LVATabUtilities.mainActivity.isFinishing()) {
		        		new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		    		    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_error)))
					    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_space_left_on_device)))
					    .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        }
					     }).show();
		        	}
                } else {
                	Toast.makeText(context, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_complete)), Toast.LENGTH_LONG).show();
                }
		    	
                // Rebuilds the fragment after success or error so the card reflects the new
                // download state.
                Utilities.detachAndAttachCurrentFragment();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * Checks every child of each table row for an Integer tag equal to the index. Children that
     * are not TableRows, such as horizontal strips, are skipped. Header and filler cells have no
     * tag, and that exception is swallowed. When nothing matches, a detached blank View is
     * returned.
     */
    private View getGridViewItemFromTableLayout(int tag) {
    	for (int i=0; i<this.tableLayout.getChildCount(); i++) {
    		if (!(this.tableLayout.getChildAt(i) instanceof TableRow)) continue;
    		TableRow row = (TableRow)this.tableLayout.getChildAt(i);
    		
    		for (int j=0; j<row.getChildCount(); j++) {
    			View cell = row.getChildAt(j);
    			
    			try {
    				// The tags are the Integers set in setUpTableLayout, so equals with the boxed
    				// int index matches them.
    				if (cell.getTag().equals(tag)) {
        				return cell;
        			}
    			} catch (Exception e) {
    				
    			}
    		}
    	}
    	
    	return new View(LVATabUtilities.context);
    }

	@Override
	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}
	
	public String getTemplateId() {
    		return this.templateId;
    }

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
    }
	
	public int getTabPosition() {
		return this.tabPosition;
	}
	
	/**
	 * Overrides the -1 default, so onCreateView keeps this value instead of deriving one from the
	 * tab.
	 */
	public void setTabPosition(int position) {
		this.tabPosition = position;
	}
}
