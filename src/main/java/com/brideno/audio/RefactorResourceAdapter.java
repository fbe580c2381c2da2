package com.brideno.audio;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends {@link BaseAdapter}<{@link Resource}, {@link BaseHolder}>
 */
public class RefactorResourceAdapter extends BaseAdapter<Resource, BaseHolder> {

    /**
     * These values are the view types for the RecyclerView. They must stay distinct from each
     * other and from what the base adapter returns for other types.
     */
    public static final int PNG = 1001;
    public static final int MP3 = 1002;
    public static final int PDF = 1003;
    public static final int EPUB = 1004;
    public static final int JPG = 1005;
    public static final int M4A = 1006;

    /**
     * Interface definition for a callback to be invoked when a view is clicked.
     */
    public interface OnItemClickListener {
        /**
         * Called when a view has been clicked.
         *
         * @param position The position of the View in the RecyclerView.
         */
        void onClickPNGListener(int position);

        /**
         * Called when a view has been clicked.
         *
         * @param position The position of the View in the RecyclerView.
         */
        void onClickPDFListener(int position);

        /**
         * Called when a view has been clicked.
         *
         * @param position The position of the View in the RecyclerView.
         */
        void onClickEPubListener(int position);

        /**
         * Called when a view has been clicked.
         *
         * @param position The position of the View in the RecyclerView.
         */
        void onClickJPGListener(int position);

        /**
         * Called when a resource of a video that is not purchased has been clicked.
         */
        void onPurchaseVideo();
    }

    /**
     * Singleton audio player.
     */
    private AudioPlayer audioPlayer = AudioPlayerImpl.getInstance();

    /**
     * RecyclerViewHolder's title text color.
     */
    private int textColor;

    /**
     * Video the resources belong to; its purchase state decides what a click does.
     */
    private Video parentVideo;

    /**
     * Implements the callback interface {@link #setListener(OnItemClickListener)}
     */
    private OnItemClickListener listener;

    /**
     * @param inflater
     * @param textColor    {@link #textColor}
     * @param listener     {@link #listener}
     * @param parentVideo {@link #parentVideo}
     */
    public RefactorResourceAdapter(LayoutInflater inflater, int textColor, OnItemClickListener listener, Video parentVideo) {
        super(inflater);
        this.textColor = textColor;
        this.parentVideo = parentVideo;
        this.listener = listener;
    }

    /**
     * Binds layout to different ViewHolder depend on View Type
     *
     * @param parent
     * @param viewType one of {@link #JPG}, {@link #MP3}, {@link #M4A}, {@link #PDF}, {@link #EPUB}, {@link #PNG}
     * @return {@link BaseHolder}
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder viewHolder;
        // Every holder inflates the same layout. Each subclass hides the parts it does not use,
        // because a recycled view keeps the visibility set by its last bind.
        View view = inflater.inflate(R.layout.layout_item_resource, parent, false);
        switch (viewType) {
            case JPG:
                viewHolder = new JPGViewHolder(view);
                break;
            case M4A:
            // M4A and MP3 share one holder, so both get the inline player controls and the
            // download button.
            case MP3:
                viewHolder = new DownloadButtonMP3ViewHolder(view);
                break;
            case PDF:
                viewHolder = new PDFViewHolder(view);
                break;
            case EPUB:
                viewHolder = new EPubViewHolder(view);
                break;
            case PNG:
                viewHolder = new PNGViewHolder(view);
                break;
            default:
                // The plain holder sets only the title. The audio controls, download button and
                // thumbnail keep whatever state the layout gives them.
                viewHolder = new ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void setDataSource(List<Resource> dataSource) {
        try {
            // Builds a new filtered list rather than keeping the caller's list, so later changes
            // to that list do not reach the adapter until setDataSource is called again.
            this.dataSource = new ArrayList<>(dataSource.size());
            for (Resource resource : dataSource) {
                // matches() tests the whole string as a regular expression, so only a type of
                // exactly "zip" is dropped; "ZIP" or "zipx" stay in the list. A null type throws
                // NullPointerException, which the catch below does not handle.
                if (!resource.getType().matches("zip")) {
                    this.dataSource.add(resource);
                }
            }
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns view type.
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The type string is matched case-sensitively, so "PNG" or "Mp3" fall to the default
        // branch. That row then gets the plain ViewHolder, unless the base adapter's value happens
        // to equal one of the constants above.
        String resourceType = dataSource.get(position).getType();
        switch (resourceType) {
            case "png":
                return PNG;
            case "pdf":
                return PDF;
            case "mp3":
                return MP3;
            case "epub":
                return EPUB;
            case "jpg":
                return JPG;
            case "m4a":
                return M4A;
            default:
                return super.getItemViewType(position);
        }
    }


    /**
     * Sets {@link #listener} callback.
     *
     * @param listener
     */
    public void setListener(OnItemClickListener listener) {
        // Replaces the callback passed to the constructor. Click handlers read the field when
        // clicked, so existing rows use the new listener without rebinding.
        this.listener = listener;
    }

