/*
 * Styles a run of header cells: set bold, then apply hands the style to fastexcel's range style.
 */
package app.excel;

import org.dhatim.fastexcel.StyleSetter;

public final class CellStyler {
    public final HistoryFragment range;
    public Boolean bold;

    public CellStyler(HistoryFragment range) {
        this.range = range;
    }

    public void apply() {
        StyleSetter style = range.sheet.worksheet.range(0, range.firstColumn, 0, range.lastColumn).style();
        if (Boolean.TRUE.equals(bold)) {
            style.bold();
        }
        style.set();
    }
}
