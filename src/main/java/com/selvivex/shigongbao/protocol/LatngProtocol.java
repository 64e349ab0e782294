/*
 * Groups a target id with its longitude, the dimension value and a location type, all as strings.
 */
package com.selvivex.shigongbao.protocol;

public class LatngProtocol {

    public String dimension;
    public String locationType;
    public String longitude;
    public String targetId;

}
