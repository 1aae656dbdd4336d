// Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (the code's c.c.a;
// not served). It runs no local proxy, so it gives back the original URL, as the real library does
// when it cannot proxy.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
