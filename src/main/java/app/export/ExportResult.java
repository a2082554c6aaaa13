/*
 * Outcome of one export, handed from the exporter's future to the main screen: on success the
 * saved file's Uri, display path, name and size; on failure only the error message.
 */
package app.export;

import android.net.Uri;

public final class ExportResult {
    public final boolean success;
    public final Uri fileUri;
    public final String displayPath;
    public final String fileName;
    public final long fileSize;
    public final String errorMessage;

    public ExportResult(Uri fileUri, String displayPath, String fileName, long fileSize) {
        this.success = true;
        this.fileUri = fileUri;
        this.displayPath = displayPath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.errorMessage = null;
    }

    public ExportResult(String errorMessage) {
        this.success = false;
        this.fileUri = null;
        this.displayPath = null;
        this.fileName = null;
        this.fileSize = 0L;
        this.errorMessage = errorMessage;
    }
}
