/*
 * A plain bean mirroring one table row: the id defaults to 0 and the name and version to null
 * until their setters run. The version is stored as text, so any ordering of versions is left to
 * callers.
 */
package com.lenovo.vcs.magicshow.model;

/**
 * The stored version of one server interface (a row of the ServerInterfaceVersion table).
 */
public class ServerInterfaceVersion {
    private int mId;
    private String mInterfaceName;
    private String mVersion;

    public ServerInterfaceVersion() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getInterfaceName() {
        return mInterfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.mInterfaceName = interfaceName;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }
}
