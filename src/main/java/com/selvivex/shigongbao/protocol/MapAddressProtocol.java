/*
 * Carries a picked map location with coordinates, names and region parts as strings, serializable
 * and printable.
 */
package com.selvivex.shigongbao.protocol;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing fields changes it and stops older serialized copies from reading.
 */
public class MapAddressProtocol implements Serializable{
    public String lat;
    public String lng;
    public String addressName;
    public String fullAddress;
    public String province;
    public String city;
    public String district;

    @Override
    public String toString() {
        // Prints every field with a label that differs from the class name; a null field appears
        // as 'null' in quotes.
        return "MapAddressBean{" +
                "lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", addressName='" + addressName + '\'' +
                ", fullAddress='" + fullAddress + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                '}';
    }
}
