/*
 * Reads the channel info reply, keeping only its "videos" array as a list of Resource objects;
 * null when the reply has no videos key.
 */
package org.quavero.app.safe.models.laboratory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.quavero.app.safe.models.Resource;

/**
 * Reply of channel/channelinfo: the channel's videos.
 */
public class ChannelInfo {

    @SerializedName("videos")
    @Expose
    private ArrayList<Resource> videos;

    public ArrayList<Resource> getVideos() {
        return videos;
    }
}
