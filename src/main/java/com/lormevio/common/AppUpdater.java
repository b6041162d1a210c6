/*
 * Runs at most one background download at a time over OkHttp and writes the package into the app's
 * cache directory. It then either shows a failure toast or opens the installer, on the main
 * thread. start sets updating and enqueues the request. Every outcome that reaches finish clears
 * the flag there before posting back to the main looper. install uses a FileProvider content URI
 * on Android N and later, and a plain file URI before that.
 */
package com.lormevio.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lormevio.data.UpdateModel;
import com.lormevio.fundgz.R;
import com.lormevio.nets.NetClient;
import com.lormevio.utils.DensityUtils;
import com.lormevio.utils.FileUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a new app version in the background and opens the system installer with it. One
 * download at a time: isUpdating is true while it runs.
 */
public class AppUpdater {
    private static AppUpdater instance;

    private final Context context;
    /**
     * Written on the OkHttp callback thread and read from the caller's thread, hence volatile.
     */
    private volatile boolean updating;

    private AppUpdater(Context context) {
        this.context = context;
    }

    public static synchronized AppUpdater getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no activity; context arguments
            // on later calls are ignored.
            instance = new AppUpdater(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void start(UpdateModel update) {
        if (updating) {
            return;
        }
        updating = true;
        Toast.makeText(context, R.string.app_update_downloading, Toast.LENGTH_SHORT).show();
        final File apk = new File(context.getCacheDir(), "update_" + update.versioncode + ".apk");
        // Bound to the main looper, so finish can show toasts and start the installer from the
        // OkHttp callback thread.
        final Handler mainHandler = new Handler(context.getMainLooper());
        NetClient.getClient().newCall(new Request.Builder().url(update.downloadurl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                finish(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    finish(null);
                    return;
                }
                FileUtils.writeToFile(apk, response.body().bytes(), true);
                finish(apk);
            }

            private void finish(final File downloaded) {
                // Cleared on the network thread before the main-thread post, so a new start can
                // begin before the toast or installer appears.
                updating = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded == null) {
                            Toast.makeText(context, R.string.app_update_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            install(downloaded);
                        }
                    }
                });
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context is the application context, which has no task of its own to start
        // an activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N a file URI handed to another app is rejected, so a FileProvider content
        // URI with a read grant is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, DensityUtils.getFileProviderAuthority(), apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
