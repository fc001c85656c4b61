/*
 * Holds what one asset-loading job needs: the asset name and file, an executor for delivering
 * results, and a callback. The constructor picks the signature bytes that match the running
 * Android version. Results are wrapped in a ResultTask and run on the executor.
 */
package app.resources;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class ResourceLoader {
    public final Executor executor;
    public final String assetName;
    public byte[] compressedData;
    public final LoaderCallback callback;
    public boolean ready = false;
    public Segment[] segments;
    public final byte[] signature;
    public final File file;

    public ResourceLoader(AssetManager assetManager, Executor executor, LoaderCallback callback, String assetName, File file) {
        this.executor = executor;
        this.callback = callback;
        this.assetName = assetName;
        this.file = file;

        byte[] sig = null;
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        if(sdkInt>=Build.VERSION_CODES.N) {
            // Android S and later share one signature, N and N_MR1 share one, and so do P, Q and
            // R; below N it stays null.
            if(sdkInt>= Build.VERSION_CODES.S) sig = FileConfig.signatureS;
            else switch(sdkInt) {
                case Build.VERSION_CODES.N:
                case Build.VERSION_CODES.N_MR1:
                    sig = FileConfig.signatureN;
                    break;
                case Build.VERSION_CODES.O:
                    sig = FileConfig.signatureO;
                    break;
                case Build.VERSION_CODES.O_MR1:
                    sig = FileConfig.signatureOMr1;
                    break;
                case Build.VERSION_CODES.P:
                case Build.VERSION_CODES.Q:
                case Build.VERSION_CODES.R:
                    sig = FileConfig.signatureP;
                    break;
            }
        }
        this.signature = sig;
    }

    public final FileInputStream openAssetStream(AssetManager assetManager, String assetName) throws IOException {
        FileInputStream fis = null;
        try {
            fis = assetManager.openFd(assetName).createInputStream();
        } catch(FileNotFoundException e) {
            String msg = e.getMessage();
            // A missing-file error whose message mentions compressed is reported through
            // onCompressed. Any FileNotFoundException makes this method return null, while other
            // IOExceptions reach the caller.
            if(msg!=null && msg.contains("compressed")) callback.onCompressed();
        }
        return fis;
    }

    public final void dispatchResult(int result, Serializable data) {
        // Runs on the executor, so delivery happens on whatever thread it uses.
        executor.execute(new ResultTask(this, result, data));
    }
}
