/*
 * Wraps a list of Resource items, and setVideos returns the instance so the call can be chained.
 */
package org.quavero.app.safe.models;

import java.util.ArrayList;

public class ResourcesResponse {

    private ArrayList<Resource> videos;

    public ArrayList<Resource> getVideos() {
        return videos;
    }

    public ResourcesResponse setVideos(ArrayList<Resource> videos) {
        this.videos = videos;
        return this;
    }
}
