/** Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: registers page routes. */
package com.sankuai.waimai.router.common;

public interface IUriAnnotationInit {
    void init(UriAnnotationHandler handler);
}
