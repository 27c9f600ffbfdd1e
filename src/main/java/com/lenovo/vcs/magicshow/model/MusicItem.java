/*
 * A plain bean whose accessors keep the m prefix of its fields; both strings are null until set,
 * while the "no music" entry sets them to empty strings.
 */
package com.lenovo.vcs.magicshow.model;

/**
 * One entry of the music list: the mp3 base name under assets/Music and its type label. The
 * "no music" entry has empty strings.
 */
public class MusicItem {
    private String mName;
    private String mType;

    public MusicItem() {

    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }
}
