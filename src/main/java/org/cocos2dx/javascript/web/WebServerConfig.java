/*
 * Registers the embedded server's configuration: the app's private files directory, where the
 * game/<id>/ trees live, is served as a static website, and multipart uploads are capped.
 */
package org.cocos2dx.javascript.web;

import android.content.Context;

import com.yanzhenjie.andserver.annotation.Config;
import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

import java.io.File;

@Config
public class WebServerConfig implements WebConfig {
    @Override
    public void onConfig(Context context, WebConfig.Delegate delegate) {
        String path = context.getFilesDir().getAbsolutePath();
        delegate.addWebsite(new StorageWebsite(path));
        // Limits are 20 MiB for all files in one request and 5 MiB per file; parts over 10 KiB are
        // written to a temp dir under the cache dir instead of memory.
        delegate.setMultipart(
                Multipart.newBuilder()
                        .allFileMaxSize(20 * 1024 * 1024)
                        .fileMaxSize(5 * 1024 * 1024)
                        .maxInMemorySize(10 * 1024)
                        .uploadTempDir(new File(context.getCacheDir(), "_server_upload_cache_"))
                        .build()
        );
    }
}
