/** Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: registers regex routes. */
package com.sankuai.waimai.router.regex;

public interface IRegexAnnotationInit {
    void init(RegexAnnotationHandler handler);
}
