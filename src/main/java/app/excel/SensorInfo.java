/*
 * One worksheet of an export, under the name ExportTask and SheetExporter use: text and number
 * cells by row and column (a null number leaves the cell empty) and column widths, written
 * through fastexcel's Worksheet.
 */
package app.excel;

import org.dhatim.fastexcel.Worksheet;

public final class SensorInfo {
    public final Worksheet worksheet;

    public SensorInfo(Worksheet worksheet) {
        this.worksheet = worksheet;
    }

    public void setText(int row, int column, String text) {
        worksheet.value(row, column, text);
    }

    public void setNumber(int row, int column, Number number) {
        worksheet.value(row, column, number);
    }

    public void setColumnWidth(int column, double width) {
        worksheet.width(column, width);
    }
}
