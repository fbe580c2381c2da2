package com.brideno.audio;

public class Audio {
    /**
     * id provided by audio
     */
    public String idAudio;
    /**
     * id able to get source of audio
     */
    public String sourceId;
    public String urlImage;
    /**
     * The player treats audio with an equal URL as the one already loaded.
     */
    public String urlAudio;
    public String title;
}
