package com.lenovo.vcs.magicshow.model;

/**
 * Base for models identified by a string id. mId is public, so it can also be set without setId.
 */
public class BaseModel {

    /**
     * The id of the model
     */
    public String mId;
    
    public String getId() {
        return mId;
    }

    public void setId(String pId) {
        mId = pId;
    }
}
