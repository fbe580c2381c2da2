/*
 * Holds one downloadable resource as Gson reads it, with the stored URL relative; getFullUrl
 * builds the full address through Config.getUrlPDF whatever the type. resourcePlaying is a
 * transient runtime flag that Gson skips.
 */
package com.brideno.core;

import com.brideno.helper.Config;
import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a video (pdf, mp3, epub, image, zip ...).
 */
public class Resource {
	@SerializedName("ResourceId")
	String resourceId = "";
	@SerializedName("Title")
	String title = "";
	@SerializedName("Type")
	String type = "";
	@SerializedName("Url")
	String url = "";

	private transient boolean resourcePlaying = false;

	public String getResourceId() {
		return resourceId;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getFullUrl() {
		return Config.getUrlPDF(url);
	}

	public boolean isResourcePlaying() {
		return resourcePlaying;
	}

	public void setResourcePlaying(boolean resourcePlaying) {
		this.resourcePlaying = resourcePlaying;
	}
}
