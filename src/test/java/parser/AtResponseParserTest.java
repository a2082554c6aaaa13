/*
 * Tests AtResponseParser.parseFrame and extractUnit on AT response lines of the form
 * "DT,serial,value,flag", and checks which lines yield a frame and which give null.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.protocol.UploadDataFrame;

import org.junit.Test;

/** The DT-frame parser's branches: a valid frame, a line that is no DT frame, a malformed value. */
public class AtResponseParserTest {
    @Test
    public void validFrame() {
        // A trailing CRLF is accepted, and the value string is kept as sent, so that the unit can
        // be read from it.
        UploadDataFrame frame = AtResponseParser.parseFrame("DT,SN7,-0.01250,1\r\n");
        assertEquals("SN7", frame.serialNumber);
        assertEquals(-0.0125, frame.parseValue(), 0);
        assertTrue(frame.valid);
        // "-0.01250" must map to "in" and "3.250" to "mm".
        assertEquals("in", AtResponseParser.extractUnit(frame.value));
        assertEquals("mm", AtResponseParser.extractUnit("3.250"));
        // A last field of 0 still parses but marks the frame invalid; the line needs no CRLF.
        assertFalse(AtResponseParser.parseFrame("DT,SN7,3.250,0").valid);
    }

    @Test
    public void otherLinesAndMalformedValuesAreNoFrame() {
        // A non-DT line, a value with a stray letter, and a frame missing its last field all give
        // null rather than a frame.
        assertNull(AtResponseParser.parseFrame("OK\r\n"));
        assertNull(AtResponseParser.parseFrame("CM:\r\n"));
        assertNull(AtResponseParser.parseFrame("DT,SN7,12.3x,0\r\n"));
        assertNull(AtResponseParser.parseFrame("DT,SN7,12.3\r\n"));
    }
}
