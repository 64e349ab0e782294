package com.selvivex.shigongbao.protocol;

/**
 * One attribute row as shown: its title and the formatted value.
 */
public class DeviceAttrProtocol {

    public String title;

    public String attr;

    public DeviceAttrProtocol(String title, String attr) {
        this.title = title;
        this.attr = attr;
    }
}
