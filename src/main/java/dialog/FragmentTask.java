/*
 * Serves several unrelated roles, each picked by the constructor that is called: kind records the
 * role, value holds that role's object and number its integer. As a dialog builder, the setters
 * fill an AlertDialog.Builder and buildDialog creates the dialog from it. As a chunked byte
 * store, value is a list of 64-byte arrays that is read by index, scanned for the last non-zero
 * byte, or printed. As a writer, value is a stream that takes little-endian integers while number
 * counts the bytes written. Every instance method casts value to the type its role needs, so
 * calling it on an instance built for another role throws ClassCastException.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.AppDatabase_Impl;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentTask implements AccessibilityViewCommand {
    // Which role this instance serves; 6 holds 64-byte chunks and has its own toString
    public int kind = 0;

    /**
     * Holds the role's object: a chunk list, AlertDialog.Builder, BottomSheetBehavior, Entry array,
     * database or output stream, depending on the constructor used.
     */
    public final Object value;
    /**
     * Means different things per role: the theme id for dialogs, the state set by perform,
     * or the running count of bytes written.
     */
    public int number;

    /**
     * Sets up the chunked byte store with an empty list; the list is copy-on-write, so readers
     * iterate a snapshot while chunks are being added.
     */
    public FragmentTask(int number) {
        kind = 6;
        value = new CopyOnWriteArrayList<byte[]>();
        this.number = number;
    }

    /**
     * Hands theme 0, the default dialog theme, to the two-argument constructor.
     */
    public FragmentTask(Context context) {
        this(context, 0);
    }

    /**
     * Leaves kind at 0; number keeps themeResId exactly as passed, and the builder resolves it.
     */
    public FragmentTask(Context context, int themeResId) {
        value = new AlertDialog.Builder(context, themeResId);
        number = themeResId;
    }

    public FragmentTask(BottomSheetBehavior v, int i) {
        kind = 5;
        this.value = v;
        this.number = i;
    }

    @Override
    public final boolean perform(View v, CommandArguments arguments) {
        ((BottomSheetBehavior) value).setState(number);
        return true;
    }

    public FragmentTask(int i, Entry[] t) {
        kind = 1;
        this.value = t;
        this.number = i;
    }

    public FragmentTask(AppDatabase_Impl appDatabaseImpl) {
        kind = 3;
        value = appDatabaseImpl;
        number = 4;
    }


    /**
     * Every CREATE uses IF NOT EXISTS, so calling this again on an existing database leaves tables
     * and indexes untouched. Each table is created before its indexes, which would fail on a
     * missing table. The final INSERT OR REPLACE always writes id 42, so the master table keeps a
     * single row whose hash is overwritten rather than duplicated.
     */
    public static void createTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `batchId` INTEGER NOT NULL, `batchSequenceNumber` INTEGER NOT NULL, `sensorId` TEXT, `sequenceNumber` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `batchTimestamp` INTEGER NOT NULL, `value` REAL NOT NULL, `standardSize` REAL, `deviation` REAL, `measurementUnit` TEXT, `upperBound` REAL, `lowerBound` REAL, `inTolerance` INTEGER NOT NULL, `mode` TEXT, `rawData` TEXT, `operator` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_points_sensorId` ON `data_points` (`sensorId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_points_timestamp` ON `data_points` (`timestamp`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_points_batchId` ON `data_points` (`batchId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_points_sensorId_timestamp` ON `data_points` (`sensorId`, `timestamp`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sensors` (`sensorId` TEXT NOT NULL, `name` TEXT, `workpieceName` TEXT, `standardSize` REAL, `measurementUnit` TEXT, `operator` TEXT, `color` TEXT, `upperBound` REAL, `lowerBound` REAL, `macAddress` TEXT, `isConnected` INTEGER NOT NULL, `lastConnectedTime` INTEGER NOT NULL, `rssi` INTEGER NOT NULL, `createdTime` INTEGER NOT NULL, PRIMARY KEY(`sensorId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sensors_macAddress` ON `sensors` (`macAddress`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sensors_isConnected` ON `sensors` (`isConnected`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '94d27357dc4198608dbb312f2280b966')");
    }

    /**
     * Rebuilds the schema that createTables makes and compares it with what TableSchema.read finds
     * in db. It checks data_points first and returns on the first mismatch, so sensors is not
     * examined when data_points differs; success returns a null message with true.
     */
    public static RoomOpenHelper.ValidationResult validateTables(SupportSQLiteDatabase db) {
        HashMap hashMap = new HashMap(17);

        // The fourth ColumnSchema argument is 1 only on the primary-key column here, id, and 0 on
        // all others; the third argument mirrors NOT NULL in createTables, so sensorId is nullable
        // in this table.
        hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        hashMap.put("batchId", new TableInfo.Column("batchId", "INTEGER", true, 0, null, 1));
        hashMap.put("batchSequenceNumber", new TableInfo.Column("batchSequenceNumber", "INTEGER", true, 0, null, 1));
        hashMap.put("sensorId", new TableInfo.Column("sensorId", "TEXT", false, 0, null, 1));
        hashMap.put("sequenceNumber", new TableInfo.Column("sequenceNumber", "INTEGER", true, 0, null, 1));
        hashMap.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        hashMap.put("batchTimestamp", new TableInfo.Column("batchTimestamp", "INTEGER", true, 0, null, 1));
        hashMap.put("value", new TableInfo.Column("value", "REAL", true, 0, null, 1));
        hashMap.put("standardSize", new TableInfo.Column("standardSize", "REAL", false, 0, null, 1));
        hashMap.put("deviation", new TableInfo.Column("deviation", "REAL", false, 0, null, 1));
        hashMap.put("measurementUnit", new TableInfo.Column("measurementUnit", "TEXT", false, 0, null, 1));
        hashMap.put("upperBound", new TableInfo.Column("upperBound", "REAL", false, 0, null, 1));
        hashMap.put("lowerBound", new TableInfo.Column("lowerBound", "REAL", false, 0, null, 1));
        hashMap.put("inTolerance", new TableInfo.Column("inTolerance", "INTEGER", true, 0, null, 1));
        hashMap.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, null, 1));
        hashMap.put("rawData", new TableInfo.Column("rawData", "TEXT", false, 0, null, 1));
        hashMap.put("operator", new TableInfo.Column("operator", "TEXT", false, 0, null, 1));

        // An empty set is passed as the third TableSchema component for both tables.
        HashSet hashSet = new HashSet(0);

        HashSet hashSet2 = new HashSet(4);

        // Every expected index is non-unique with ascending columns, and the composite index must
        // list sensorId before timestamp to match the CREATE statement.
        hashSet2.add(new TableInfo.Index("index_data_points_sensorId", false, Arrays.asList("sensorId"), Arrays.asList("ASC")));
        hashSet2.add(new TableInfo.Index("index_data_points_timestamp", false, Arrays.asList("timestamp"), Arrays.asList("ASC")));
        hashSet2.add(new TableInfo.Index("index_data_points_batchId", false, Arrays.asList("batchId"), Arrays.asList("ASC")));
        hashSet2.add(new TableInfo.Index("index_data_points_sensorId_timestamp", false, Arrays.asList("sensorId", "timestamp"), Arrays.asList("ASC", "ASC")));

        TableInfo expected = new TableInfo("data_points", hashMap, hashSet, hashSet2);
        TableInfo found = TableInfo.read(db, "data_points");

        // The failure message carries both schemas' string forms, so a mismatch in any column,
        // type or index shows up side by side.
        if (!expected.equals(found)) {
            return new RoomOpenHelper.ValidationResult(false, "data_points(com.fennodex.sensordata.data.database.entity.DataPoint).\n Expected:\n" + expected + "\n Found:\n" + found);
        } else {
            HashMap hashMap2 = new HashMap(14);

            // Here sensorId is NOT NULL and is the primary key, unlike the nullable sensorId
            // column in data_points.
            hashMap2.put("sensorId", new TableInfo.Column("sensorId", "TEXT", true, 1, null, 1));
            hashMap2.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
            hashMap2.put("workpieceName", new TableInfo.Column("workpieceName", "TEXT", false, 0, null, 1));
            hashMap2.put("standardSize", new TableInfo.Column("standardSize", "REAL", false, 0, null, 1));
            hashMap2.put("measurementUnit", new TableInfo.Column("measurementUnit", "TEXT", false, 0, null, 1));
            hashMap2.put("operator", new TableInfo.Column("operator", "TEXT", false, 0, null, 1));
            hashMap2.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, 1));
            hashMap2.put("upperBound", new TableInfo.Column("upperBound", "REAL", false, 0, null, 1));
            hashMap2.put("lowerBound", new TableInfo.Column("lowerBound", "REAL", false, 0, null, 1));
            hashMap2.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0, null, 1));
            hashMap2.put("isConnected", new TableInfo.Column("isConnected", "INTEGER", true, 0, null, 1));
            hashMap2.put("lastConnectedTime", new TableInfo.Column("lastConnectedTime", "INTEGER", true, 0, null, 1));
            hashMap2.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0, null, 1));
            hashMap2.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0, null, 1));

            HashSet hashSet3 = new HashSet(0);

            HashSet hashSet4 = new HashSet(2);

            hashSet4.add(new TableInfo.Index("index_sensors_macAddress", false, Arrays.asList("macAddress"), Arrays.asList("ASC")));
            hashSet4.add(new TableInfo.Index("index_sensors_isConnected", false, Arrays.asList("isConnected"), Arrays.asList("ASC")));

            TableInfo expected2 = new TableInfo("sensors", hashMap2, hashSet3, hashSet4);
            TableInfo found2 = TableInfo.read(db, "sensors");

            if (!expected2.equals(found2)) {
                return new RoomOpenHelper.ValidationResult(false, "sensors(com.fennodex.sensordata.data.database.entity.Sensor).\n Expected:\n" + expected2 + "\n Found:\n" + found2);
            } else {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }
    }


    /**
     * Valid only on instances built with a Context; the text resource is looked up through the
     * themed context, and this is returned so calls can be chained.
     */
    public FragmentTask setTitle(int n) {
        ((AlertDialog.Builder) value).setTitle(n);
        return this;
    }

    public FragmentTask setPositiveButton(int n, DialogInterface.OnClickListener l) {
        ((AlertDialog.Builder) value).setPositiveButton(n, l);
        return this;
    }

    /**
     * The button label is always the fixed cancel string resource; only the listener varies.
     */
    public FragmentTask setNegativeButton(DialogInterface.OnClickListener l) {
        ((AlertDialog.Builder) value).setNegativeButton(R.string.cancel, l);
        return this;
    }

    /**
     * Creates a fresh dialog on every call, so a builder can produce several independent dialogs.
     */
    public AlertDialog buildDialog() {
        return ((AlertDialog.Builder) value).create();
    }

    /**
     * Each call builds a new dialog and shows it at once.
     */
    public final void show2() {
        buildDialog().show();
    }


    /**
     * Starts the byte count at 0, so number always equals the bytes written by the write methods.
     */
    public FragmentTask(FileOutputStream out) {
        kind = 4;
        value = out;
        number = 0;
    }


    // Bytes are kept in chunks of 64; a missing chunk reads as 0
    public final byte getByteAt(int n) {
        // Assumes n is non-negative and every chunk holds 64 bytes; for example, n = 130 gives
        // chunk 2 and offset 130 - 128 = 2.
        int i2 = n / 64;
        CopyOnWriteArrayList<byte[]> list = (CopyOnWriteArrayList<byte[]>) value;
        // An index past the last chunk returns 0 instead of throwing.
        if (i2 > list.size() - 1)
            return (byte) 0;
        byte[] bytes = list.get(i2);
        if (bytes == null) {
            return (byte) 0;
        } else {
            return bytes[n - i2 * 64];
        }
    }

    // Index of the last non-zero byte, or -1 if there is none
    public final int lastSetBit() {
        // Walks chunks from last to first and each chunk from its end, so the first non-zero byte
        // found is the highest; null chunks are skipped.
        for (int i2 = ((CopyOnWriteArrayList<byte[]>) value).size(); i2 > 0; i2--) {
            byte[] bytes = ((CopyOnWriteArrayList<byte[]>) value).get(i2 - 1);
            if (bytes != null) {
                int i3 = bytes.length - 1;
                for (int i4 = i3; i4 >= 0; i4--) {
                    byte aByte = bytes[i4];
                    if (aByte != 0) {
                        // For example, a non-zero byte at position 5 of chunk 1 gives 1 * 64 + 5 =
                        // 69.
                        return (i2 - 1) * 64 + i4;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Writes only the low 32 bits of n, least significant byte first; for example, 0x01020304 goes
     * out as 04 03 02 01. If a write throws partway through, the bytes already sent stay in the
     * stream but number is not advanced.
     */
    public final void writeIntLE(long n) throws IOException {
        OutputStream out = (OutputStream) value;
        out.write((int) (n & 255L));
        out.write((int) ((n >>> 8) & 255L));
        out.write((int) ((n >>> 16) & 255L));
        out.write((int) ((n >>> 24) & 255L));
        number += 4;
    }


    @Override
    public final String toString() {
        // Only the chunked byte store gets the custom text; every other role uses Object's default
        // form.
        if (kind != 6)
            return super.toString();

        // An empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        CopyOnWriteArrayList<byte[]> bytes = ((CopyOnWriteArrayList<byte[]>) value);
        int j = 0;
        int size = bytes.size();
        do {
            if (j >= size) {
                break;
            }
            byte[] bArr = bytes.get(j++);
            char[] c;
            if (bArr == null) {
                // A missing chunk is printed as 64 empty entries
                int size2 = 64;
                // Each missing chunk becomes 64 copies of " ,", 128 characters in all, so every
                // chunk takes up 64 entries in the output.
                c = " ,".toCharArray();
                char[] c2 = new char[size2 * 2];
                for (int i2 = 0; i2 < size2; i2++) {
                    for (int i3 = 0; i3 < 2; i3++) {
                        c2[(i2 * 2) + i3] = c[i3];
                    }
                }
                sb.append(String.valueOf(c2));
            } else {
                for (byte b : bArr) {
                    // Bytes are printed as signed decimals, each followed by a comma, so {1, -1}
                    // appears as "1,-1,".
                    sb.append((int) b);
                    sb.append(',');
                }
            }
        } while (true);
        return sb.toString();
    }

    /**
     * Writes all 64 bits of n, least significant byte first; the shifts are unsigned, so a
     * negative n still yields exactly eight bytes.
     */
    public final void writeLongLE(long n) throws IOException {
        OutputStream out = (OutputStream) value;
        out.write((int) (n & 255L));
        out.write((int) ((n >>> 8) & 255L));
        out.write((int) ((n >>> 16) & 255L));
        out.write((int) ((n >>> 24) & 255L));
        out.write((int) ((n >>> 32) & 255L));
        out.write((int) ((n >>> 40) & 255L));
        out.write((int) ((n >>> 48) & 255L));
        out.write((int) ((n >>> 56) & 255L));
        number += 8;
    }

    /**
     * Writes only the low 16 bits, low byte first: 0x1234 goes out as 34 then 12, and any higher
     * bits of n are dropped.
     */
    public final void writeShortLE(int n) throws IOException {
        OutputStream out = (OutputStream) value;
        out.write(n & 255);
        out.write((n >>> 8) & 255);
        number += 2;
    }


}
