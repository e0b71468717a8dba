package com.valmelix.transformer.wrapper;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContextWrapper;

import com.valmelix.locksmith.LockSmithWrapper;

/** The download service as the wrapper hands it out: on the given resolver, for the given package. */
public class FPDownloadManager extends DownloadManager {

    public FPDownloadManager(final ContentResolver resolver, final String packageName) {
        super(new ContextWrapper(LockSmithWrapper.appContext) {
            @Override
            public ContentResolver getContentResolver() {
                return resolver;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        });
    }
}
