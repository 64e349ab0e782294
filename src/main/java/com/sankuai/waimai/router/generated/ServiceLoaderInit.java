package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.generated.service.ServiceInit_a1a2656080ed6889c4f878e40de260f5;
import com.sankuai.waimai.router.regex.IRegexAnnotationInit;
import com.sankuai.waimai.router.service.ServiceLoader;

/**
 * ServiceLoader初始化
 */
public class ServiceLoaderInit {

    public static void init() {
        ServiceInit_a1a2656080ed6889c4f878e40de260f5.init();
        // Registers the regex initializer the same way the service init registers the URI initializer.
        ServiceLoader.put(IRegexAnnotationInit.class,
                "com.sankuai.waimai.router.generated.RegexAnnotationInit_3c5baa04355421dd0c8bbb6e164d826d",
                RegexAnnotationInit_3c5baa04355421dd0c8bbb6e164d826d.class,
                false);
    }
}
