/*
 * Represents one entry inside a tab that points to either a video or another tab, chosen by the
 * type and childId fields. Most accessors look up childId in the static
 * LVATabUtilities.vidAppVideos map when type is exactly "video", or in vidAppTabs otherwise, and
 * forward the call to the entry they find. When the lookup misses, they return a fallback value
 * instead. Both maps must therefore be filled before these accessors give real data. The label
 * method also needs LVATabUtilities.mainActivity, since it reads string resources through it.
 */
package com.brideno.core;

import android.text.TextUtils;

import com.brideno.helper.TextResourceProvider;

import java.util.Map;

public class TabItem {
    String tabItemId = "";

    String appId = "";

    String tabId = "";

    /**
     * Key into either vidAppVideos or vidAppTabs, depending on type.
     */
    public String childId = "";

    /**
     * Only the exact value "video" selects the video map. Any other value, including an empty
     * string, is treated as a tab.
     */
    String type = "";

    String position = "";

    String category = "";

    String dataSource = "";

    public int mediaCount = 0;

    /**
     * Raw count string used only for VHX tabs. Empty means no count is known.
     */
    private String vhxItemsCount = "";

    private String template = "";

    private String sectionHeader ="";


    /**
     * Returns an empty string when childId has no entry in the selected map.
     */
    public String getItemNameOrTitle()
    {
        if(type.equals("video")) {
            Video video = LVATabUtilities.vidAppVideos.get(childId);
            return video != null ? video.getTitle() : "";
        } else {
            Tab tab = LVATabUtilities.vidAppTabs.get(childId);
            return tab != null ? tab.getName(): "";
        }
    }

    public String getThumbnailSource()
    {
        if(type.equals("video")) {
            Video video = LVATabUtilities.vidAppVideos.get(childId);
            return video != null ? video.getThumbnailSource() : "";
        } else {
            Tab tab = LVATabUtilities.vidAppTabs.get(childId);
            return tab != null ? tab.getThumbnailSource() : "";
        }
    }

    public Boolean hasPreviewVideo()
    {
        if(type.equals("video")) {
            Video video = LVATabUtilities.vidAppVideos.get(childId);
            return video != null ? video.hasPreviewVideo() : false;
        } else {
            Tab tab = LVATabUtilities.vidAppTabs.get(childId);
            return tab != null ? tab.hasPreviewVideo() : false;
        }
    }

    /**
     * The fallback here is "0" rather than the empty string the other string accessors use.
     */
    public String getPreviewVideoId()
    {
        if(type.equals("video")) {
            Video video = LVATabUtilities.vidAppVideos.get(childId);
            return video != null ? video.getPreviewVideoId() : "0";
        } else {
            Tab tab = LVATabUtilities.vidAppTabs.get(childId);
            return tab != null ? tab.getPreviewVideoId() : "0";
        }
    }

    /**
     * Returns null when the child is missing, so callers must check for it.
     */
    public Video getPreviewVideo()
    {
        if(type.equals("video")) {
            Video video = LVATabUtilities.vidAppVideos.get(childId);
            return video != null ? video.getPreviewVideo() : null;
        } else {
            Tab tab = LVATabUtilities.vidAppTabs.get(childId);
            return tab != null ? tab.getPreviewVideo(): null;
        }
    }

    /**
     * Also returns null on a missing child, not an empty map.
     */
    public Map<String,String> getThumbnails()
    {
        if(type.equals("video")) {
            Video video = LVATabUtilities.vidAppVideos.get(childId);
            return video != null ? video.getThumbnails() : null;
        } else {
            Tab tab = LVATabUtilities.vidAppTabs.get(childId);
            return tab != null ? tab.getThumbnails() : null;
        }
    }

