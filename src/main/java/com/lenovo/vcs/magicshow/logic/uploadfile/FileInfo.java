/*
 * A mutable holder filled through setters after the empty constructor; path and type stay null
 * until set, and the two constants hold the type strings "video" and "image".
 */
package com.lenovo.vcs.magicshow.logic.uploadfile;

/**
 * One file of an upload: its local path and its type, which HttpPostFile uses as the form field
 * name and file name of the part.
 */
public class FileInfo {
    public static final String VIDEO_NAME = "video";
    public static final String IMAGE_NAME = "image";

    private String mLocalPath;
    private String mType;

    public FileInfo() {
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
