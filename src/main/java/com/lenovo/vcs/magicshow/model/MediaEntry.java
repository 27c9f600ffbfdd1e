/*
 * Holds the fields of one media entry (local and server locations, first-frame picture,
 * orientation, size, bit rate, upload and edit state) and carries them through Parcels, along with
 * shared key strings and numeric codes. writeToParcel and readFromParacel handle the same fourteen
 * fields in the same order, with booleans as the ints 1 or 0. CREATOR builds each instance through
 * the Parcel constructor, which calls readFromParacel.
 */
package com.lenovo.vcs.magicshow.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaEntry implements Parcelable{
	/**
	 * These key strings and the view-type codes below are static but not final, so code can
	 * reassign them at run time.
	 */
	public static String MEDIA_FROM = "MEDIA_FROM";
	public static String MEDIA_ENTRY = "MEDIA_ENTRY";
	public static String MEDIA_VIEW_TYPE = "MEDIA_VIEW_TYPE";

    
    public static final int ACTIVITY_RESULT_MEDIA_SEND = 1;
    public static final int ACTIVITY_RESULT_MEDIA_UPLOAD_SUCCESS = 2;

    public static final String startAction = "com.lenovo.vctl.weaver.action.Chat.media";
    /**
     * The codes are chained from 0: PLAY 0, RECORD 1, PREVIEW 2, DOWNLOAD 3, FROM 4. Each is
     * computed once when the class loads, so changing PLAY later does not shift the others.
     */
    public static int Media_VIEW_TYPE_PLAY = 0x00;
    public static int Media_VIEW_TYPE_RECORD = Media_VIEW_TYPE_PLAY + 1;
    public static int Media_VIEW_TYPE_PREVIEW = Media_VIEW_TYPE_RECORD + 1;
    public static int Media_VIEW_TYPE_DOWNLOAD = Media_VIEW_TYPE_PREVIEW + 1;
    public static int Media_VIEW_FROM = Media_VIEW_TYPE_DOWNLOAD + 1;
    public static final String TYPE_PUBLISH_VIDEO_FEED = "publish_video";
    public static final String RESULT_UPLOAD_EXTRA = "upload_extra";
    public static final int RESULT_UPLOAD_SUCCESS = 0; 
    public static final int RESULT_UPLOAD_FAILED = 1;
    public static final String RESULT_UPLOAD_ERROR_EXTRA = "upload_error_extra";
    /**
     * This shares the value 1 with RESULT_UPLOAD_FAILED, so the two compare equal.
     */
    public static final int RESULT_UPLOAD_UNKONWN = 1;
    
    /**
     * An entry built with the no-argument constructor keeps these defaults: strings null, numbers
     * 0 and flags false.
     */
    private String from=null;  // null = no where
    private String to=null;    // null = no where
    private String url=null;   // null = no file
    private String firFramePicUrl=null;   // null = no file
    private int mOrientation = 0;
    
    private String serverid = null;  // null = no file
    private long size = 0;			//video file size
    private int rate = 0;				//video bit rate
  
    private String netUrl=null;   // null = no file
    private boolean isUpload=false;   // no upload
    private int videoEditID=0;
    
    private String serverUrl = null;
    private String serverFirstFrameUrl = null;
    
    private boolean isLastVideo = false;
    public boolean isLastVideo() {
        return isLastVideo;
    }
    public void setLastVideo(boolean isLastVideo) {
        this.isLastVideo = isLastVideo;
    }
    
    public boolean isUpload() {
		return isUpload;
	}
	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
	public String getFrom() {
        return from;
    }
    public void setFrom(String from) {
        this.from = from;
    }
    public String getTo() {
        return to;
    }
    public void setTo(String to) {
        this.to = to;
    }
    public void setOrientation(int ori) {
    	mOrientation = ori;
    }
    
    public int getOrientation() {
    	return mOrientation;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setFirFrameUrl(String url) {
    	this.firFramePicUrl = url;
    }
    public String getFirFrameUrl() {
        return firFramePicUrl;
    }
    public int getRate() {
        return rate;
    }
    public void setRate(int rate) {
        this.rate = rate;
    }
    public long getSize() {
        return size;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public String getNetUrl() {
        return netUrl;
    }
    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }
    
    public int getVideoEditId() {
        return videoEditID;
    }
    public void setVideoEditId(int videoEditID) {
        this.videoEditID = videoEditID;
    }
    
    public String getServerid() {
		return serverid;
	}
	public void setServerid(String serverid) {
		this.serverid = serverid;
	}
	
    public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
    public String getServerFirstFrameUrl() {
		return serverFirstFrameUrl;
	}
	public void setServerFirstFrameUrl(String serverFirstFrameUrl) {
		this.serverFirstFrameUrl = serverFirstFrameUrl;
	}
	public static final Parcelable.Creator<MediaEntry> CREATOR = new Parcelable.Creator<MediaEntry>() {
        public MediaEntry createFromParcel(Parcel parcel) {
            return new MediaEntry(parcel);
        }
        public MediaEntry[] newArray(int size) {
            return new MediaEntry[size];
        }
    };
    
    public MediaEntry() {
        
    }
    /**
     * Fills the new instance from the Parcel. The Parcel must have been written by writeToParcel,
     * so its read position meets the fields in order.
     */
    public MediaEntry(Parcel in) {
        readFromParacel(in);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes fourteen values. size goes as a long, and both booleans go as ints: 1 for true, 0 for
     * false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(url);
        dest.writeString(firFramePicUrl);
        dest.writeInt(mOrientation);
        dest.writeString(serverid);
        dest.writeLong(size);
        dest.writeInt(rate);
        dest.writeString(netUrl);
        dest.writeInt(isUpload?1:0);
        dest.writeInt(videoEditID);
        dest.writeString(serverUrl);
        dest.writeString(serverFirstFrameUrl);
        dest.writeInt(isLastVideo?1:0);
       
    }
    /**
     * This is public, so it can also refill an existing entry. Reads must keep the writeToParcel
     * order and types, or each later value comes from the wrong slot.
     */
    public void readFromParacel(Parcel in) {
        from = in.readString();
        to = in.readString();
        url = in.readString();
        firFramePicUrl = in.readString();
        mOrientation = in.readInt();
        serverid = in.readString();
        size = in.readLong();
        rate = in.readInt();
        netUrl = in.readString();
        // Only 1 becomes true; any other int read here gives false.
        isUpload = in.readInt() == 1;
        videoEditID = in.readInt();
        serverUrl = in.readString();
        serverFirstFrameUrl = in.readString();
        isLastVideo = in.readInt() == 1;
    }
}
