/*
 * Mirrors a saved address record with region, receiver, status and timestamp fields.
 */
package com.selvivex.shigongbao.protocol;

public class ProjectAddressProtocol {

    public int id;
    public String addressId;
    public int addressType;
    public String province;
    public String area;
    public String city;
    /**
     * Receiver fields are typed as Object, so callers must check the runtime type before use.
     */
    public Object receiverRealName;
    public Object receiverPhone;
    public String fullAddress;
    /**
     * createTime is an int here, unlike the long timestamps in other protocol classes.
     */
    public int createTime;
    public String userId;
    public String sysUpdateTime;
    public String latestLocation;
    public int addressStatus;
    public Object defaultStatus;

}