    /**
     * Base class to all view holders in {@link RefactorResourceAdapter}.
     * <p>
     * Handles simple views like the resource title.
     */
    class ViewHolder extends BaseHolder<Resource> {
        protected ImageView imgPlayPauseAudio;
        protected ImageView imgForwardAudio;
        protected ImageView backward;
        protected ProgressBar progressBarAudio;
        protected LinearLayout layoutAudioPlayerControl;
        protected TextView textTitle;
        protected TextView textInfo;
        protected ImageView imgThumbnail;
        protected DownloadMp3Layout downloadMp3Layout;

        /**
         * Binds item view to support UI.
         * <p>
         * Binds view listed bellow:
         * - layoutAudioPlayerControl
         * - textTitle
         * - textInfo
         * - imgThumbnail
         * - downloadMp3Layout
         *
         * @param itemView an inflated view of {@link R.layout#layout_item_resource}
         */
        ViewHolder(View itemView) {
            super(itemView);
            // The highlight tint is applied once when the holder is created. A later change to the
            // highlight reaches only holders created afterwards.
            int highlight = GetPropertiesApp.getHighlightHEX();

            layoutAudioPlayerControl = itemView.findViewById(R.id.layout_audio_player_control);

            textTitle = itemView.findViewById(R.id.text_title);
            textTitle.setTextColor(textColor);
            textTitle.setTypeface(LVATabUtilities.getCustomFont1());

            textInfo = itemView.findViewById(R.id.text_info);
            textInfo.setTextColor(Color.rgb(153, 153, 153));
            textInfo.setTypeface(LVATabUtilities.getCustomFont1());

            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            imgThumbnail.setColorFilter(highlight);

            downloadMp3Layout = itemView.findViewById(R.id.download_mp3);
        }

        @Override
        public void bind(Resource data, int position) {
            // A tab becomes six spaces, e.g. "1\tIntro" shows as "1      Intro".
            String title = data.getTitle().replace("\t", "      ");
            textTitle.setText(title);
        }
    }

    /**
     * ViewHolder with the {@link R.drawable#ic_book_outlines} icon for JPG resources.
     */
    class JPGViewHolder extends ViewHolder {

