/*
 * Shows a flat RecyclerView list with two item types, built from comments that each carry a list
 * of responses. The constructor may reverse the input, and then expand flattens it so that each
 * comment is followed by its responses, which are flagged isResponses. getItemViewType reads that
 * flag to pick between the comment and response layouts. The shared ViewHolder binds name, text,
 * avatar, date and response count for both types. The text color is read on each adapter
 * construction into a static field that every holder applies.
 */
package com.brideno.core.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.api.modules.response.Comment;
import com.brideno.helper.GetPropertiesApp;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KajabiCommentsAdapter extends RecyclerView.Adapter<KajabiCommentsAdapter.ViewHolder> {
    public static final int COMMENT_TYPE = 0x2711;
    public static final int RESPONSE_TYPE = 0x2712;
    private List<Comment> comments;
    /**
     * Static, so constructing a new adapter changes the color used by holders created afterwards
     * in every instance.
     */
    private static int textColor;

    public KajabiCommentsAdapter(List<Comment> comments) {
        // Collections.reverse works in place, so for the Kajabi data source the caller's list is
        // reversed too, before flattening.
        if (LVATabUtilities.getDataSource().equals("Kajabi")) {
            Collections.reverse(comments);
        }
        expand(comments);
        textColor = GetPropertiesApp.getColorText();
    }

    /**
     * Inserts one comment at the top and notifies only that position; its responses are not
     * flattened into the list, and an empty list is first replaced with a new one.
     */
    public void addItemAtFirst (Comment comment){
        if(comments.isEmpty())
        comments =  new ArrayList<>();
        comments.add(0,comment);
        notifyItemInserted(0);

    }

    // Flattens comments and their responses into one list, marking the responses
    private void expand(List<Comment> comments) {
        // Example: [A with responses r1, r2; B with none] becomes [A, r1, r2, B], typed comment,
        // response, response, comment.
        this.comments = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            this.comments.add(comment);

            for (Comment response : comment.responses) {
                response.isResponses = true;
            }
            this.comments.addAll(comment.responses);
        }

        // A full refresh is signalled because the whole backing list was replaced.
        notifyDataSetChanged();
    }

    /**
     * True when a next item exists and is a top-level comment; with [A, r1, r2, B], position 2
     * gives true and position 3, the last, gives false because nothing follows.
     */
    public boolean isFinalResponseItem(int position) {
        return (position + 1) < comments.size() && !comments.get(position + 1).isResponses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Any type other than COMMENT_TYPE, in practice RESPONSE_TYPE, gets the response layout;
        // both holders share the same lookup and binding code.
        if (COMMENT_TYPE == viewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_video, parent, false);
            return new CommentViewHolder(view);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_response_video, parent, false);
            return new RespondViewHolder(view);

        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (comments.get(position).isResponses) return RESPONSE_TYPE;
        else return COMMENT_TYPE;
    }

    public class RespondViewHolder extends ViewHolder {

        public RespondViewHolder(View itemView) {
            super(itemView);
        }


    }

    public class CommentViewHolder extends ViewHolder {
        public CommentViewHolder(View itemView) {
            super(itemView);
        }


    }

    /**
     * Serves both layouts, so each of them must provide every view id looked up in this
     * constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView labelName, labelContent,dataComment,amountComment;
        RoundedImageView ivAvatar;
        View viewLine;


        public ViewHolder(View itemView) {
            super(itemView);
            labelName = itemView.findViewById(R.id.labelName);
            labelContent = itemView.findViewById(R.id.labelContent);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            viewLine = itemView.findViewById(R.id.viewLine);
            ivAvatar.setOval(true);
            dataComment = itemView.findViewById(R.id.date_comment);
            dataComment.setTypeface(LVATabUtilities.getCustomFont2());

            amountComment = itemView.findViewById(R.id.amount_comment);
            amountComment.setTypeface(LVATabUtilities.getCustomFont2());
            labelName.setTypeface(LVATabUtilities.getCustomFont2());
            labelContent.setTextColor(textColor);
            labelContent.setTypeface(LVATabUtilities.getCustomFont1());

            // For the Kajabi source, tapping any row only shows a localized notice whose single
            // button has an empty handler and simply closes the dialog.
            if(LVATabUtilities.getDataSource().equals("Kajabi")){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder sorryAlert = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5);
                        sorryAlert.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sorry)));
                        sorryAlert.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_use_the_website)));
                        sorryAlert.setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        sorryAlert.show();

                    }
                });
            }
        }

        public void bind(Comment comment) {
            // The divider line above an item is hidden only at adapter position 0.
            viewLine.setVisibility(getAdapterPosition() == 0 ? View.GONE : View.VISIBLE);
            // An empty name or comment, or a null thumbnail, clears that view's current content.
            if (!TextUtils.isEmpty(comment.name)) {
                labelName.setText(comment.name);
            } else {
                labelName.setText("");
            }
            if (!TextUtils.isEmpty(comment.comment)) {
                labelContent.setText(comment.comment.trim());
            } else {
                labelContent.setText("");
            }
            if (comment.thumbnail != null) {
                Glide.with(LVATabUtilities.context).load(comment.thumbnail)
                        .centerCrop()
                        .into(ivAvatar);
            } else {
                Glide.with(LVATabUtilities.context).load(comment.thumbnail)
                        .into(ivAvatar);
            }
            dataComment.setText(comment.getStringCommentDate());
            // A comment with 3 responses shows "3 " followed by the localized comments text; null
            // or empty responses hide the counter, so a recycled view does not keep an old count.
            if (comment.responses != null && comment.responses.size() > 0) {
                amountComment.setVisibility(View.VISIBLE);
                String txt = comment.responses.size() + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.comments_text));
                amountComment.setText(txt);

            }else{
                amountComment.setVisibility(View.GONE);
            }
        }
    }
}
