/** Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: the handler every request starts at. */
package com.sankuai.waimai.router.core;

import android.content.Context;

public abstract class RootUriHandler extends UriHandler {
    private final Context context;

    public RootUriHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void startUri(UriRequest request) {
        if (!handle(request)) {
            Debugger.fatal("no handler for " + request.getUri());
        }
    }
}
