/** Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: handles a URI request. */
package com.sankuai.waimai.router.core;

public abstract class UriHandler {
    /** Returns true when this handler took the request. */
    public abstract boolean handle(UriRequest request);
}
