/*
 * Stores nine account fields as get/set properties and flattens them into a Parcel to pass between
 * components. writeToParcel and CREATOR must handle the fields in exactly the same order and
 * types, because a Parcel carries no field names. A new field has to be added at the same position
 * in both.
 */
package com.lenovo.vcs.magicshow.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable{
    private String mThirdToken;
    private String mUserId;
    private String mThirdUid;
    /**
     * This is 0 in a new instance, but cleanInfo sets it to -1.
     */
    private int mUserSource;
    private String mName;
    private String mNickName;
    private String mHeadPic;
    private String mYouyueToken;
    private String mYouyueId;

    public AccountInfo() {
    }

    /**
     * Resets the tokens, ids and user source to null and -1, but keeps mName, mNickName and
     * mHeadPic.
     */
    public void cleanInfo() {
        mThirdToken = null;
        mUserId = null;
        mThirdUid = null;
        mUserSource = -1;
        mYouyueToken = null;
        mYouyueId = null;
    }

    public void setThirdToken(String thirdtoken) {
        mThirdToken = thirdtoken;
    }

    public String getThirdToken() {
        return mThirdToken;
    }

    public void setThirdUid(String thirduid) {
        mThirdUid = thirduid;
    }

    public String getThirdUid() {
        return mThirdUid;
    }

    public void setUserId(String userid) {
        mUserId = userid;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserSource(int usersource) {
        mUserSource = usersource;
    }

    public int getUserSource() {
        return mUserSource;
    }

    public void setYouyueToken(String youyuetoken) {
        mYouyueToken = youyuetoken;
    }

    public String getYouyueToken() {
        return mYouyueToken;
    }

    public void setYouyueId(String youyueid) {
        mYouyueId = youyueid;
    }

    public String getYouyueId() {
        return mYouyueId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setNickName(String name) {
        mNickName = name;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setHeadPic(String name) {
        mHeadPic = name;
    }

    public String getHeadPic() {
        return mHeadPic;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mThirdToken);
        dest.writeString(mUserId);
        dest.writeString(mThirdUid);
        // This int is the fourth value. CREATOR must read it with readInt at the same place, or
        // every later string shifts.
        dest.writeInt(mUserSource);
        dest.writeString(mName);
        dest.writeString(mNickName);
        dest.writeString(mHeadPic);
        dest.writeString(mYouyueToken);
        dest.writeString(mYouyueId);
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        // Builds through the no-argument constructor and sets the private fields directly, which
        // the nested anonymous class may do.
        public AccountInfo createFromParcel(Parcel in) {
            AccountInfo info = new AccountInfo();
            info.mThirdToken = in.readString();
            info.mUserId = in.readString();
            info.mThirdUid = in.readString();
            info.mUserSource = in.readInt();
            info.mName = in.readString();
            info.mNickName = in.readString();
            info.mHeadPic = in.readString();
            info.mYouyueToken = in.readString();
            info.mYouyueId = in.readString();
            return info;
        }
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

}
