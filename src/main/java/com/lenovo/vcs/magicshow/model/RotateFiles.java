/*
 * Holds seven fields (id, picture url, type, redirect url, sort order, creation time and local
 * file path) and passes them through Parcels. writeToParcel writes the fields in
 * constructor-argument order, so CREATOR can rebuild an entry by passing the reads straight to the
 * full constructor.
 */
package com.lenovo.vcs.magicshow.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RotateFiles implements Parcelable {
    private int mId;
    private String mPicUrl;
    private int mType;
    private String mRedirectUrl;
    /**
     * This is a float, so the Parcel writes and reads it with writeFloat and readFloat to stay in
     * step.
     */
    private float mSortOrder;
    private long mCreateAt;
    private String mLocalFile;
    /**
     * Type code 1. mType is stored as given, and nothing checks it against this constant.
     */
    public static final int TYPE_PHOTO = 1;
    
    /**
     * Leaves the id, type, sort order and time at 0 and the strings null, to be filled through the
     * setters.
     */
    public RotateFiles() {
        
    }
    
    /**
     * The argument order matches the Parcel order, and CREATOR relies on that.
     */
    public RotateFiles(int id, String picurl, int type, String redirecturl, float sortOrder, long createAt,String localFile) {
        this.mId = id;
        this.mPicUrl = picurl;
        this.mType = type;
        this.mRedirectUrl = redirecturl;
        this.mSortOrder = sortOrder;
        this.mCreateAt = createAt;
        this.mLocalFile = localFile;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mPicUrl);
        dest.writeInt(mType);
        dest.writeString(mRedirectUrl);
        dest.writeFloat(mSortOrder);
        dest.writeLong(mCreateAt);
        dest.writeString(mLocalFile);
    }

    /**
     * If a field is added, it must go at the same position in writeToParcel, the constructor
     * arguments and these reads.
     */
    public static final Parcelable.Creator<RotateFiles> CREATOR = new Parcelable.Creator<RotateFiles>() {
        public RotateFiles createFromParcel(Parcel in) {
            // Arguments are read left to right, in the order writeToParcel writes the fields.
            return new RotateFiles(in.readInt(), in.readString(), in.readInt(), in.readString(),
                    in.readFloat(), in.readLong(), in.readString());
        }
        public RotateFiles[] newArray(int size) {
            return new RotateFiles[size];
        }
    };
    
    public String  getLocalFile() {
        return mLocalFile;
    }
    public void setLocalFile(String mlocalFile) {
        this.mLocalFile = mlocalFile;
    }
    
    public int getId() {
        return mId;
    }
    public void setId(int mId) {
        this.mId = mId;
    }
    public String getPicUrl() {
        return mPicUrl;
    }
    public void setPicUrl(String mPicUrl) {
        this.mPicUrl = mPicUrl;
    }
    public int getType() {
        return mType;
    }
    public void setType(int mType) {
        this.mType = mType;
    }
    public String getRedirectUrl() {
        return mRedirectUrl;
    }
    public void setRedirectUrl(String mRedirectUrl) {
        this.mRedirectUrl = mRedirectUrl;
    }
    public float getSortOrder() {
        return mSortOrder;
    }
    public void setSortOrder(float mSortOrder) {
        this.mSortOrder = mSortOrder;
    }
    public long getCreateAt() {
        return mCreateAt;
    }
    public void setCreateAt(long mCreateAt) {
        this.mCreateAt = mCreateAt;
    }
    
}
