package com.brideno.core;

import com.google.gson.annotations.SerializedName;

/**
 * A chapter of a video: a title and the time in the video where it starts.
 */
public class Chapter {
	@SerializedName("VideoId")
	String videoId = "";
	@SerializedName("Title")
	String title = "";
	@SerializedName("Position")
	String position = "";
	@SerializedName("VideoEntryTime")
	String videoEntryTime = "0";

	public String getTitle() {
		return title;
	}

	public String getPosition() {
		return position;
	}

	// Seconds into the video, as text.
	public String getVideoEntryTime() {
		return videoEntryTime;
	}

	public String getVideoEntryTimeText() {
		int seconds = (int) Double.parseDouble(videoEntryTime.isEmpty() ? "0" : videoEntryTime);
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public Video getVideo() {
		return LVATabUtilities.vidAppVideos.get(videoId);
	}
}
