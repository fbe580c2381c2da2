// Stand-in for the Cast SDK's MediaInfo (not served here): the media item loaded on a Cast device.
package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty()) throw new IllegalArgumentException("contentId cannot be empty");
            info = new MediaInfo(contentId);
        }

        /** The stand-in device plays every stream the same way. */
        public Builder setStreamType(int streamType) {
            return this;
        }

        /** The stand-in device decodes nothing, so the type is not kept. */
        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
