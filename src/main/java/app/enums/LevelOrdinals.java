/*
 * Maps an operation-log level to the system log priority ActionHelper.logOperation writes with:
 * 0 debug, 1 info, 2 warning, 3 error; any other level maps to -1, which writes nothing.
 */
package app.enums;

public final class LevelOrdinals {
    private LevelOrdinals() {
    }

    public static int ordinalOf(int level) {
        return level >= 0 && level <= 3 ? level : -1;
    }
}
