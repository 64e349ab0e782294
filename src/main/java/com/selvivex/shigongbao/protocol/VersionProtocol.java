package com.selvivex.shigongbao.protocol;

/**
 * The newest app version from /version/get. enforceStatus 1 forces the update, as does an
 * installed version code below minVersion.
 */
public class VersionProtocol {

    public int version;

    public int minVersion;

    public int enforceStatus;

    public String versionDesc;

    public String downloadLinks;
}