    /**
     * The parameter shadows the field, so this.type picks the map. The parameter is passed through
     * unchanged as the thumbnail kind.
     */
    public String getThumbnailURI(String type)
    {
        if(this.type.equals("video")) {
            Video video = LVATabUtilities.vidAppVideos.get(childId);
            return video != null ? video.getThumbnailURI(type) : "";
        } else {
            Tab tab = LVATabUtilities.vidAppTabs.get(childId);
            return tab != null ? tab.getThumbnailURI(type) : "";

        }
    }

    /**
     * Builds a display label: a minute count for videos, and an item or collection count for tabs.
     * All words come from localized resources.
     */
    public String getRunningTimeOrNumberOfItemsInSubTabs()
    {
        if(type.equals("video")) {
            // isPdfFile is also true for mp3 files and posts, so those get no duration label at
            // all.
            if(isPdfFile())
            {
                return "";
            }
            Video video = LVATabUtilities.vidAppVideos.get(childId);

            // Both forms are fetched up front because even the fallback paths below need the
            // plural form.
            String min=LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.min));

            String mins=LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.mins));

            if(video == null)
            {
                return "0 "+mins;
            }

            // Minutes are the integer division plus one. For example, 59 s gives 0+1 = "1 min", 60
            // s gives "2 mins", and 125 s gives "3 mins". Only 0–59 seconds produce the singular.
            if(!TextUtils.isEmpty(video.getDurationSeconds())) {

                try {
                    int uptime = Integer.parseInt(video.getDurationSeconds());

                    if(uptime/60 + 1==1){
                        return (uptime / 60 + 1)+" "+min;
                    }else {
                        return (uptime / 60 + 1) + " " + mins;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    return "0 "+mins;
                }
            }
            else
            {
                return "0 "+mins;
            }

        } else {

            Tab tab = LVATabUtilities.vidAppTabs.get(childId);

            // A missing child tab, or one without an item map, yields an empty label.
            if (tab != null && tab.getTabItems() != null) {
                int itemCount = tab.getTabItems().size();

                // VHX tabs label from this item's own vhxItemsCount, not from the child tab's item
                // map size. Here "1" is singular and any other non-empty value, even "0", is
                // plural.
                if (tab.getDataSource().equals("VHX")) {
                    switch (vhxItemsCount) {
                        case "":
                            return "";
                        case "1":
                            return vhxItemsCount + " " +
                                    LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.item));
                        default:
                            return vhxItemsCount + " "
                                    + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.items));
                    }
                } else {
                    if (tab.isItems()) {

                        // Tabs that hold items but no video are counted as collections, e.g. 3
                        // items gives "3 <collections>".
                        if (!tab.isContainVideo()) {
                            if (itemCount > 1) {
                                return itemCount + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.collections));
                            } else if (itemCount == 0) {
                                return "";
                            } else {
                                return itemCount + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.collection));
                            }
                        } else //display items
                        {
                            if (itemCount > 1) {
                                return itemCount + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.items));
                            } else if (itemCount == 0) {
                                return "";
                            } else {
                                return itemCount + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.item));
                            }
                        }

                    } else {
                        // Checks the child tab's items, not this item, for pdf, mp3 or post
                        // entries; such tabs use the generic item wording.
                        if(containsPdfFile(childId))
                        {
                            if (itemCount > 1) {
                                return itemCount + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.items));
                            } else if (itemCount == 0) {
                                return "";
                            } else {
                                return itemCount + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.item));
                            }
                        }
                        else {
                            if (itemCount > 1) {
                                // The label text is appended with no separating space, so any
                                // spacing must come from TextResourceProvider. The flag selects
                                // plural (true) or singular (false).
                                return itemCount + TextResourceProvider.getLabelCollectionVideos(true);
                            } else if (itemCount == 0) {
                                return "";
                            } else
                                return itemCount + TextResourceProvider.getLabelCollectionVideos(false);
                        }
                    }
                }
            } else
                return "";
        }
    }

    /**
     * Sets the tab id on the Video object held in the shared map, with "VHXCollection" removed,
     * e.g. "VHXCollection42" becomes "42". Every other holder of that same object sees the change.
     */
    public Video getVideo()
    {
        Video video = LVATabUtilities.vidAppVideos.get(childId);

        if(video != null) {
            video.setTabId(tabId.replace("VHXCollection", ""));
        }

        return video;
    }

    /**
     * Looks only in the tab map, whatever type says, and returns null when absent.
     */
    public Tab getTab()
    {
        Tab tab = LVATabUtilities.vidAppTabs.get(childId);

        if(tab != null) {
            return tab;
        }

        return null;
    }
    /**
     * Product ids come only from videos. Any child not in the video map, including every tab,
     * gives an empty string.
     */
    public String getProductId()
    {
        Video video = LVATabUtilities.vidAppVideos.get(childId);

        if(video == null) {
            return "";
        }

        return  video.getProductId();
    }


    public String getTabItemId() {
        return tabItemId;
    }

    public void setTabItemId(String tabItemId) {
        this.tabItemId = tabItemId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Empty position reads as "0". The value stays a string and is never parsed here.
     */
    public String getPosition() {
        return position.isEmpty() ? "0" : position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Unlike the label method, which reads the raw field, this reports an empty count as "0".
     */
    public String getVhxItemsCount() {
        return vhxItemsCount.isEmpty() ? "0" : vhxItemsCount ;
    }

    public void setVhxItemsCount(String vhxItemsCount) {
        this.vhxItemsCount = vhxItemsCount;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    /**
     * Purchase state is decided by Utilities from the type and child id pair.
     */
    public boolean isPurchased()
    {
        return Utilities.isItemPurchased(type, childId);
    }

    public boolean isPurchasable()
    {
        return Utilities.isItemPurchasable(type, childId);
    }

    /**
     * Matches file extensions case-insensitively, so "Guide.PDF" counts. A Video whose type is
     * "post" matches regardless of its file name.
     */
    public boolean isPdfFile(){

        Video video = LVATabUtilities.vidAppVideos.get(childId);
        return video != null && (video.getOriginalFilename().toLowerCase().endsWith(".pdf")
                || video.getOriginalFilename().toLowerCase().endsWith(".mp3") || video.getType().equals("post"));
    }

    /**
     * Narrower than isPdfFile: only the .pdf extension matches.
     */
    public boolean isPdfType(){

        Video video = LVATabUtilities.vidAppVideos.get(childId);
        return video != null && video.getOriginalFilename().toLowerCase().endsWith(".pdf");
    }

    public boolean isPngType(){

        Video video = LVATabUtilities.vidAppVideos.get(childId);
        return video != null && video.getOriginalFilename().toLowerCase().endsWith(".png");
    }

    /**
     * Requires type "tab" or "collection" and a child tab whose template name is exactly "About"
     * or "Website".
     */
    public boolean isWebViewCollection() {
        Tab tab = LVATabUtilities.vidAppTabs.get(childId);
        return (type.equals("tab") || type.equals("collection")) && tab != null && (tab.getTemplateName().equals("About") || tab.getTemplateName().equals("Website"));
    }


    /**
     * The argument is used as a key into the tab map. Each child item then checks its own childId
     * against the video map through isPdfFile, and the loop returns on the first match.
     */
    public boolean containsPdfFile(String tabId){
        if(LVATabUtilities.vidAppTabs.get(tabId) != null && LVATabUtilities.vidAppTabs.get(tabId).getTabItems() != null) {
            for (Map.Entry<String, TabItem> tabItemEntry : LVATabUtilities.vidAppTabs.get(tabId).getTabItems().entrySet()) {
                if (tabItemEntry.getValue().isPdfFile()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares case-insensitively, whereas the map selection in the other methods needs the exact
     * lowercase "video".
     */
    public boolean isVideo()
    {
        return type.toLowerCase().equals("video");
    }

}
