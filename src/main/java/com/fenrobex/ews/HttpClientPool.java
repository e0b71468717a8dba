package com.fenrobex.ews;

import com.lormevio.notate.service.http.IHttpClient;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Lends up to {@code size} clients made by the creator on demand; take() blocks while all of them
 * are lent out, put() hands one back.
 */
public class HttpClientPool {

    private static final int DEFAULT_SIZE = 4;

    private final HttpClientCreator mCreator;
    private final int mSize;
    private final LinkedBlockingQueue<IHttpClient> mIdle = new LinkedBlockingQueue<>();
    private int mCreated;

    public HttpClientPool(HttpClientCreator creator) {
        this(creator, DEFAULT_SIZE);
    }

    public HttpClientPool(HttpClientCreator creator, int size) {
        mCreator = creator;
        mSize = size;
    }

    public IHttpClient take() throws InterruptedException {
        IHttpClient client = mIdle.poll();
        if (client != null) {
            return client;
        }
        synchronized (this) {
            if (mCreated < mSize) {
                mCreated++;
                return mCreator.getHttpClient();
            }
        }
        return mIdle.take();
    }

    public void put(IHttpClient client) {
        mIdle.offer(client);
    }
}
