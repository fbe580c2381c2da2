package com.brideno.core;

import com.google.gson.annotations.SerializedName;

/**
 * One playable file of a video: "HLS" or a vertical resolution such as "360", and its URL.
 */
public class File {
	@SerializedName("Type")
	String type = "";
	@SerializedName("Url")
	String url = "";

	public File(String type, String url) {
		this.type = type;
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
