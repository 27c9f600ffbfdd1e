/*
 * A read-only result holder: no code here assigns the fields, so they keep whatever is placed in
 * them from outside this class, and otherwise hold null, or 0 for createAt.
 */
package com.lenovo.vcs.magicshow.model;

import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

/**
 * Answer of a video upload or a share-link change: where the shared video, its play page and its
 * picture can be reached.
 */
public class ShareItem extends AbstractJsonObject {
    private String videoUrl;
    private String playUrl;
    private String picUrl;
    private long createAt;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public long getCreateAt() {
        return createAt;
    }
}
