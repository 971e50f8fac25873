package de.velnevio.mpia.cds2xephem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Test helper: runs a program part with System.out captured, and builds fixed-column lines
 */
public class Captured {
    /**
     * System.out is restored even if r throws, so later output is not lost. The bytes are decoded
     * with the platform charset.
     */
    public static String out(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    /** a line of blanks with the given texts at the given zero-based offsets */
    static String fixed(int len, Object... offsetText) {
        StringBuilder b = new StringBuilder(" ".repeat(len));
        // Arguments come as (Integer offset, String text) pairs. A later pair overwrites earlier
        // text where they overlap, and text past len makes the line longer.
        for (int i = 0; i < offsetText.length; i += 2) {
            int o = (Integer) offsetText[i];
            String s = (String) offsetText[i + 1];
            b.replace(o, o + s.length(), s);
        }
        return b.toString();
    }
}
