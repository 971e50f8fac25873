/*
 * Tests the catalogue converters by writing fixed-column input files into a temporary directory,
 * running each converter's main with System.out captured, and comparing the output once its "# "
 * header lines are removed. The expected lines show how each converter should treat duplicate,
 * short, blank and unnamed records. A last test builds Cartesian coordinates from a longitude,
 * latitude and height on an ellipsoid and checks that Geoid.toSpherical returns those three
 * values.
 */
package de.velnevio.mpia.cds2xephem;

import static de.velnevio.mpia.cds2xephem.Captured.fixed;
import static de.velnevio.mpia.cds2xephem.Captured.out;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatalogueTest {
    @TempDir
    Path dir;

    /**
     * Each call makes a new file under dir, so tests never share input; the joined lines get a
     * final newline so the last record is terminated like the others.
     */
    String file(String... lines) throws Exception {
        Path f = Files.createTempFile(dir, "cat", ".dat");
        Files.writeString(f, String.join("\n", lines) + "\n");
        return f.toString();
    }

    static String data(String out) {
        // With (?m) the ^ matches at every line start, so each whole header line starting "# " is
        // removed with its newline and only data lines stay.
        return out.replaceAll("(?m)^# .*\n", "");
    }

    @Test
    void gcvsLinesBecomeVariableStars() throws Exception {
        // The record is written three times and followed by a line with no RA, but only one output
        // line is expected: duplicates give one star and the line without RA gives none. The RA
        // motion -0.020 becomes -15.64, which is -20 times cos(+38°34′37.3″) ≈ 0.782, while the
        // DEC motion -0.036 becomes -36.00.
        String star = fixed(235, 8, "R And", 20, "00", 22, "24", 24, "01.95", 30, "+", 31, "38", 33, "34",
            35, "37.3", 53, "M", 137, "M7", 179, "-0.020", 186, "-0.036");
        String f = file(star, star, star, fixed(235, 8, "no RA"));
        assertEquals("R And,f|V|M7,00:24:01.95|-15.64,+38:34:37.3|-36.00,M,\n",
            data(out(() -> Gcvs2Xeph.main(new String[]{f}))));
    }

    @Test
    void hipparcosAndTychoLinesBecomeStars() throws Exception {
        // The third line has no magnitude and the trailing "" adds a blank line; neither should
        // yield output, and the Tycho number at 210 is appended as "|HIP 12".
        String f = file(
            fixed(450, 0, "H", 8, "     1", 17, "00 00 00.22", 29, "+01 05 20.4", 41, " 9.10",
                87, "   -5.20", 96, "   -1.88", 435, "F5"),
            fixed(351, 0, "T", 2, "   1    8 1", 17, "00 00 00.68", 29, "+00 38 46.9", 41, "10.81",
                87, "    1.93", 96, "   -4.64", 210, "    12"),
            fixed(351, 0, "T", 2, "   1   13 1", 17, "00 00 01.68", 29, "+00 39 46.9"),
            "");
        assertEquals("HIP 1,f|S|F5,00:00:00.22|-5.20,+01:05:20.4|-1.88,9.10,,\n"
            + "TYC 1-8-1|HIP 12,f|S,00:00:00.68|1.93,+00:38:46.9|-4.64,10.81,,\n",
            data(out(() -> Hip2Xeph.main(new String[]{f}))));
    }

    @Test
    void mpcOrbitsBecomeEllipticalOrbits() throws Exception {
        String ceres = fixed(202, 0, "00001", 8, " 3.33", 14, " 0.15", 20, "K25AC", 26, " 60.07966",
            37, " 73.42211", 48, " 80.25214", 59, " 10.58760", 70, "0.0794013", 80, " 0.21418047",
            92, "  2.7656492", 166, "(1) Ceres");
        // Input holds a header, Ceres, a dashed separator, a copy renamed "2025 AB", a blank line
        // and Ceres cut to 193 characters; header, separator, blank and short lines must give
        // nothing.
        String f = file("Des'n H G", ceres, "-".repeat(160), ceres.replace("(1) Ceres", "2025 AB"),
            "", ceres.substring(0, 193));
        String line = "|MPC1,e,10.58760,80.25214,73.42211,2.7656492,0.21418047,0.0794013,60.07966,10/12/2025,2000,H3.33,0.15\n";
        String second = "Ceres" + line;
        // substring(5) drops "|MPC1", so the "2025 AB" record carries its number "|00001" there
        // instead.
        String first = "2025 AB|00001" + line.substring(5);
        assertEquals(first, data(out(() -> Mpc2Xeph.main(new String[]{f}))));
        // Without -a only the "2025 AB" record is expected; with -a the record named "(1) Ceres"
        // follows it, written as "Ceres".
        assertEquals(first + second, data(out(() -> Mpc2Xeph.main(new String[]{"-a", f}))));
    }

    @Test
    void geoidGivesLongitudeLatitudeHeight() {
        // e2 = f(2 − f) for the flattening f = 1/298.257223563, the first eccentricity squared of
        // the ellipsoid.
        double a = 6378137.0, e2 = (2 - 1 / 298.257223563) / 298.257223563;
        double lon = Math.toRadians(-70.7), lat = Math.toRadians(-29.3), h = 2400.;
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        // n is the prime-vertical radius at lat; Z uses n(1 − e2) + h rather than n + h because
        // the ellipsoid is flattened at the poles.
        double[] sph = new Geoid().toSpherical(new double[]{(n + h) * Math.cos(lat) * Math.cos(lon),
            (n + h) * Math.cos(lat) * Math.sin(lon), (n * (1 - e2) + h) * Math.sin(lat)});
        assertEquals(lon, sph[0], 1e-12);
        assertEquals(lat, sph[1], 1e-10);
        // Height is checked only to 1e-4 in the unit of a, while the angles are checked to 1e-12
        // and 1e-10 radians.
        assertEquals(h, sph[2], 1e-4);
    }
}
