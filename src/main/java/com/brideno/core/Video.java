/*
 * Holds one video's metadata as strings and maps, and derives values from them for display and
 * download. getRunningTime and getVideoEntryTimeText turn the stored duration into clock text, and
 * getDownloadFileUrl plus the LD, SD, HD and HLS getters pick a file URL from the files map by its
 * type. isDownloaded compares the bytes on disk with a size that setFileSize and getFileSize keep
 * in shared preferences under a key built from videoId, so videoId must be set first. Several
 * methods read static state in LVATabUtilities (context, products, videos, month events), which
 * must be filled before they are called.
 */
package com.brideno.core;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.brideno.event.Event;
import com.brideno.helper.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class Video implements Comparable<Video> {
	// Primary Data
	String videoId = "";
	String tabId = "";
	String appId = "";
	String originalFilename = "";
	String title = "";
	String subtitle = "";
	String description = "";
	String thumbnailSource = "";
	String previewVideoId = "";
	String durationSeconds = "";
	String productId = "";
	String vimeoId = "";
	String dateUploaded = "";
	String hasSmall = "";
	String hasMedium = "";
	String hasLarge = "";
	String status = "";
	String dataSource = "";
	String sourceId = "";
	String publisherId = "";
	String streamSessionId = "";
	String type = "";
  String tag = "";

    /**
     * Overridden by isAccessibleInApp, which returns true for the Pivotshare data source whatever
     * this holds.
     */
    boolean accessibleInApp = false;

	// Complex Data
	Map<String, Chapter> chapters = new HashMap<>();
	/**
	 * Values whose type is a number are resolutions used by the download getters; a type of "HLS"
	 * marks the stream used by getHlsFileUrl.
	 */
	Map<String, File> files = new HashMap<String, File>();
	/**
	 * Keyed by a thumbnail size name; getThumbnailURI falls back to thumbnailSource when the size
	 * is absent.
	 */
	Map<String, String> thumbnails = new HashMap<String, String>();
	/**
	 * -1 means unknown; getFileSize prefers the persisted value over this field.
	 */
	private int fileSize = -1;
	/**
	 * Rebuilt in position order by getChapterList on each call; holds the same chapters as the
	 * chapters map.
	 */
	private List<Chapter> chapterList = new ArrayList<>();
	private List<Resource> resources = new ArrayList<>();
	/* The Resources List to exclude all ZIP types Resources */
	private List<Resource> resourcesWithoutZipType;
	// Comments
	public Comments comments;
	// View Options
	ArrayList<ViewOptions> viewOptions;
	// Extra Element for check data was loaded
	public boolean isLoadData = false;
	private String pivotSharePreviewVideoUrl = "";
	private String tabItemPosition = "";

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	/**
	 * Recursively appends the chapter whose position string equals position, then tries position +
	 * 1, so chapters with positions "2", "1", "3" end up in the order 1, 2, 3. Recursion stops
	 * once the list holds as many chapters as the map or position passes the map size.
	 */
	private void loadChaptersIntoList(int position) {
		if (position <= chapters.size()) {
			// get the chapter with the position
			for (Map.Entry<String, Chapter> entry : chapters.entrySet()) {
				if (entry.getValue().getPosition().equals(String.valueOf(position))) {
					if (chapterList.size() < chapters.size()) {
						chapterList.add(entry.getValue());
					}
					break;
				}
			}
			position = position + 1;
			if (chapterList.size() < chapters.size()) {
				loadChaptersIntoList(position);
			}
		}
	}

    /**
     * Returns all resources associated with a video, including ZIP typed resources.
     *
     * @return the associated resources list
     */
    @Deprecated
	public List<Resource> getResources() {
		return resources;
	}

    /**
     * Returns all resources associated with a video, excluding ZIP typed resources.
     *
     * @return the associated resources list
     */
    public List<Resource> getResourcesWithoutZipType() {
        // Filtered once and reused; resources set through setResources after the first call are
        // not reflected in the result.
        if (resourcesWithoutZipType == null && resources != null) {
            resourcesWithoutZipType = new ArrayList<Resource>(resources.size());
            for (Resource resource : resources) {
                if (!resource.getType().equals("zip")) {
                    resourcesWithoutZipType.add(resource);
                }
            }
        }
        return resourcesWithoutZipType;
    }
    
	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}

  /**
   * Linear scan over resources; returns null when no resource has this id.
   */
  public Resource getResourceFromId(String id) {

    for (Resource resource : resources) {
      if (resource.getResourceId().equals(id)) {
        return resource;
      }
    }
    return null;

  }

	public ArrayList<Chapter> getChapterList() {
		// Clearing first keeps repeated calls from appending the chapters again; the same list
		// object is returned each time.
		chapterList.clear();
		loadChaptersIntoList(1);
		return (ArrayList<Chapter>) chapterList;
	}

	/**
	 * Get the running time from LVA API format to a readable String
	 * Format1: PT##S [Seconds]
	 * Format2: PT##M [Minutes]
	 * Format3: PT##H [Hours]
	 * Format4: PT##M##S [Minutes and Seconds]
	 * Format5: PT##H##S [Hours and Seconds]
	 * Format6: PT##H##M [Hours and Minutes]
	 * Format7: PT##H##M##S [Hours, Minutes and Seconds]
	 */
	public String getRunningTime() {
		String runningTimeString = "";

		// Three cases: the API's ISO form containing "PT", a plain count of seconds turned into
		// whole minutes, and an empty value shown as "0".
		if (!durationSeconds.equals("")) {
			if (durationSeconds.contains("PT")) {
				HashMap<String, String> regExpToUse = new HashMap<>();
				regExpToUse.put("PT(\\d{2,})S", "00:$1");
				regExpToUse.put("PT(\\d{2,})M", "$1:00");
				regExpToUse.put("PT(\\d{2,})H", "$1:00:00");
				regExpToUse.put("PT(\\d{2,})M(\\d{2,})S", "$1:$2");
				regExpToUse.put("PT(\\d{2,})H(\\d{2,})S", "$1:00:$2");
				regExpToUse.put("PT(\\d{2,})H(\\d{2,})M", "$1:$2:00");
				regExpToUse.put("PT(\\d{2,})H(\\d{2,})M(\\d{2,})S", "$1:$2:$3");

				// Pads each lone digit that sits between non-digits, so "PT5M3S" becomes
				// "PT05M03S" and the patterns above, which need two or more digits, can match it as "05:03".
				String tmpDurationSecond = durationSeconds.replaceAll("(?<=[^\\d])(\\d)(?=[^\\d])", "0$1");
				// Picks the one pattern that fully matches the padded text, for example
				// "PT01H05M03S" matches the hours, minutes and seconds pattern.
				String currentRego = getRegex(tmpDurationSecond, regExpToUse);

				// Rewrites the text with that pattern's template, so "PT01H05M03S" becomes
				// "01:05:03".
				runningTimeString = tmpDurationSecond.replaceAll(currentRego, regExpToUse.get(currentRego));
			} else {
				// Seconds divided by 60, plus one, as text: "125" gives 2 + 1 = "3" and "30" gives
				// "1".
				runningTimeString = "" + (Integer.parseInt(durationSeconds) / 60 + 1);
				if (Integer.parseInt(runningTimeString) == 1) {
					runningTimeString = "" + Integer.parseInt(runningTimeString);
				} else {
					runningTimeString = "" + Integer.parseInt(runningTimeString);
				}
			}
		} else {
			runningTimeString = "0";
		}

		return runningTimeString;
	}

	public String getVideoEntryTimeText() {
		String result = "";
		if (getDurationSeconds().contains("PT")) {
			// The API's ISO form, such as "PT5M3S", reads "05:03" in getRunningTime.
			return getRunningTime();
		}
		// Empty, "blank" and "0" produce an empty string.
		if (!TextUtils.isEmpty(durationSeconds) && !durationSeconds.equals("blank") && !durationSeconds.equals("0")) {
			// Splits seconds into hours, minutes and seconds: 3725 gives 1 hour, then 125 left, 2
			// minutes and 5 seconds, shown as "01:02:05"; 125 alone gives "02:05" with no hour
			// field.
			int resultInt = (int) Long.parseLong(durationSeconds);
			int hours = resultInt / 3600;
			resultInt -= (hours * 3600);
			int mins = resultInt / 60;
			resultInt -= mins * 60;
			if (hours == 0) {
				result = String.format("%02d", mins) + ":" + String.format("%02d", resultInt);
			} else {
				result = String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", resultInt);
			}
		}
		return result;
	}

	@Nullable
	private static String getRegex(String text, HashMap<String, String> mapsList) {
		for (String key : mapsList.keySet()) {
			boolean matched = Pattern.matches(key, text);
			if (matched) return key;
		}
		return null;
	}

	public Product getProduct() {
		// Returns the product in the shared list whose id equals productId, otherwise the first
		// product, and null only when the list is empty.
		for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
			if (LVATabUtilities.vidAppProducts.get(i).getProductId().equals(productId))
				return LVATabUtilities.vidAppProducts.get(i);
		}
		if (LVATabUtilities.vidAppProducts.size() > 0) {
			return LVATabUtilities.vidAppProducts.get(0);
		} else {
			return null;
		}
	}

	public Video getPreviewVideo() {

		// A missing preview yields a new empty Video rather than null.
		return ((LVATabUtilities.vidAppVideos.get(previewVideoId) == null) ? (new Video()) : LVATabUtilities.vidAppVideos
				.get(previewVideoId));
	}

	public Boolean hasPreviewVideo() {
		// "0", "" and "-1" all mean there is no preview.
		return !previewVideoId.equals("0") && !previewVideoId.equals("") && !previewVideoId.equals("-1");
	}

	public String getDownloadFileUrl() {
		String urlToDownload = "";
		TreeMap<Integer, String> videosTree = new TreeMap<>();

		Log.d("FILE DOWNLOAD", "" + files);
		// The TreeMap orders entries by resolution, ascending; files that share a resolution keep
		// the URL of the one seen last, and non-numeric types such as "HLS" are left out.
		for (Map.Entry<String, File> entry : files.entrySet()) {
			int res = getResolutionVideo(entry.getValue().getType());
			if (res != -1) {
				videosTree.put(res, entry.getValue().getUrl());
			}
		}

		// TreeMap.get gives null when there is no 360 entry, which the emptiness check below
		// treats as missing; with no numeric files at all the method returns null.
		urlToDownload = videosTree.get(360);

		// Without a 360 file, fall back to the lowest resolution with a URL
		if (TextUtils.isEmpty(urlToDownload)) {
			for (Map.Entry<Integer, String> entry : videosTree.entrySet()) {
				urlToDownload = entry.getValue();
				if (!TextUtils.isEmpty(urlToDownload)) {
					break;
				}
			}
		}

		// Vimeo links get a download flag and are moved to https.
		if (!TextUtils.isEmpty(urlToDownload) && urlToDownload.contains("vimeo.com")) {
			urlToDownload = urlToDownload + "&download=1";
			urlToDownload = urlToDownload.replace("http:", "https:");
		}

		return urlToDownload;
	}

	/**
	 * Parses a file type as a resolution number; non-numeric types give -1 after the stack trace
	 * is printed.
	 */
	public int getResolutionVideo(String type) {
		int res = -1;
		try {
			res = Integer.parseInt(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getHlsFileUrl() {
		String urlToDownload = "";

		// Takes the first "HLS" entry in HashMap iteration order and returns "" when there is
		// none.
		for (Map.Entry<String, File> entry : files.entrySet()) {
			if (entry.getValue().getType().equals("HLS")) {
				urlToDownload = entry.getValue().getUrl();
				break;
			}
		}

		return urlToDownload;
	}

	public String getLDFileUrl() {
		String urlToDownload = "";
		// Resolutions below 360; when several match, the one last in HashMap iteration order is
		// kept.
		for (Map.Entry<String, File> entry : files.entrySet()) {
			int res = getResolutionVideo(entry.getValue().getType());
			if ((res != -1) && (res < 360)) {
				urlToDownload = entry.getValue().getUrl();
			}
		}
		return urlToDownload;
	}

	public String getSDFileUrl() {
		String urlToDownload = "";
		// Resolutions from 360 to 540 inclusive; when several match, the last one iterated wins.
		for (Map.Entry<String, File> entry : files.entrySet()) {
			int res = getResolutionVideo(entry.getValue().getType());
			if ((360 <= res) && (res <= 540)) {
				urlToDownload = entry.getValue().getUrl();
			}
		}
		return urlToDownload;
	}

	public String getHDFileUrl() {
		String urlToDownload = "";
		// Resolutions above 540; when several match, the last one iterated wins.
		for (Map.Entry<String, File> entry : files.entrySet()) {
			int res = getResolutionVideo(entry.getValue().getType());
			if (540 < res) {
				urlToDownload = entry.getValue().getUrl();
			}
		}
		return urlToDownload;
	}

	public int isDownloaded() {
		// Uses the shared context from LVATabUtilities.
		return isDownloaded(LVATabUtilities.context);
	}

	/**
	 * @return LVAConstants.VIDEO_NEVER_DOWNLOADED if not available, VIDEO_DOWNLOADING if partially
	 * downloaded, VIDEO_DOWNLOADED if downloaded, -1 on error
	 */
	public int isDownloaded(Context ctx) {
		int result;

		// An unknown size (-1, neither set nor persisted) means the video was never downloaded,
		// without checking the disk.
		if (getFileSize() < 0) {
			return LVAConstants.VIDEO_NEVER_DOWNLOADED;
		}

		try {
			// The downloaded file is named after videoId inside the folder returned for that id.
			java.io.File file = new java.io.File(Config.getPathStorageDownloadedVideos(videoId) + java.io.File.separator + videoId);
			long length = file.length();
			// File.length() is 0 for a missing file, so a missing file is also not available.
			if (length == 0) {
				result = LVAConstants.VIDEO_NEVER_DOWNLOADED;
			} else if (length < getFileSize() * 0.9999) {
				//If length of file less than filesize return partially downloaded video
				result = LVAConstants.VIDEO_DOWNLOADING;
			} else {
				result = LVAConstants.VIDEO_DOWNLOADED;
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			result = -1;
		}
		return result;
	}

	public void deleteVideo(Context ctx) {
		// Removes the downloaded file at the same path isDownloaded checks.
		java.io.File dir = new java.io.File(Config.getPathStorageDownloadedVideos(videoId)
				+ java.io.File.separator + videoId);
		dir.delete();
	}

	public void deletePDF() {
		// The file name is the last path segment of the PDF URL, for example "docs/guide.pdf"
		// gives "guide.pdf", looked up in this video's PDF folder.
		String[] pdfURL = Config.getUrlPDF(getOriginalFilename()).split("/");
		String pdfName = pdfURL[pdfURL.length - 1];

		java.io.File dir = new java.io.File(Config.getPathStorageDownloadedPdf(getVideoId())
				+ java.io.File.separator + pdfName);
		dir.delete();
	}

	public void setFileSize(int filesize) {
		this.fileSize = filesize;

		// Stored under videoId plus "FILESIZE" in preferences named after the package, so videoId
		// must be set before this call; apply() writes in the background.
		LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(videoId + "FILESIZE", filesize).apply();
	}

	public int getFileSize() {
		// The persisted preference takes precedence over the in-memory value
		int fileSizeTmp = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getInt(videoId + "FILESIZE", -1);
		return fileSizeTmp != -1 ? fileSizeTmp : fileSize;
	}

	public boolean isPurchased() {
		return Utilities.isItemPurchased("video", videoId);
	}

	public Boolean hasDescription() {
		// The literal text "null" counts as no description.
		return (description.length() > 0 && !description.equals("null"));
	}

	// Getters & Setters

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getOriginalFilename() {
		return originalFilename;
	}

	public void setOriginalFilename(String originalFilename) {
		this.originalFilename = originalFilename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getThumbnailSource() {
		return thumbnailSource;
	}

	public void setThumbnailSource(String thumbnailSource) {
		this.thumbnailSource = thumbnailSource;
	}

	public String getPreviewVideoId() {
		return previewVideoId;
	}

	public void setPreviewVideoId(String previewVideo) {
		this.previewVideoId = previewVideo;
	}

	public String getDurationSeconds() {
		// Null is reported as "" so callers can call contains and equals on it.
		return durationSeconds == null ? "" : durationSeconds;
	}

	public void setDurationSeconds(String durationSeconds) {
		// Null is stored as "" for the same reason.
		this.durationSeconds = durationSeconds == null ? "" : durationSeconds;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getVimeoId() {
		return vimeoId;
	}

	public void setVimeoId(String vimeoId) {
		this.vimeoId = vimeoId;
	}

	public String getDateUploaded() {
		return dateUploaded;
	}

	public void setDateUploaded(String dateUploaded) {
		this.dateUploaded = dateUploaded;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Map<String, Chapter> getChapters() {
		return chapters;
	}

	public void setChapters(Map<String, Chapter> chapters) {
		this.chapters = chapters;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	public void setFiles(Map<String, File> files) {
		this.files = files;
	}

	public Map<String, String> getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(Map<String, String> thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getPivotsharePreviewVideoUrl() {
		return pivotSharePreviewVideoUrl;
	}

	public void setPivotsharePreviewVideoUrl(String pivotSharePreviewVideoUrl) {
		this.pivotSharePreviewVideoUrl = pivotSharePreviewVideoUrl;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}
	
	public String getStreamSessionId() {
		return streamSessionId;
	}

	public void setStreamSessionId(String streamSessionId) {
		this.streamSessionId = streamSessionId;
	}

	public String getTabItemPosition() {
		return tabItemPosition;
	}

	public void setTabItemPosition(String tabItemPosition) {
		this.tabItemPosition = tabItemPosition;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

  public boolean isAccessibleInApp() {
    if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
      return true;
    }
      return accessibleInApp;
  }

	public void setAccessibleInApp(boolean accessibleInApp) {
		this.accessibleInApp = accessibleInApp;
	}

	/**
	 * Returns the URL of the named size, else thumbnailSource; a non-empty value without "http" is
	 * treated as a bare image name and prefixed with the media host path for the current app id,
	 * while "" stays "".
	 */
	public String getThumbnailURI(String thumbnailSize) {
		String result = "";

		if (thumbnails.get(thumbnailSize) != null) {
			result = thumbnails.get(thumbnailSize);
		} else {
			result = thumbnailSource;
		}

		if ((!result.contains("http")) && (!result.equals(""))) {
			result = "http://media-cdn.example/" + LVATabUtilities.getAppId() + "/images/" + result;
		}

		return result;
	}

	public Boolean markedAsComplete() {
		Boolean result = false;
		// True when any event in the current month's list is a "watched" event for this video id,
		// of item type "video", with the same data source, dated today in yyyy-MM-dd form.
		for (Event event : LVATabUtilities.currentMonthEvents) {
			String todaysDate = DateFormat.format("yyyy-MM-dd", new Date()).toString();
			if (Integer.toString(event.getItemId()).equals(videoId) && event.getItemType().equals("video") && event.getDataSource().equals(dataSource)) {
				if (event.getEventType().equals("watched") && event.getEventDate().contains(todaysDate)) {
					result = true;
				}
			}
		}
		return result;
	}


  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getTag() {
    return tag;
  }

    /**
     * Same value as getVideoId.
     */
    public String getId() {
    return videoId;
    }

	@Override
	public int compareTo(Video o) {
		// Orders videos by title using String's case-sensitive natural order.
		return title.compareTo(o.title);
	}
}
