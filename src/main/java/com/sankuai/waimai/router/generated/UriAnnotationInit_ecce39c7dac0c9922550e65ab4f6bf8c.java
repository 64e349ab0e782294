/*
 * Maps the path /login, with empty scheme and host strings, to the login activity. The activity is
 * named by its full class name as a string, not by a class reference.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

/**
 * URI注解初始化器
 */
public class UriAnnotationInit_ecce39c7dac0c9922550e65ab4f6bf8c implements IUriAnnotationInit {

    @Override
    public void init(UriAnnotationHandler handler) {
        handler.register("", "", "/login", "com.selvivex.shigongbao.module.login.LoginActivity", false);
    }
}
