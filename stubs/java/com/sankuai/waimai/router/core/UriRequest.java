/** Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: one request to open a URI. */
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class UriRequest {
    private final Context context;
    private final Uri uri;
    private final Bundle extras = new Bundle();

    public UriRequest(Context context, String uri) {
        this.context = context;
        this.uri = Uri.parse(uri);
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    /** Extras handed to the page that handles the request. */
    public Bundle getExtras() {
        return extras;
    }
}
