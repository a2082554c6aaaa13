/*
 * The workbook an export writes, under the name ExportTask uses: fastexcel's Workbook on the
 * output stream, closed (finished) by try-with-resources. newSheet adds a worksheet.
 */
package app.excel;

import org.dhatim.fastexcel.Workbook;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public final class DataRow implements Closeable {
    public final Workbook workbook;

    public DataRow(OutputStream os) {
        // fastexcel writes the application name and a version into the document properties.
        this.workbook = new Workbook(os, "SensorData", "1.0");
    }

    public SensorInfo newSheet(String name) {
        return new SensorInfo(workbook.newWorksheet(name));
    }

    @Override
    public void close() throws IOException {
        workbook.close();
    }
}
