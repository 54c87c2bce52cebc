/*
 * getInstance turns any context into its application context and rebuilds the queue, stopping the
 * old one, only when that context differs from the stored one; callers then send requests through
 * getRequestQueue.
 */
package com.bravavan.threetree.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的volley请求队列；设置了系统属性threetree.server时，所有请求发往该服务器（保留路径和参数）
 */
public class RequestQueueFactory
{
    private static RequestQueueFactory instance;
    private Context context;
    private RequestQueue requestQueue;

    private RequestQueueFactory(Context context)
    {
        this.context = context;
        // Read once at construction, so changing the property later has no effect until a new
        // instance is built.
        final String server = System.getProperty("threetree.server");
        HurlStack.UrlRewriter rewriter = null;
        if (server != null && server.length() > 0)
        {
            final Uri target = Uri.parse(server);
            rewriter = new HurlStack.UrlRewriter()
            {
                @Override
                public String rewriteUrl(String url)
                {
                    // Only the scheme and encoded authority (host, port and any user info) come
                    // from the target; the path, query and fragment of each request URL are kept.
                    return Uri.parse(url).buildUpon().scheme(target.getScheme())
                            .encodedAuthority(target.getEncodedAuthority())
                            .build().toString();
                }
            };
        }
        requestQueue = Volley.newRequestQueue(context, new HurlStack(rewriter));
    }

    public static synchronized RequestQueueFactory getInstance(Context context)
    {
        Context app = context.getApplicationContext();
        // Compared by identity, so repeated calls with the same application context return the
        // cached instance.
        if (instance == null || instance.context != app)
        {
            if (instance != null)
            {
                instance.requestQueue.stop();
            }
            instance = new RequestQueueFactory(app);
        }
        return instance;
    }

    public RequestQueue getRequestQueue()
    {
        return requestQueue;
    }
}