        /**
         * Calls {@link OnItemClickListener#onClickJPGListener(int)} on click, or
         * {@link OnItemClickListener#onPurchaseVideo()} if the video must be purchased first.
         *
         * @param itemView
         */
        JPGViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Resource data, int position) {
            super.bind(data, position);
            textInfo.setText("JPG");
            // Hidden on each bind because the shared layout also contains the MP3 download button.
            downloadMp3Layout.setVisibility(View.GONE);
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_book_outlines).into(imgThumbnail);
            layoutAudioPlayerControl.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row is open if the video is purchased, or its product id is exactly "0" or
                    // "Free" (case-sensitive). The product id must be non-null whenever the video
                    // is not purchased, since equals is called on it.
                    if (parentVideo.isPurchased()
                            || parentVideo.getProductId().equals("0")
                            || parentVideo.getProductId().equals("Free")) {
                        // position is the value captured at bind time, not looked up at click
                        // time.
                        listener.onClickJPGListener(position);
                    } else {
                        listener.onPurchaseVideo();
                    }
                }
            });
        }
    }

    /**
     * ViewHolder with the {@link R.drawable#ic_book_outlines} icon for {@link R.string#pdf} UI.
     */
    class PDFViewHolder extends ViewHolder {

        /**
         * Calls {@link OnItemClickListener#onClickPDFListener(int)} on click, or
         * {@link OnItemClickListener#onPurchaseVideo()} if the video must be purchased first.
         *
         * @param itemView
         */
        PDFViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Resource data, int position) {
            super.bind(data, position);
            textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_book_outlines).into(imgThumbnail);
            layoutAudioPlayerControl.setVisibility(View.GONE);
            downloadMp3Layout.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentVideo.isPurchased()
                            || parentVideo.getProductId().equals("0")
                            || parentVideo.getProductId().equals("Free")) {
                        listener.onClickPDFListener(position);
                    } else {
                        listener.onPurchaseVideo();
                    }
                }
            });
        }
    }

    /**
     * MP3 and M4A ViewHolder with a download button.
     * <p>
     * Downloading is enabled only if the parent video is purchased. Otherwise, a click on the
     * <p>
     * download button asks to purchase the video.
     */
    class DownloadButtonMP3ViewHolder extends MP3ViewHolder {

        /**
         * @param itemView
         */
        DownloadButtonMP3ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Resource data, int position) {
            super.bind(data, position);
            downloadMp3Layout.setVisibility(View.VISIBLE);
            // Ties the download layout to this resource id on the shared downloader. Every rebind
            // does this again, so a recycled holder follows its new resource.
            Mp3Downloader.getInstance().setLayout(downloadMp3Layout, data.getResourceId());
            downloadMp3Layout.setSourceData(data.getResourceId(), data.getTitle(), data.getFullUrl());

            // Download is gated on isPurchased alone. A video with product id "0" or "Free" can
            // play its audio here but shows the download button disabled.
            if (parentVideo.isPurchased()) {
                downloadMp3Layout.setDisableDownload(false);
                // Clears any purchase prompt left from an earlier bind of this recycled holder for
                // an unpurchased video.
                downloadMp3Layout.setOnClickListener(null);
            } else {
                downloadMp3Layout.setDisableDownload(true);
                downloadMp3Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPurchaseVideo();
                    }
                });
            }

        }

        @Override
        protected void setupOnClickItemView(Resource resource) {
            // Same free-or-purchased rule as the other rows. Compared with the parent method, this
            // one also hides the mini controller once playback starts.
            if (parentVideo.isPurchased()
                    || parentVideo.getProductId().equals("0")
                    || parentVideo.getProductId().equals("Free")) {

                if (onPlayAudio(resource, parentVideo)) {
                    notifyDataSetChanged();
                    MiniAudioController.getInstance().hideMiniMp3Controller(LVATabUtilities.context);
                }
            } else {
                listener.onPurchaseVideo();
            }
        }
    }

    /**
     * ViewHolder with the {@link R.drawable#ic_volume} icon and audio controls for MP3 and M4A resources.
     */
    class MP3ViewHolder extends ViewHolder {

        /**
         * Binds the play/pause, forward and backward buttons and the progress bar.
         *
         * @param itemView
         */
        MP3ViewHolder(View itemView) {
            super(itemView);
            int highlight = GetPropertiesApp.getHighlightHEX();

            imgPlayPauseAudio = itemView.findViewById(R.id.img_play_pause_audio);
            imgForwardAudio = itemView.findViewById(R.id.img_forward_audio);
            // Forward and rewind icons are loaded once per holder here, not on every bind.
            Glide.with(LVATabUtilities.context).load(R.drawable.fastforward_15_seconds).into(imgForwardAudio);
            progressBarAudio = itemView.findViewById(R.id.progress_bar_duration_audio);
            backward = itemView.findViewById(R.id.img_backward_audio);
            Glide.with(LVATabUtilities.context).load(R.drawable.rewind_15_seconds).into(backward);

            imgPlayPauseAudio.setColorFilter(highlight);
            imgForwardAudio.setColorFilter(highlight);
            backward.setColorFilter(highlight);
        }

        @Override
        public void bind(Resource resource, int position) {
            super.bind(resource, position);
            textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.audio)));
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_volume).into(imgThumbnail);

            // update layoutAudioPlayerControl visibility
            if (audioPlayer.isPlaying(resource.getResourceId())) {
                layoutAudioPlayerControl.setVisibility(View.VISIBLE);
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_pause_media).into(imgPlayPauseAudio);
                // The player is a singleton with one feedback slot. Binding another playing row
                // replaces this callback, so progress updates reach only the most recently bound
                // playing row.
                audioPlayer.setFeedBackAudio(new AudioPlayerImpl.FeedBackAudio() {
                    @Override
                    public void onSeekTo(float millisecond) {
                    }

                    @Override
                    public void onSeekToPercent(float percent) {
                        // Rounds to the nearest whole step, e.g. 42.6 becomes 43 and 42.4 becomes
                        // 42.
                        int newProgress = Math.round(percent);
                        progressBarAudio.setProgress(newProgress);
                    }

                    @Override
                    public void completed() {
                        // On completion the player is paused and the icon goes back to play, so
                        // the next tap resumes through the same button.
                        audioPlayer.pause();
                        Glide.with(LVATabUtilities.context).load(R.drawable.ic_play_media).into(imgPlayPauseAudio);
                    }

                    @Override
                    public void onStart() {
                        if (itemView != null) {
                            textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.audio)));
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
                // Shows the loading label until the player reports ready. onStart puts the "audio"
                // label back.
                if (!audioPlayer.isReally()) {
                    textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.loading_with_dot)));
                }
            } else {
                // INVISIBLE keeps the controls' space, so playing and idle rows have the same
                // height.
                layoutAudioPlayerControl.setVisibility(View.INVISIBLE);
            }

            // setup audio controller
            imgPlayPauseAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts on whatever the player currently holds, which is not necessarily this
                    // row's resource.
                    if (!audioPlayer.isPlaying()) {
                        audioPlayer.resume();
                        Glide.with(LVATabUtilities.context).load(R.drawable.ic_pause_media).into(imgPlayPauseAudio);
                    } else {
                        audioPlayer.pause();
                        Glide.with(LVATabUtilities.context).load(R.drawable.ic_play_media).into(imgPlayPauseAudio);
                    }
                }
            });

            imgForwardAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioPlayer.forward();
                }
            });

            backward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioPlayer.backward();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupOnClickItemView(resource);
                }
            });
        }

        /**
         * Performs click on the audio resource in ItemView.
         * <p>
         * Plays the resource if the parent video is purchased or free. Otherwise, asks to
         * <p>
         * purchase the video.
         *
         * @param resource
         */
        protected void setupOnClickItemView(Resource resource) {
            if (parentVideo.isPurchased()
                    || parentVideo.getProductId().equals("0")
                    || parentVideo.getProductId().equals("Free")) {
                // play() returning true triggers a full refresh. That lets every row recheck
                // isPlaying, so only the new resource shows controls.
                if (onPlayAudio(resource, parentVideo)) {
                    notifyDataSetChanged();
                }

            } else {
                listener.onPurchaseVideo();
            }
        }
    }

    /**
     * ViewHolder with the {@link R.drawable#ic_book_outlines} icon for {@link R.string#png} UI.
     */
    class PNGViewHolder extends ViewHolder {

        /**
         * Calls {@link OnItemClickListener#onClickPNGListener(int)} on click, or
         * {@link OnItemClickListener#onPurchaseVideo()} if the video must be purchased first.
         *
         * @param itemView
         */
        PNGViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Resource data, int position) {
            super.bind(data, position);
            downloadMp3Layout.setVisibility(View.GONE);
            textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.png)));
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_book_outlines).into(imgThumbnail);
            layoutAudioPlayerControl.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentVideo.isPurchased()
                            || parentVideo.getProductId().equals("0")
                            || parentVideo.getProductId().equals("Free")) {
                        listener.onClickPNGListener(position);
                    } else {
                        listener.onPurchaseVideo();
                    }
                }
            });
        }
    }

    /**
     * ViewHolder with the {@link R.drawable#ic_book_outlines} icon for {@link R.string#epub} UI.
     */
    class EPubViewHolder extends ViewHolder {

        /**
         * Calls {@link OnItemClickListener#onClickEPubListener(int)} on click, or
         * {@link OnItemClickListener#onPurchaseVideo()} if the video must be purchased first.
         *
         * @param itemView
         */
        EPubViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Resource data, int position) {
            super.bind(data, position);
            textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.epub)));
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_book_outlines).into(imgThumbnail);
            layoutAudioPlayerControl.setVisibility(View.GONE);
            downloadMp3Layout.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentVideo.isPurchased()
                            || parentVideo.getProductId().equals("0")
                            || parentVideo.getProductId().equals("Free")) {
                        listener.onClickEPubListener(position);
                    } else {
                        listener.onPurchaseVideo();
                    }
                }
            });
        }
    }

    /**
     * Plays the resource as audio, with the parent video's medium thumbnail as image.
     *
     * @param resource The {@link Resource} to be played.
     * @param video The {@link Video} which resource belongs to.
     * @return the result of {@link AudioPlayer#play}
     */
    private boolean onPlayAudio(Resource resource, Video video) {
        Audio audio = new Audio();
        audio.title = resource.getTitle();
        audio.urlAudio = resource.getFullUrl();
        // The image comes from the adapter's parentVideo, while sourceId comes from the video
        // argument. Both callers pass parentVideo, so the two agree.
        audio.urlImage = parentVideo.getThumbnailURI("medium");
        audio.idAudio = resource.getResourceId();
        audio.sourceId = video.getId();
        // Callers refresh the list only when this returns true.
        return audioPlayer.play(audio);
    }
}
