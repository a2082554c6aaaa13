/*
 * Holds what is needed to load an asset: a byte array chosen by SDK level, an executor, a
 * listener, a name and a file. openAssetStream opens an asset through the AssetManager and reports
 * compressed-asset failures to the listener. dispatch sends a result back to that same listener on
 * the executor by wrapping it in a DispatchTask with loadArchId 0.
 */
package app.asset;

import android.content.res.AssetManager;
import android.os.Build;

import app.executor.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetFileLoader {
    public final Executor editMode;
    public final AssetLoadListener listener;
    public final String name;
    public final File opMode;
    public final byte[] param;
    public byte[] result;
    public boolean statesLen;
    public AssetRecord[] states;

    public AssetFileLoader(AssetManager assetManager, TaskExecutor executor, AssetLoadListener assetLoadListener, String name, File file) {
        byte[] version;
        this.statesLen = false;
        // Only SDK levels 26 through 33 map to a ConstResults array, with 28 to 30 and 31 to 33
        // sharing one each; any other level leaves param null.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt > 33) {
            version = null;
        } else {
            switch (sdkInt) {
                case 26:
                    version = ConstResults.rdpw_sum;
                    break;
                case 27:
                    version = ConstResults.TEST_NOPRESCALE_NOMORPH;
                    break;
                case 28:
                case 29:
                case 30:
                    version = ConstResults.TEST_NOPRESCALE_MORPH;
                    break;
                case 31:
                case 32:
                case 33:
                    version = ConstResults.TEST_PRESCALE_MORPH;
                    break;
                default:
                    version = null;
                    break;
            }
        }
        this.param = version;
        this.editMode = executor;
        this.listener = assetLoadListener;
        this.name = name;
        this.opMode = file;
    }

    /**
     * Returns null instead of throwing when the asset is not found; any other IOException from
     * openFd still reaches the caller.
     */
    public final FileInputStream openAssetStream(AssetManager assetManager, String path) throws IOException {
        FileInputStream file;
        try {
            file = assetManager.openFd(path).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            // onCompressed fires only when the FileNotFoundException message mentions
            // "compressed"; either way the method returns null.
            if (message != null && message.contains("compressed")) {
                this.listener.onCompressed();
            }
            file = null;
        }
        return file;
    }

    public final void dispatch(int code, Serializable data) {
        // A loadArchId of 0 makes DispatchTask.run call this.listener rather than cast the loader
        // itself to a listener.
        DispatchTask task = new DispatchTask(code, 0, this, data);
        this.editMode.execute(task);
    }
}
