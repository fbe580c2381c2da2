/*
 * Builds one video record from a JSON object, filling each absent key with "blank" ("0" for the
 * product id, the filename for the S3 name). The section-header flag and the purchase state are
 * fixed when the record is built. The thumbnail resolves to a bundled drawable by name, or else to
 * a URL on the media host. The download state compares the video's file in app storage with
 * fileSize, which stays -1 until setFileSize is called.
 */
package com.brideno.core;

import android.content.Context;

import com.brideno.helper.Config;

import org.json.JSONObject;

/**
 * A video of the older bundled tabs, read from a raw tab-data file. "blank" marks an empty field.
 */
public class LVAVideo {
	String filename;
	String s3Filename;
	String displayName;
	String productId;
	String parentProductId;
	String subtitle;
	String description;
	String previewVideo;
	String sectionHeader;
	String thumbnailName;
	String runningTimeText;
	String videoEntryTime;
	Boolean displaySectionHeader;
	Boolean purchased;
	/**
	 * -1 means the expected size is unknown, and isDownloaded reports never downloaded while it
	 * stays so.
	 */
	int fileSize = -1;

	public LVAVideo(JSONObject json) {
		filename = json.optString("Filename", "blank");
		// Falls back to the resolved filename, so it is "blank" only when both keys are missing.
		s3Filename = json.optString("S3Filename", filename);
		displayName = json.optString("DisplayName", "blank");
		productId = json.optString("ProductId", "0");
		parentProductId = json.optString("ParentProductId", "blank");
		subtitle = json.optString("Subtitle", "blank");
		description = json.optString("Description", "blank");
		previewVideo = json.optString("PreviewVideo", "blank");
		sectionHeader = json.optString("SectionHeader", "blank");
		thumbnailName = json.optString("Thumbnail", "blank");
		runningTimeText = json.optString("RunningTime", "blank");
		videoEntryTime = json.optString("VideoEntryTime", "blank");
		// True only when a SectionHeader is given and is not the literal "blank".
		displaySectionHeader = !sectionHeader.equals("blank");
		// Read once here; a later purchase is seen only through setPurchased.
		purchased = Utilities.isIAPPurchased(productId);
	}

	public String getFilename() {
		return filename;
	}

	public String getS3Filename() {
		return s3Filename;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getProductId() {
		return productId;
	}

	public String getParentProductId() {
		return parentProductId;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

	public String getPreviewVideo() {
		return previewVideo;
	}

	public String getSectionHeader() {
		return sectionHeader;
	}

	public Boolean getDisplaySectionHeader() {
		return displaySectionHeader;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	// Drawable id of the thumbnail, 0 when the app has none of that name.
	public int getThumbnail(Context context) {
		// Drops one trailing .png or .jpg and lowercases, because drawable names are lowercase
		// without extension: "Intro.png" gives "intro".
		String name = thumbnailName.replaceAll("\\.(png|jpg)$", "").toLowerCase();
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public boolean thumbnailIsLocal() {
		// Relies on the static context in LVATabUtilities having been set before this is called.
		return getThumbnail(LVATabUtilities.context) != 0;
	}

	// Remote thumbnails live in the app's images folder of the media host.
	public String getThumbnailMedium() {
		return Config.getMediaUrl("images", thumbnailName);
	}

	public String getRunningTimeText() {
		return runningTimeText;
	}

	public String getVideoEntryTime() {
		return videoEntryTime;
	}

	public Boolean getPurchased() {
		return purchased;
	}

	public void setPurchased(Boolean purchased) {
		this.purchased = purchased;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	private java.io.File getFile(Context context) {
		// Whitespace is removed from the display name, so "Lesson One" maps to LessonOne.mp4;
		// names differing only in spaces share one file.
		return new java.io.File(context.getFilesDir(), displayName.replaceAll("\\s+", "") + ".mp4");
	}

	/**
	 * @return LVAConstants.VIDEO_DOWNLOADED, VIDEO_DOWNLOADING (partial file) or VIDEO_NEVER_DOWNLOADED
	 */
	public int isDownloaded(Context context) {
		// File.length gives 0 when the file does not exist, which lands in the never-downloaded
		// case.
		long length = getFile(context).length();
		if (length == 0 || fileSize < 0) {
			return LVAConstants.VIDEO_NEVER_DOWNLOADED;
		}
		// With fileSize 1000, a 400-byte file is downloading and a 1000-byte file is downloaded.
		return length < fileSize ? LVAConstants.VIDEO_DOWNLOADING : LVAConstants.VIDEO_DOWNLOADED;
	}

	public void deleteVideo(Context context) {
		getFile(context).delete();
	}
}
