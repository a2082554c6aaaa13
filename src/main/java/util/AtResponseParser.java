/*
 * Tolerance helpers for readings. The bounds of a sensor are offsets from its standard size: a
 * reading above standard + upper is ABOVE_UPPER, below standard + lower is BELOW_LOWER, else
 * IN_RANGE. A missing standard size counts as 0 and a missing bound puts no limit on its side.
 * Also the two Room helpers the hand-written DAO queries call under these names, and the view
 * lookup the binding classes call under two names (both androidx.viewbinding.ViewBindings').
 */
package util;

import android.database.Cursor;
import android.view.View;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.viewbinding.ViewBindings;

import com.fennodex.sensordata.domain.model.ToleranceResult;

public final class AtResponseParser {
    private AtResponseParser() {
    }

    public static ToleranceResult evaluateTolerance(double value, Double standardSize, Double upperBound, Double lowerBound) {
        double standard = standardSize != null ? standardSize : 0.0;
        if (upperBound != null && value > standard + upperBound) {
            return ToleranceResult.ABOVE_UPPER;
        }
        if (lowerBound != null && value < standard + lowerBound) {
            return ToleranceResult.BELOW_LOWER;
        }
        return ToleranceResult.IN_RANGE;
    }

    /** True when evaluateTolerance gives IN_RANGE: the flag stored with each data point. */
    public static boolean isWithinBounds(double value, Double standardSize, Double upperBound, Double lowerBound) {
        return evaluateTolerance(value, standardSize, upperBound, lowerBound) == ToleranceResult.IN_RANGE;
    }

    /** The raw bytes of a reading as stored with its data point: two uppercase hex digits a byte. */
    public static String encodeBytes(byte[] bytes) {
        return app.acquisition2.DataCollectionService.toHex(bytes);
    }

    /** The outlined subscribe error path of MultiTypeCallback: RxJava's fatal check and error hook. */
    public static void throwIfFatal(Throwable error) {
        io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(error);
    }

    public static void onError(Throwable error) {
        io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(error);
    }

    /** The null check on a non-null parameter: NullPointerException naming the parameter. */
    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    /** The card colour of a result; null counts as in range. */
    public static int toStatusColor(ToleranceResult result) {
        return (result != null ? result : ToleranceResult.IN_RANGE).getColor();
    }

    /** Runs a DAO query on the database; = DBUtil.query without copying or cancelling. */
    public static Cursor query(RoomDatabase db, SupportSQLiteQuery query) {
        return DBUtil.query(db, query, false, null);
    }

    /** = CursorUtil.getColumnIndexOrThrow; the DAO code calls it under both names. */
    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    public static int columnIndex(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    /** The operators of a batch's points, joined (app.parsing.AtResponseParser.joinOperators). */
    public static String joinNames(java.util.List<com.fennodex.sensordata.data.database.entity.DataPoint> points) {
        return app.parsing.AtResponseParser.joinOperators(points);
    }

    /** = ViewBindings.findChildViewById, as the binding classes call it. */
    public static View findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    public static View findChildView(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    /** A boolean theme attribute, or the default when the theme lacks it (the elevation overlay reads it). */
    public static boolean getBooleanAttr(android.content.Context context, int attr, boolean defaultValue) {
        return com.google.android.material.resources.MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }

    /** A colour theme attribute, or the default when the theme lacks it. */
    public static int getColorAttr(android.content.Context context, int attr, int defaultValue) {
        return com.google.android.material.color.MaterialColors.getColor(context, attr, defaultValue);
    }

    /** overlay laid over base at the given alpha. */
    public static int blendARGB(float alpha, int base, int overlay) {
        return com.google.android.material.color.MaterialColors.layer(base, overlay, alpha);
    }

    /** The outlined non-null check of the fragment strict-mode copies (app/fragment): NullPointerException naming the value. */
    public static void requireNonNull(Object value, String name) {
        java.util.Objects.requireNonNull(value, name);
    }
}
