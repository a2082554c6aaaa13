/*
 * Parses the sensor's DT frame, the line that carries one reading. The code fixes only its start
 * ("DT") and what it must yield, so the format is set here, and the stand-in device under stubs/
 * writes the same one:
 *
 *     DT,<serial number>,<value>,<manual>\r\n      e.g. "DT,SN0001,12.345,0\r\n"
 *
 * value is a decimal number written with 3 decimals in millimetres or 5 in inches (the precision
 * the app shows for each unit), so the unit can be told from the value's text; manual is 1 when
 * the reading was taken with the sensor's own trigger button, else 0.
 */
package parser;

import app.protocol.UploadDataFrame;

public abstract class AtResponseParser {

    /**
     * Returns the frame held by the text, or null when the text is not a DT frame or a field is
     * malformed (wrong field count, a value that is not a number).
     */
    public static UploadDataFrame parseFrame(String text) {
        if (text == null) return null;
        String line = text.trim();
        String[] fields = line.split(",", -1);
        if (fields.length != 4 || !"DT".equals(fields[0])) return null;
        try {
            Double.parseDouble(fields[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        UploadDataFrame frame = new UploadDataFrame();
        frame.header = fields[0];
        frame.serialNumber = fields[1].trim();
        frame.value = fields[2].trim();
        frame.valid = "1".equals(fields[3].trim());
        frame.rawData = line;
        return frame;
    }

    /** "in" for a value written with more than 3 decimals, else "mm". */
    public static String extractUnit(String value) {
        String text = value == null ? "" : value.trim();
        int dot = text.indexOf('.');
        return dot >= 0 && text.length() - dot - 1 > 3 ? "in" : "mm";
    }

    /*
     * Helpers MainViewModel calls through this class: the tolerance level and colour of a reading
     * (util.AtResponseParser), the operators of a list of points (app.parsing.AtResponseParser)
     * and the main screen's permission check.
     */
    public static com.fennodex.sensordata.domain.model.ToleranceResult toleranceLevel(double value, Double standardSize, Double upperBound, Double lowerBound) {
        return util.AtResponseParser.evaluateTolerance(value, standardSize, upperBound, lowerBound);
    }

    public static boolean isInTolerance(double value, Double standardSize, Double upperBound, Double lowerBound) {
        return util.AtResponseParser.evaluateTolerance(value, standardSize, upperBound, lowerBound).isInTolerance();
    }

    public static int toStatusColor(com.fennodex.sensordata.domain.model.ToleranceResult result) {
        return util.AtResponseParser.toStatusColor(result);
    }

    public static String formatAddresses(java.util.List<com.fennodex.sensordata.data.database.entity.DataPoint> points) {
        return app.parsing.AtResponseParser.joinOperators(points);
    }

    public static boolean hasRequiredPermissions(android.content.Context context) {
        return permissions.PermissionUtils.hasAllPermissions(context);
    }
}
