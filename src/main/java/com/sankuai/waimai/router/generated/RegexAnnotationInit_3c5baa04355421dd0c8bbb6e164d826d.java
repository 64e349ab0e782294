/*
 * Registers two regex routes on the given handler. URIs with the selvivex scheme and action host
 * go to an action handler, and any http or https URI goes to a browser handler.
 */
package com.sankuai.waimai.router.generated;

import com.selvivex.lib.router.compact.ActionUriHandler;
import com.selvivex.lib.router.compact.BrowserUriHandler;
import com.sankuai.waimai.router.regex.IRegexAnnotationInit;
import com.sankuai.waimai.router.regex.RegexAnnotationHandler;

/**
 * Regex注解初始化器
 */
public class RegexAnnotationInit_3c5baa04355421dd0c8bbb6e164d826d implements IRegexAnnotationInit {

    @Override
    public void init(RegexAnnotationHandler handler) {
        handler.register("^selvivex://action/.*", new ActionUriHandler(), false, Integer.MAX_VALUE);
        handler.register("^http(s)?://.*", new BrowserUriHandler(), false, 0);
    }
}
