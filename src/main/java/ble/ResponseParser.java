/*
 * Splits incoming text into CRLF-terminated lines and returns the first line that ends a command's
 * reply, keeping the rest buffered for the next feed. The command given at construction picks the
 * rule: CMA:CLR, CMA:G-DATA, or any other command.
 */
package ble;

public final class ResponseParser {
    public final StringBuilder buffer = new StringBuilder();
    public final boolean clearMode;
    public final boolean gDataMode;

    public ResponseParser(String command) {
        this.clearMode = "CMA:CLR".equalsIgnoreCase(command.trim());
        this.gDataMode = "CMA:G-DATA".equalsIgnoreCase(command.trim());
    }

    public final String feed(String data) {
        buffer.append(data);
        while (true) {
            int index = buffer.indexOf("\r\n");
            if (index < 0) break;
            index = index + 2;
            String line = buffer.substring(0, index);
            buffer.delete(0, index);
            String trimmed = line.trim();
            // Lines matching no rule are dropped. Example in CMA:CLR mode: feeding "OK\r\nCM:\r\n"
            // discards OK and returns "CM:\r\n".
            if (clearMode && (trimmed.isEmpty() || trimmed.startsWith("CM:"))) return line;
            if (gDataMode && trimmed.startsWith("DT")) return line;
            if (!clearMode && !gDataMode) return line;
        }
        // A bare CM: with no CRLF also completes a CMA:CLR reply.
        if (clearMode && "CM:".equals(buffer.toString().trim())) {
            String remaining = buffer.toString();
            buffer.setLength(0);
            return remaining;
        }
        return null;
    }

}
