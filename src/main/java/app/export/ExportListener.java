/*
 * Receives the progress and the outcome of one export run by SheetExporter: the percentage with a
 * stage text while ExportTask writes, then either the display path of the saved file or the error
 * message of a failed export.
 */
package app.export;

public interface ExportListener {
    void onExportProgress(int progress, String stage);

    void onExportResult(String displayPath);

    void onExportError(String errorMessage);
}
