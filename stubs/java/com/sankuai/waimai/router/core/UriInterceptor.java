/** Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: runs before a handler. */
package com.sankuai.waimai.router.core;

public interface UriInterceptor {
    /** Returns true to stop the request before its handler runs. */
    boolean intercept(UriRequest request);
}
