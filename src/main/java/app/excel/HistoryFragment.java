/*
 * A run of header cells of a worksheet (row 0, from the first to the last column given), under
 * the name ExportTask and SheetExporter use; CellStyler styles it. Not a fragment.
 */
package app.excel;

public final class HistoryFragment {
    public final SensorInfo sheet;
    public final int firstColumn;
    public final int lastColumn;

    public HistoryFragment(SensorInfo sheet, int firstColumn, int lastColumn) {
        this.sheet = sheet;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
    }
}
