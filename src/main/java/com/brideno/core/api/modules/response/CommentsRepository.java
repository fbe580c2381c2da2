/*
 * Wraps a comments response: a video id and its top-level comments, which stay null if the JSON
 * has no Comments key.
 */
package com.brideno.core.api.modules.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentsRepository {
    @Expose
    @SerializedName("VideoId")
    public String videoId;

    @Expose
    @SerializedName("Comments")
    public List<Comment> comments = null;
}
