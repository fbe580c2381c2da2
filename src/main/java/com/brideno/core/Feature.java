package com.brideno.core;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A featured item of a Pivotshare channel, with its background images by size.
 */
public class Feature {
	@SerializedName("type")
	String featureType;
	@SerializedName("media_id")
	long videoId;
	@SerializedName("title")
	String title;
	@SerializedName("background")
	Map<String, Object> background;

	public String getFeatureType() {
		return featureType;
	}

	public long getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public Map<String, Object> getBackground() {
		return background;
	}
}
