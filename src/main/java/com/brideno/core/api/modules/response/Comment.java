/*
 * Models one comment as Gson reads it, with nested replies, and orders and formats comments by
 * their date text. The date pattern is chosen by comparing the current data source with two fixed
 * names. The parsed Date is cached in a private field, so later sorts and display calls skip
 * re-parsing. compareTo puts later comments first. With any other data source, or when parsing
 * fails, compareTo returns 0 and getStringCommentDate returns an empty string.
 */
package com.brideno.core.api.modules.response;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.Config;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class Comment implements Comparable<Comment> {
    @Expose
    @SerializedName("Comment")
    public String comment;

    @Expose
    @SerializedName("Thumbnail")
    public String thumbnail;

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("CommentDate")
    public String commentDate;

    /**
     * Stays null unless the JSON has a Responses array; each reply is itself a Comment.
     */
    @Expose
    @SerializedName("Responses")
    public List<Comment> responses = null;

    @Expose
    @SerializedName("SourceCommentId")
    public int sourceCommentId;

    public boolean isExpanded;
    public boolean isResponses;

    /**
     * Filled lazily by compareTo or getStringCommentDate on first use, then reused.
     */
    private Date commentDateTypeDate;

    @Override
    public int compareTo(@NonNull Comment o) {
        // Each branch fills the cache for both comments before comparing, so sorting a list parses
        // each date at most once while parsing succeeds.
        if (LVATabUtilities.getDataSource().equals("Kajabi")) {
            try {
                if (o.commentDateTypeDate == null)
                    o.commentDateTypeDate = Config.parseToDate(o.commentDate, "yyyy-MM-dd HH:mm:ss");

                if (commentDateTypeDate == null)
                    commentDateTypeDate = Config.parseToDate(commentDate, "yyyy-MM-dd HH:mm:ss");

                // The argument comes first, which makes the order descending: if o is later, the
                // result is positive and this comment sorts after o.
                return o.commentDateTypeDate.compareTo(commentDateTypeDate);
            } catch (ParseException e) {
                // After a parse failure, control falls through to return 0, so in a stable sort
                // such comments keep their relative order.
                e.printStackTrace();
            }
        } else if (LVATabUtilities.getDataSource().equals("VHX")) {
            // The same steps as the branch above, with a pattern in which T and Z are literal
            // characters.
            try {
                if (o.commentDateTypeDate == null)
                    o.commentDateTypeDate = Config.parseToDate(o.commentDate, "yyyy-MM-dd'T'HH:mm:ss'Z'");

                if (commentDateTypeDate == null)
                    commentDateTypeDate = Config.parseToDate(commentDate, "yyyy-MM-dd'T'HH:mm:ss'Z'");

                return o.commentDateTypeDate.compareTo(commentDateTypeDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Reuses the cached Date when present, otherwise parses it with the pattern for the current
     * data source, then formats it with Config.parseToString.
     */
    public String getStringCommentDate() {
        if (LVATabUtilities.getDataSource().equals("Kajabi")) {
            try {
                if (commentDateTypeDate == null)
                    commentDateTypeDate = Config.parseToDate(commentDate, "yyyy-MM-dd HH:mm:ss");

                return Config.parseToString(commentDateTypeDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if (LVATabUtilities.getDataSource().equals("VHX")) {
            try {
                if (commentDateTypeDate == null)
                    commentDateTypeDate = Config.parseToDate(commentDate, "yyyy-MM-dd'T'HH:mm:ss'Z'");

                return Config.parseToString(commentDateTypeDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
