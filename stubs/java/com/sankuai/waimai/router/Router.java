/** Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: entry point that starts URIs. */
package com.sankuai.waimai.router;

import android.content.Context;

import com.sankuai.waimai.router.core.RootUriHandler;
import com.sankuai.waimai.router.core.UriRequest;

public class Router {
    private static RootUriHandler root;

    public static void init(RootUriHandler rootHandler) {
        root = rootHandler;
    }

    public static void startUri(Context context, String uri) {
        startUri(new UriRequest(context, uri));
    }

    public static void startUri(UriRequest request) {
        if (root == null) {
            throw new IllegalStateException("Router.init was not called");
        }
        root.startUri(request);
    }
}
