/*
 * Records the URI initializer with ServiceLoader under the IUriAnnotationInit interface, keyed by
 * that class's full name, given as a class literal too, with false passed.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.generated.UriAnnotationInit_ecce39c7dac0c9922550e65ab4f6bf8c;
import com.sankuai.waimai.router.service.ServiceLoader;

/**
 * Service注入器
 */
public class ServiceInit_a1a2656080ed6889c4f878e40de260f5 {

    public static void init() {
        ServiceLoader.put(IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_ecce39c7dac0c9922550e65ab4f6bf8c",
                UriAnnotationInit_ecce39c7dac0c9922550e65ab4f6bf8c.class,
                false);
    }
}
