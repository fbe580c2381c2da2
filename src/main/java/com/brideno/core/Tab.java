/*
 * Models one tab or collection in the app's content tree and builds the ordered list of its child
 * entries. Children live in the tabItems map, keyed by id or by a fixed key. Each entry's childId
 * points into the shared static maps LVATabUtilities.vidAppTabs and vidAppVideos, which the
 * loading checks and the recursive lookups consult. getItemList may add synthetic entries to
 * tabItems for some data sources (playlist ids, the home feed, author and category lists, search
 * results, downloads), then sorts by numeric position into itemList. Most string fields start as
 * "", and several getters map null to "" so callers can use equals safely.
 */
package com.brideno.core;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tab {
	String tabId = "";
	String appId = "";
	String name = "";
	String templateId = "";
	String icon = "";
	/**
	 * Compared against "1" to pick main tabs in the downloads branch of getItemList.
	 */
	String isMainTab = "";
	/**
	 * Read through getPosition, which reports an empty value as "0".
	 */
	String position = "";
	String thumbnailSource = "";
	String subtitle = "";
	String description = "";
	/**
	 * hasPreviewVideo treats "0", "" and "-1" as no preview.
	 */
	String previewVideoId ="";
	
	String type = "";
	String templateName = "";
	String hasSmall = "";
	String hasMedium = "";
	String hasLarge = "";
	
	/**
	 * Compared with the literals "VHX", "Pivotshare" and "VidApp" to choose how getItemList and
	 * the loading checks behave.
	 */
	public String dataSource = "";
	String sourceType = "";
	String sourceId = "";
	
	/**
	 * Copied into the synthetic collection entries that getItemList builds from other tabs.
	 */
	int mediaCount = 0;


	boolean isItems = false;
	boolean isContainVideo = false;
	boolean accessibleInApp = false;

	/**
	 * Unlike the fields above, these three start as null; getPivotshareType and getDripDays turn
	 * null into "" and 0.
	 */
	String pivotShareType;
	String tabItemPosition;
	String dripDays;

	/**
	 * Keys read in this class include "PlaylistIds", "OnlyDisplayPurchasedContent", "VHXTabType",
	 * the "VHXShow..." flags and "Website".
	 */
	Map<String, String> properties = new HashMap<String, String>();
	/**
	 * Children keyed by id or by fixed keys such as "FeatureMedia". getItemList adds to this map
	 * and does not always clear it, so entries can build up across calls.
	 */
	Map<String, TabItem> tabItems = new HashMap<String, TabItem>();
	Map<String, String> thumbnails = new HashMap<String, String>();


    /**
     * Reused output of getItemList: cleared and refilled on most calls, and the same instance is
     * returned to callers.
     */
    private List<TabItem> itemList = new ArrayList<TabItem>();
	/**
	 * Only ever set to true, when the home feed adds the carousel or the featured-collections row.
	 */
	private boolean isPivotshareCarousel = false;
	private boolean isPivotshareFeatureCollection = false;

	/**
	 * Parses dripDays as an integer. Null, empty or non-numeric text gives 0: "7" yields 7, while
	 * "7d" prints the exception and yields 0.
	 */
	public int getDripDays() {
		if (!TextUtils.isEmpty(dripDays)) {
			try {
				return Integer.valueOf(dripDays);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public void setDripDays(String dripDays) {
		this.dripDays = dripDays;
	}

	public boolean isPivotshareCarouselEnable() {
		return isPivotshareCarousel;
	}

	public boolean isPivotshareFeatureCollectionEnable() {
		return isPivotshareFeatureCollection;
	}

	//loading local data
	public Boolean allVideosAreLoaded(){
		// Returns false at the first video child missing from vidAppVideos, or the first tab or
		// collection child missing from vidAppTabs, and logs the missing id. Only when every child
		// resolves does the empty-source check below decide.
		for( Map.Entry<String, TabItem> item : this.tabItems.entrySet() )
		{
			if( item.getValue().getType().equals( "video" ) && LVATabUtilities.vidAppVideos.get(item.getValue().getChildId()) == null ){
				Log.e("BRIDENO", "Checking video - TabId - "+item.getValue().getTabId());
				Log.e("BRIDENO", "Checking video - ChildId - "+item.getValue().getChildId());
				Log.e("BRIDENO", "Checking video - Video Result - "+LVATabUtilities.vidAppVideos.get(item.getValue().getChildId()));
				return false;
			}

			if( item.getValue().getType().equals( "collection" ) || item.getValue().getType().equals( "tab" )){
				if(LVATabUtilities.vidAppTabs.get(item.getValue().getChildId()) == null ){
					Log.e("BRIDENO", "Checking collection - ChildId - "+item.getValue().getChildId());
					Log.e("BRIDENO", "Checking collection - Tab Result - "+LVATabUtilities.vidAppTabs.get(item.getValue().getChildId()));
					return false;
				}
			}
		}

		// A child-complete tab can still be pending if its data source reports it empty.
		if(isPivotshareTabWithVideosStillToBeLoaded()){
			return false;
		}
		return true;
	}
	/**
	 * Looks at no children: it only requires the global video map to be non-empty and the
	 * empty-source check to pass.
	 */
	public boolean isAllVideosAreLoaded(){
		if(LVATabUtilities.vidAppVideos.size()== 0)
			return false;
		if(isPivotshareTabWithVideosStillToBeLoaded()){
			return false;
		}
		return true;
	}
	
	/**
	 * True for a "VHX" tab with no items yet. For template "3", while the app-wide source is
	 * "VHX", it is also true when some child reports a nonzero, non-empty item count but that
	 * child's tab exists in vidAppTabs with no items. A child absent from vidAppTabs does not
	 * count as pending.
	 */
	public Boolean isVHXTabWithVideosStillToBeLoaded(){
		if(dataSource.equals("VHX") && tabItems.isEmpty() )
			return true;
		if( templateId.equals("3") && LVATabUtilities.getDataSource().equals("VHX")){
			for( Map.Entry<String, TabItem> item : this.tabItems.entrySet() )
			{
				if(!item.getValue().getVhxItemsCount().equals("0") && !item.getValue().getVhxItemsCount().equals("") && LVATabUtilities.vidAppTabs.get(item.getValue().getChildId()) != null && LVATabUtilities.vidAppTabs.get(item.getValue().getChildId()).getTabItems().size() == 0){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * The "SearchScreen" tab is excluded because getItemList fills it from search results. Any
	 * other "Pivotshare" tab counts as pending while empty, except one using the horizontal-scroll
	 * videos template.
	 */
	public Boolean isPivotshareTabWithVideosStillToBeLoaded(){
		if(dataSource.equals("Pivotshare") && tabId.equals("SearchScreen"))
			return false;
		if(dataSource.equals("Pivotshare") && (!templateName.equals("Videos (Horizontal Scroll)")) && tabItems.isEmpty() )
			return true;

		return false;
	}
	
	/**
	 * Applies only to template "3" under the "DAP" or "VidApp" sources; every other case returns
	 * true. It samples just the first entry that HashMap iteration yields, which is not
	 * necessarily the lowest position. That entry's tab must be loaded, and if the tab has items,
	 * the video of its first item must be loaded too. Empty tabItems counts as loaded.
	 */
	public Boolean allYouTubeInformationIsLoaded(){
		if( templateId.equals("3") && (LVATabUtilities.getDataSource().equals("DAP") || LVATabUtilities.getDataSource().equals("VidApp"))){
			if(tabItems.isEmpty())
				return true;
			Map.Entry<String, TabItem> item = tabItems.entrySet().iterator().next();
			Tab tmpTab = LVATabUtilities.vidAppTabs.get(item.getValue().getChildId());
			if(tmpTab == null)
				return false;
			
			if(!tmpTab.getTabItems().isEmpty() && LVATabUtilities.vidAppVideos.get(tmpTab.getTabItems().entrySet().iterator().next().getValue().getChildId()) == null )
				return false;
		}
		return true;
	}
	
	//sorting tab items
	private void loadItemsIntoList(){

		// Appends every child to itemList without clearing it, so callers clear first or entries
		// repeat. The comparator puts non-numeric positions after numeric ones: positions "2",
		// "x", "1" sort as 1, 2, x. A sort exception is printed and the list is kept as it stands.
		if( tabItems.size() > 0 ){
            itemList.addAll(tabItems.values());
            try {
                Collections.sort(itemList, new Comparator<TabItem>() {
                    public int compare(TabItem t1, TabItem t2) {
                        int pos1;
                        int pos2;
                        try{
                            pos1 = Integer.parseInt(t1.getPosition());
                        } catch( NumberFormatException e){ return 1; }
                        try{
                            pos2 = Integer.parseInt(t2.getPosition());
                        } catch( NumberFormatException e ){ return -1; }
                        return pos1 - pos2;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Recursive ordering by exact position match. For position p, while p is at most
	 * tabItems.size(), it appends the first entry whose position string equals p, then recurses
	 * with p+1 as long as itemList is shorter than tabItems. Starting at 1 with positions "1",
	 * "2", "3" appends them in that order; a gap in the positions is skipped.
	 */
	private void loadItemsIntoList(int position){    
		
		int position1 = position;
		if ( position1 <= tabItems.size()) {
			//search for item with position = position
			for( Map.Entry<String, TabItem> item : this.tabItems.entrySet() )
			{
				if(item.getValue().getPosition().equals(String.valueOf(position1))){
					if( (itemList.size()) < tabItems.size()){
						itemList.add( item.getValue() );
					}
					break;
				}
			}
			position1++;
			if( (itemList.size()) < tabItems.size()){
				loadItemsIntoList( position1 );
			}
		}		
	}
		
	//Returns items sorted by position in the tab
	public ArrayList<TabItem> getItemList() {
		// With purchased-only filtering on, builds a fresh unsorted list in HashMap order of
		// purchased videos and purchased child tabs. Children whose video or tab cannot be
		// resolved are dropped, and neither itemList nor tabItems is touched.
		if (isOnlyDisplayPurchasedContent()) {
			ArrayList<TabItem> newItemList = new ArrayList<>();
			for (TabItem item : this.tabItems.values()) {
				if (item.isVideo()) {
					Video video = item.getVideo();
					if (video != null) {
						if (video.isPurchased()) {
							newItemList.add(item);
						}
					}
				} else {
					Tab tab = item.getTab();
					if (tab != null) {
						if (tab.isPurchased()) {
							newItemList.add(item);
						}
					}
				}
			}
			return newItemList;
		}

		// Otherwise the shared itemList is cleared here and then refilled by whichever branch
		// below applies.
		if( itemList != null && itemList.size() > 0  )
			itemList.clear();
		
		// Each comma-separated id in PlaylistIds becomes a collection entry keyed by its
		// zero-based index, with a one-based position. For "a,b", key "0" maps to a at position 1
		// and key "1" to b at position 2. Repeated calls overwrite the same keys.
		if( this.templateId.equals("3") && this.dataSource.equals("VidApp")){

			int position = 0;
			int arrPosition = 1;
			if(properties.get("PlaylistIds") != null){
				String[] playlistIds = properties.get("PlaylistIds").split(",");
				while (position < playlistIds.length) {
					TabItem tbItem = new TabItem();
					tbItem.setChildId(playlistIds[position]);
					tbItem.setType("collection");
					tbItem.setPosition(String.valueOf(arrPosition));
					tabItems.put( String.valueOf(position), tbItem);
					position++;
					arrPosition++;
				}
			}
			loadItemsIntoList();
			return (ArrayList<TabItem>) itemList;
		}
		
		// Home feed: adds a carousel entry at position -2, possibly a featured-collections row at
		// -1, and the latest videos. Only those keys go into itemList, which is then sorted.
		if( this.dataSource.equals("Pivotshare") && this.sourceId.equals("home")) {

			if (IntegrationPivotshare.featureMedia.size() > 0) {
				TabItem tbItem = new TabItem();
				tbItem.setDataSource("Pivotshare");
				tbItem.setType("feature");
				tbItem.setTabId(this.tabId);
				tbItem.setPosition(String.valueOf(-2));
				tbItem.setChildId("featuredMediaTab");
				isPivotshareCarousel = true;
				tabItems.put("FeatureMedia", tbItem);
			}

			// if user don't want to show featured collection and appproperties are not available then don't show featured collections
			if(!TextUtils.isEmpty(LVATabUtilities.appProperties.get("show_index_collections")) &&
					!TextUtils.isEmpty(LVATabUtilities.appProperties.get("show_index_top_collections")) &&
					!(LVATabUtilities.appProperties.get("show_index_top_collections").equals("false") &&
							LVATabUtilities.appProperties.get("show_index_collections").equals("false"))){
				// Built only when both show properties are present and not both "false". Each tab
				// of collection type whose thumbnail source is not the literal text "null" becomes
				// a horizontal entry carrying its position and media count.
				Map<String,TabItem> featuredTabs = new HashMap<String, TabItem>();
				// Create Tab for Featured collections and add all the collections to this tab
				for( Map.Entry<String, Tab> collection : LVATabUtilities.vidAppTabs.entrySet() ) {
					if (collection.getValue().getPivotshareType().equals("collection")) {
						TabItem tbItem = new TabItem();
						tbItem.setDataSource("Pivotshare");
						tbItem.setType("collection");
						tbItem.setChildId(collection.getValue().getTabId());
						tbItem.setPosition(collection.getValue().getTabItemPosition());
						tbItem.setTemplate("horizontal");
						tbItem.setSectionHeader("Featured Collections");
						tbItem.mediaCount = collection.getValue().mediaCount;
						if (!"null".equals(LVATabUtilities.vidAppTabs.get(collection.getValue().getTabId()).getThumbnailSource())) {
							featuredTabs.put(collection.getKey(), tbItem);
						}
					}
				}

				// The synthetic tab is registered in vidAppTabs under "featuredCollectionsTab", so
				// the row's childId resolves like any other collection. It is registered even when
				// featuredTabs is empty.
				Tab newTab = new Tab();
				newTab.setDataSource("Pivotshare");
				newTab.setType("collection");
				newTab.setTabId("featuredCollectionsTab");
				newTab.setTabItems(featuredTabs);
				LVATabUtilities.vidAppTabs.put(newTab.getTabId(),newTab);

				TabItem tbItem = new TabItem();
				tbItem.setDataSource("Pivotshare");
				tbItem.setType("collection");
				// Position -1 puts the featured-collections row after the featured-media carousel
				// and ahead of the latest videos.
				tbItem.setPosition(String.valueOf(-1));
				tbItem.setChildId("featuredCollectionsTab");

				// Add featured Collections to Tab Items, if we have ethier top or featured collections
				isPivotshareFeatureCollection = true;
				if (!featuredTabs.isEmpty()) {
					tabItems.put("FeaturedCollections", tbItem);
				}
			}

			// Latest videos are keyed by video id. Their position is the video's own position with
			// "0" in front, so "5" becomes "05", which parses back to 5 and sorts after the
			// negative synthetic rows.
			for( Map.Entry<String, Video> latestMedia : IntegrationPivotshare.latestMedia.entrySet() )
			{
				TabItem tbItem = new TabItem();
				tbItem.setDataSource("Pivotshare");
				tbItem.setType("video");
				tbItem.setTabId(this.tabId);
				tbItem.setChildId(latestMedia.getValue().getVideoId());
				tbItem.setPosition( "0"+latestMedia.getValue().getTabItemPosition() );
				tbItem.setTemplate("vertical");
				tbItem.setSectionHeader("Latest Videos");
				tabItems.put(latestMedia.getValue().getVideoId(),tbItem);
			}

			// Check for Feature Media, Featured Collections and latest media; should we display on Latest Home Page
			for( Map.Entry<String, TabItem> tabItem : this.tabItems.entrySet() )
			{
				// Entries left in tabItems that are not latest media or one of the two synthetic
				// keys are left out of the home feed.
				if (IntegrationPivotshare.latestMedia.containsKey(tabItem.getKey())) {
					itemList.add(tabItem.getValue());
				}
				else if (tabItem.getKey().equals("FeatureMedia")){
					itemList.add(tabItem.getValue());
				}
				else if (tabItem.getKey().equals("FeaturedCollections")){
					itemList.add(tabItem.getValue());
				}
			}

			// Same ordering rule as loadItemsIntoList, with non-numeric positions last; here a
			// sort exception is dropped without printing.
			try {
				Collections.sort(itemList, new Comparator<TabItem>() {
					public int compare(TabItem t1, TabItem t2) {
						int pos1;
						int pos2;
						try{
							pos1 = Integer.parseInt(t1.getPosition());
						} catch( NumberFormatException e){ return 1; }
						try{
							pos2 = Integer.parseInt(t2.getPosition());
						} catch( NumberFormatException e ){ return -1; }
						return pos1 - pos2;
					}
				});
			} catch (Exception e) {
			}
			return (ArrayList<TabItem>) itemList;
		}

		// Every tab in vidAppTabs of author type becomes a collection entry, added both to
		// tabItems and directly to itemList. The list is returned unsorted, in HashMap order.
		if( this.dataSource.equals("Pivotshare") && this.sourceId.equals("author")) {
			for( Map.Entry<String, Tab> authorTabs : LVATabUtilities.vidAppTabs.entrySet() )
			{
				if(authorTabs.getValue().getPivotshareType().equals("author")) {
					TabItem tbItem = new TabItem();
					tbItem.setDataSource("Pivotshare");
					tbItem.setType("collection");
					tbItem.setChildId( authorTabs.getValue().getTabId() );
					tbItem.setPosition( authorTabs.getValue().getTabItemPosition() );
					tbItem.mediaCount = authorTabs.getValue().mediaCount;
					tabItems.put(authorTabs.getValue().getTabId(), tbItem);
					itemList.add(tbItem);
				}
			}
			return (ArrayList<TabItem>) itemList;
		}

		// Category entries go only into tabItems and there is no early return, so the shared sort
		// at the end of the method orders them.
		if( this.dataSource.equals("Pivotshare") && this.sourceId.equals("category")) {
			for( Map.Entry<String, Tab> categoryTabs : LVATabUtilities.vidAppTabs.entrySet() )
			{
				if(categoryTabs.getValue().getPivotshareType().equals("category")) {
					TabItem tbItem = new TabItem();
					tbItem.setDataSource("Pivotshare");
					tbItem.setType("collection");
					tbItem.setChildId( categoryTabs.getValue().getTabId() );
					tbItem.setPosition( categoryTabs.getValue().getTabItemPosition() );
					tbItem.mediaCount = categoryTabs.getValue().mediaCount;
					tabItems.put(categoryTabs.getValue().getTabId(), tbItem);
				}
			}
		}
		
		// Rebuilds the search screen from the global results. Tab results get positions 1..n and
		// video results continue from n+1: two tab results and three video results give positions
		// 1-2 and 3-5. Keys are result ids, so a repeated id keeps only the later entry.
		if(this.tabId.equals("SearchScreen")){
			tabItems.clear();
			
			for (int i = 0; i < LVATabUtilities.tabSearchResults.size(); i++) {
				TabItem tbItem= new TabItem();
				tbItem.setDataSource(LVATabUtilities.tabSearchResults.get(i).getDataSource());
				tbItem.setType("collection");
				tbItem.setTabId(tabId);
				tbItem.setChildId(LVATabUtilities.tabSearchResults.get(i).getTabId());
				tbItem.setPosition(String.valueOf(i+1));
				tabItems.put( LVATabUtilities.tabSearchResults.get(i).getTabId(), tbItem );
			}	
			
			for (int i = 0; i < LVATabUtilities.videoSearchResults.size(); i++) {
				TabItem tbItem = new TabItem();
				tbItem.setDataSource(LVATabUtilities.videoSearchResults.get(i).getDataSource());
				tbItem.setType("video");
				tbItem.setTabId(this.tabId);
				tbItem.setChildId(LVATabUtilities.videoSearchResults.get(i).getVideoId());
				tbItem.setPosition(String.valueOf(i+1+LVATabUtilities.tabSearchResults.size()));
				tabItems.put( LVATabUtilities.videoSearchResults.get(i).getVideoId(), tbItem );
			}
		}

		// For a "VHX" main tab of the downloads type or template "19", each video in vidAppVideos
		// marked as downloaded is added with a running position from 1, in HashMap iteration
		// order. Existing entries are not cleared first.
		if(this.dataSource.equals("VHX") && this.isMainTab.equals("1") && ((properties.get("VHXTabType") != null && properties.get("VHXTabType").equals("Downloads")) || templateId.equals("19"))){
			int i =1;
			for (Map.Entry<String, Video> entry : LVATabUtilities.vidAppVideos.entrySet()) {
				if (entry.getValue().isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
					TabItem tbItem = new TabItem();
					tbItem.setType("video");
					tbItem.setChildId( entry.getValue().getVideoId());
					tbItem.setPosition(String.valueOf(i));
					tabItems.put(entry.getValue().getVideoId(), tbItem);
					i++;
				}
			}
		}
		
		// Counts how many of the four list kinds have their property set to "true";
		// loadVHXTypeItems then lays them out one after another.
		if( this.dataSource.equals("VHX") && isVHXTypeDisplay()){
			tabItems.clear();
			int total_lists = 0;
			Boolean showCollections = false, showSeries = false, showMovies = false, showPlaylists = false;
			if(properties.get("VHXShowCategories") != null && properties.get("VHXShowCategories").equals("true")){
				total_lists++;
				showCollections = true;
			}
			if(properties.get("VHXShowSeries") != null && properties.get("VHXShowSeries").equals("true")){
				total_lists++;
				showSeries = true;
			}
			if(properties.get("VHXShowMovies") != null && properties.get("VHXShowMovies").equals("true")){
				total_lists++;
				showMovies = true;
			}
			if(properties.get("VHXShowPlaylists") != null && properties.get("VHXShowPlaylists").equals("true")){
				total_lists++;
				showPlaylists = true;
			}
			loadVHXTypeItems( 0 ,showCollections ,showSeries ,showMovies ,showPlaylists ,total_lists);						
		}

		// Sorts whatever tabItems now holds. The returned list is the itemList field itself, so a
		// later call clears and refills what the caller holds.
		loadItemsIntoList();
		
		return (ArrayList<TabItem>) itemList;
	}

	// Verify if is tab contains tabItem
	boolean includesItem(String type, String childId, Boolean recursive){
		// A match needs both type and childId to be equal. With recursive set, the search descends
		// into children of type "tab" or "collection" that are present in vidAppTabs.
		for (Map.Entry<String, TabItem> entry : tabItems.entrySet()) {
			TabItem ti = entry.getValue();
	    	if(ti.getType().equals(type) && ti.getChildId().equals(childId)){
	    		return true;
	    	}
			if (ti.getType().matches("tab|collection") && recursive &&
					LVATabUtilities.vidAppTabs.get(ti.getChildId()) != null &&
					LVATabUtilities.vidAppTabs.get(ti.getChildId()).includesItem(type, childId, true)) {
				return true;
			}
	    }
		return false;
	}
	
	public String getTabId() {
		return tabId;
	}
	public void setTabId(String tabId) {
		this.tabId = tabId;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getName() {
		// Several getters map a null field to "", so callers can use equals on the result without
		// a null check.
		if (name == null) {
			return "";
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTemplateId() {
		if (templateId == null) {
			return "";
		}
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIsMainTab() {
		if (isMainTab == null) {
			return "";
		}
		return isMainTab;
	}
	public void setIsMainTab(String isMainTab) {
		this.isMainTab = isMainTab;
	}
	public String getPosition() {
		return this.position.isEmpty() ? "0" : this.position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getThumbnailSource() {
		return thumbnailSource;
	}
	public void setThumbnailSource(String thumbnailSource) {
		this.thumbnailSource = thumbnailSource;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPreviewVideoId() {
		return previewVideoId;
	}
	public void setPreviewVideoId(String previewVideoId) {
		this.previewVideoId = previewVideoId;
	}
	public String getType() {
		if (type == null) {
			return "";
		}
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTemplateName() {
		if (templateName == null) {
			return "";
		}
		return templateName;
	}
	public void setTemplateName(String templateName) {
		// Stores "" for null, so the equals call on templateName in
		// isPivotshareTabWithVideosStillToBeLoaded stays valid.
		if (templateName == null) {
			this.templateName = "";
		} else {
			this.templateName = templateName;
		}
	}
	public String getHasSmall() {
		return hasSmall;
	}
	public void setHasSmall(String hasSmall) {
		this.hasSmall = hasSmall;
	}
	public String getHasMedium() {
		return hasMedium;
	}
	public void setHasMedium(String hasMedium) {
		this.hasMedium = hasMedium;
	}
	public String getHasLarge() {
		return hasLarge;
	}
	public void setHasLarge(String hasLarge) {
		this.hasLarge = hasLarge;
	}
	public Map<String, TabItem> getTabItems() {
		// Returns the live map, so changes made by callers change this tab.
		return tabItems;
	}

    /**
     * Gathers this tab's id plus every id reachable through its children. A child found in
     * vidAppTabs contributes its own recursive set, while an unresolved child contributes just its
     * childId.
     */
    public Set<String> getIdTabItemManyLayer() {
	    Set<String> result = new HashSet<>();
        result.add(this.tabId);
	     for (TabItem tabItem : this.tabItems.values()) {
             Tab childTab = LVATabUtilities.vidAppTabs.get(tabItem.childId);
             if (childTab != null) {
                 result.addAll(childTab.getIdTabItemManyLayer());
             } else {
                 result.add(tabItem.childId);
             }
         }
	     return result;
    }

    /**
     * True when childId is this tab's id, a direct child's id, or is found the same way inside any
     * child tab present in vidAppTabs. Null or empty input gives false.
     */
    public boolean containsChildId(String childId) {
	    if (TextUtils.isEmpty(childId)) {
	        return false;
        }
	    if (childId.equals(this.tabId)) {
	        return true;
        }
	    for (TabItem tabItem : this.tabItems.values()) {
	        if (childId.equals(tabItem.childId)) {
	            return true;
            }

            Tab childTab = LVATabUtilities.vidAppTabs.get(tabItem.childId);
            if (childTab != null && childTab.containsChildId(childId)) {
                return true;
            }
        }
        return false;
    }
	public void setTabItems(Map<String, TabItem> tabItems) {
		// Keeps the given map by reference, as the featured-collections branch does with
		// featuredTabs.
		this.tabItems = tabItems;
	}
	public Map<String, String> getProperties() {
		return properties;
	}
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
	public Map<String, String> getThumbnails() {
		return thumbnails;
	}
	public void setThumbnails(Map<String, String> thumbnails) {
		this.thumbnails = thumbnails;
	}
	public String getDataSource() {
		if (dataSource == null) {
			return "";
		}
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public boolean isItems() {
		return isItems;
	}
	public void setItems(boolean isItems) {
		this.isItems = isItems;
	}
	public boolean isContainVideo() {
		return isContainVideo;
	}
	public void setContainVideo(boolean isContainVideo) {
		this.isContainVideo = isContainVideo;
	}
	public String getPivotshareType() {
		if (pivotShareType == null) {
			return "";
		}
		return pivotShareType;
	}
	public void setPivotshareType(String pivotShareType) {
		this.pivotShareType = pivotShareType;
	}
	public String getTabItemPosition() {
		return tabItemPosition;
	}
	public void setTabItemPosition(String tabItemPosition) {
		this.tabItemPosition = tabItemPosition;
	}
	
	/**
	 * Prefers the size-specific entry in thumbnails, otherwise thumbnailSource. A non-empty value
	 * without "http" is treated as a file name and prefixed with the image host path for the
	 * current app id, so "a.jpg" ends in "/images/a.jpg".
	 */
	public String getThumbnailURI(String size){
		// Identify if item has thumbnail and use that one 
		String thumbnail = "";
		if(thumbnails.get(size) != null){
			thumbnail = thumbnails.get(size);
		}else{
			thumbnail = thumbnailSource;
		}
		if(!thumbnail.isEmpty() && !thumbnail.contains("http")){
			thumbnail = "http://images.cdn.example/"+LVATabUtilities.getAppId()+"/images/"+thumbnail;
		}		
		return thumbnail;
	}
	
	public boolean isPurchased(){ 
		// Delegates to Utilities with this tab's type and id.
		return Utilities.isItemPurchased(this.type, this.tabId);
	}

	public boolean isOnlyDisplayPurchasedContent() {
		String property = properties.get("OnlyDisplayPurchasedContent");
		// Only the exact value "1" turns on purchased-only filtering in getItemList.
		return (!TextUtils.isEmpty(property) && property.equals("1"));
	}
	public Video getPreviewVideo(){
		// Null when the preview id is not a key of vidAppVideos.
		return LVATabUtilities.vidAppVideos.get(this.previewVideoId);
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public boolean isAccessibleInApp() {
		// Under the app-wide "Pivotshare" source, every tab counts as accessible whatever the
		// stored flag says.
		if (LVATabUtilities.getDataSource().equals("Pivotshare")){
			return true;
		}
		return accessibleInApp;
	}

	public void setAccessibleInApp(boolean accessibleInApp) {
		this.accessibleInApp = accessibleInApp;
	}
	
	public boolean isVHXTypeDisplay(){
		return false;
	}
	
	/**
	 * Lays out the enabled list kinds in the fixed order movies, series, categories, playlists.
	 * Each call copies the first still-enabled kind as collection entries, shifts their positions
	 * by positionOffset, then recurses with that kind off and the offset grown by its size. With
	 * three movies at 1-3, series at 1-2 become 4-5. Each enabled kind's tab must exist in
	 * vidAppTabs, and its positions must be integers.
	 */
	public void loadVHXTypeItems(int positionOffset, boolean showCollections ,boolean showSeries ,boolean showMovies ,boolean showPlaylists ,int remainingLists){
		if(remainingLists > 0){
			if(showMovies){
				Map<String, TabItem> movies = LVATabUtilities.vidAppTabs.get("VHXMovies").getTabItems();
				for (Map.Entry<String, TabItem> entry : movies.entrySet()) {
				    TabItem tabplaylist = new TabItem();
					tabplaylist.setTabId(entry.getValue().getTabId());
					tabplaylist.setPosition(String.valueOf((Integer.parseInt(entry.getValue().getPosition())+positionOffset)));
					tabplaylist.setChildId(entry.getValue().getChildId());
					tabplaylist.setType("collection");
					tabplaylist.setVhxItemsCount(entry.getValue().getVhxItemsCount());
					tabItems.put("VHXMovies"+entry.getValue().getPosition(), tabplaylist);
				}				
				remainingLists--;
				positionOffset+= LVATabUtilities.vidAppTabs.get("VHXMovies").getTabItems().size();
				loadVHXTypeItems( positionOffset ,showCollections ,showSeries ,false ,showPlaylists ,remainingLists);
			}else{
				if(showSeries){
					Map<String, TabItem> series = LVATabUtilities.vidAppTabs.get("VHXSeries").getTabItems();
					for (Map.Entry<String, TabItem> entry : series.entrySet()) {
					    TabItem tabplaylist = new TabItem();
						tabplaylist.setTabId(entry.getValue().getTabId());
						tabplaylist.setPosition(String.valueOf((Integer.parseInt(entry.getValue().getPosition())+positionOffset)));
						tabplaylist.setChildId(entry.getValue().getChildId());
						tabplaylist.setType("collection");
						tabplaylist.setVhxItemsCount(entry.getValue().getVhxItemsCount());
						tabItems.put("VHXSeries"+entry.getValue().getPosition(), tabplaylist);
					}			
					
					remainingLists--;
					positionOffset+= LVATabUtilities.vidAppTabs.get("VHXSeries").getTabItems().size();
					loadVHXTypeItems( positionOffset ,showCollections ,false ,false ,showPlaylists ,remainingLists);	
				}else{
					if(showCollections){					
						Map<String, TabItem> categories = LVATabUtilities.vidAppTabs.get("VHXCategory").getTabItems();
						for (Map.Entry<String, TabItem> entry : categories.entrySet()) {
						    TabItem tabplaylist = new TabItem();
							tabplaylist.setTabId(entry.getValue().getTabId());
							tabplaylist.setPosition(String.valueOf((Integer.parseInt(entry.getValue().getPosition())+positionOffset)));
							tabplaylist.setChildId(entry.getValue().getChildId());
							tabplaylist.setType("collection");
							tabplaylist.setVhxItemsCount(entry.getValue().getVhxItemsCount());
							tabItems.put("VHXCategory"+entry.getValue().getPosition(), tabplaylist);
						}			
						
						remainingLists--;
						positionOffset+= LVATabUtilities.vidAppTabs.get("VHXCategory").getTabItems().size();
						loadVHXTypeItems( positionOffset ,false ,false ,false ,showPlaylists ,remainingLists);			
					}else{
						if(showPlaylists){
							Map<String, TabItem> playlists = LVATabUtilities.vidAppTabs.get("VHXPlaylist").getTabItems();
							for (Map.Entry<String, TabItem> entry : playlists.entrySet()) {
							    TabItem tabplaylist = new TabItem();
								tabplaylist.setTabId(entry.getValue().getTabId());
								tabplaylist.setPosition(String.valueOf((Integer.parseInt(entry.getValue().getPosition())+positionOffset)));
								tabplaylist.setChildId(entry.getValue().getChildId());
								tabplaylist.setType("collection");
								tabplaylist.setVhxItemsCount(entry.getValue().getVhxItemsCount());
								tabItems.put("VHXPlaylist"+entry.getValue().getPosition(), tabplaylist);
							}
						}						
					}					
				}
			}
		}
	}
	
	public Boolean hasPreviewVideo(){
		// Only "0", "" and "-1" mean no preview; any other id counts, even one missing from
		// vidAppVideos.
		if(!this.previewVideoId.equals("0") && !this.previewVideoId.equals("") && !this.previewVideoId.equals("-1")){
			return true;
		}else{
			return false;
		}
	}

	// Validate the property color and if not change it by a default color
	public String getTabProperty(String key, String defaultColor) {
		// When defaultColor starts with "#", the stored value must parse as an Android color,
		// otherwise the default is returned; a missing value also falls back. With any other
		// default, the raw property, possibly null, is returned unchecked.
		String property = this.getProperties().get(key);
		if(defaultColor.startsWith("#")){
			try {
			    Color.parseColor(property);
			} catch (IllegalArgumentException iae) {
				property = defaultColor;
			} catch (StringIndexOutOfBoundsException sioobe) {
				property = defaultColor;
			} catch (NullPointerException npe) {
				property = defaultColor;
			}
		}
		return property;
	}
	/**
	 * True when the Website property contains one of three fixed host fragments; a missing or
	 * empty property gives false.
	 */
	public boolean isBrowerWebTab() {
		String website = null;
		if (getProperties() != null) {
			website = getProperties().get("Website");
		}
		return !TextUtils.isEmpty(website) && (website.contains("zoom.us")
				|| website.contains("//m.me/") || website.contains("tryinteract.com"));
	}
}
