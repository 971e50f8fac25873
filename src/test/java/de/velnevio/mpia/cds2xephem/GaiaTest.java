/*
 * Tests the Gaia tools: the XEphem converter with its magnitude and cone filters, parsing of the
 * filter centre text, the band and cone checks of a single star, and the GaiaCat output modes
 * (plain CSV, TPOINT, -I, the -F field reduction, and naming Gaia stars after TPOINT filter
 * stars). Inputs are CSV files with the HEAD column order written into a temporary directory, and
 * output is captured from System.out. Comment lines starting "# " or "! " are stripped before
 * lines are compared.
 */
package de.velnevio.mpia.cds2xephem;

import static de.velnevio.mpia.cds2xephem.Captured.out;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProviderException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GaiaTest {
    static final String HEAD = "source_id,ra,dec,parallax,pmra,pmdec,radial_velocity,phot_g_mean_mag,phot_bp_mean_mag,phot_rp_mean_mag";
    static final String STAR1 = "4295806720,10.512345678901,-0.512345678901,1.2345678901,5.1234567890,-3.1234567890,12.5,12.41234,12.91234,11.81234";
    /**
     * STAR2 has no parallax or radial velocity, and STAR3 has no proper motions or radial
     * velocity.
     */
    static final String STAR2 = "4295806721,10.612345678901,-0.412345678901,,7.1234567890,2.1234567890,,13.51234,13.91234,12.81234";
    static final String STAR3 = "4295806722,200.5,45.5,0.5,,,,9.0,9.5,8.5";

    @TempDir
    Path dir;

    Path csv(String... lines) throws Exception {
        Path f = Files.createTempFile(dir, "gaia", ".csv");
        Files.writeString(f, String.join("\n", lines) + "\n");
        return f;
    }

    /** the output without its comment header, one line each */
    static String data(String out) {
        return out.replaceAll("(?m)^[#!] .*\n", "");
    }

    @Test
    void gaia2XephConvertsGzipWithMagnitudeAndConeFilter() throws Exception {
        Path gz = dir.resolve("g.csv.gz");
        try (OutputStream o = new GZIPOutputStream(Files.newOutputStream(gz))) {
            o.write(String.join("\n", HEAD, STAR1, STAR2, STAR3, "").getBytes());
        }
        // With -m 13, STAR1 (G 12.41) and STAR3 (G 9.0) pass and STAR2 (G 13.51) does not. RA
        // 10.512345678901° / 15 = 0.70082 h gives 00:42:02.963, and DEC −0.512345678901° gives
        // −00:30:44.444. STAR3, which has no proper motion, gets no "|motion" parts.
        assertEquals("G4295806720,f|S,00:42:02.963|5.123,-00:30:44.444|-3.123,12.41,,\n"
            + "G4295806722,f|S,13:22:00.000,45:30:00.000,9.00,,\n",
            data(out(() -> Gaia2Xeph.main(new String[]{"-m", "13", gz.toString()}))));
        // The centre 00h42m25s −00°25′ lies about 33″ from STAR2 but about 8′ from STAR1, so with
        // -r 300 only STAR2 is expected.
        assertEquals("G4295806721,f|S,00:42:26.963|7.123,-00:24:44.444|2.123,13.51,,\n",
            data(out(() -> Gaia2Xeph.main(new String[]{"-J", "004225-0025", "-r", "300", gz.toString()}))));
    }

    @Test
    void filterCentreDigitCountsFixTheUnits() {
        // "123045.5-451230" is read as RA 12h30m45.5s and DEC −45°12′30″. The cone value 0.5 is
        // taken in degrees and stored in radians.
        Gaia2Xeph g = new Gaia2Xeph("123045.5-451230", 0.5);
        assertEquals(Math.toRadians(15 * (12.5 + 45.5 / 3600)), g.ra, 1e-12);
        assertEquals(-Math.toRadians(45 + 12.5 / 60), g.dec, 1e-12);
        assertEquals(Math.toRadians(0.5), g.cone, 1e-15);
        // The number of DEC digits sets the units: "5" is 0.5°, "123" is 12.3°, "1230" is 12°30′,
        // "12304" is 12°30.4′ and "1230455" is 12°30′45.5″.
        String[] dec = {"5", "12", "123", "1230", "12304", "1230455"};
        double[] deg = {0.5, 12, 12.3, 12.5, 12.5 + 4 / 600., 12.5 + 45.5 / 3600};
        for (int i = 0; i < dec.length; i++)
            assertEquals(Math.toRadians(deg[i]), new Gaia2Xeph("00+" + dec[i], 1).dec, 1e-12, dec[i]);
        assertEquals(-1, new Gaia2Xeph(null, 1).cone);
        // Each bad centre must throw: one with no sign, one with two signs, one with two dots, one
        // with eight RA digits, and one with an empty RA.
        for (String bad : new String[]{"1230", "12+30-45", "1230.5.1+10", "12345678+10", "+10"})
            assertThrows(ProviderException.class, () -> new Gaia2Xeph(bad, 1), bad);
    }

    @Test
    void starPassesOnlyBelowLimitInItsBandAndInsideCone() {
        Map<String, Integer> head = new HashMap<>();
        String[] names = HEAD.split(",");
        for (int i = 0; i < names.length; i++)
            head.put(names[i], i);
        // The star has G 12.5, RP 11.0, no BP, and sits at RA 10°, DEC 0°.
        GaiaStar s = new GaiaStar(head, "7,10.0,0.0,,,,,12.5,,11.0", false);
        final double ra = Math.toRadians(10.), dec = Math.toRadians(1.);
        // A limit equal to the magnitude rejects the star, so a star must be strictly
        // fainter-limited (magnitude below the limit) to pass.
        assertEquals("", out(() -> s.toOutput(GaiaCat.GBAND.G, 12.5f, GaiaCat.CATTYP.GAIA, 0, 0, -1, false, false)));
        assertEquals(s.csvLine + "\n", out(() -> s.toOutput(GaiaCat.GBAND.G, 12.6f, GaiaCat.CATTYP.GAIA, 0, 0, -1, false, false)));
        assertEquals(s.csvLine + "\n", out(() -> s.toOutput(GaiaCat.GBAND.R, 11.1f, GaiaCat.CATTYP.GAIA, 0, 0, 0, false, false)));
        // A star with no BP value fails in band B even with limit 99.
        assertEquals("", out(() -> s.toOutput(GaiaCat.GBAND.B, 99f, GaiaCat.CATTYP.GAIA, 0, 0, -1, false, false)));
        // The centre is 1° north of the star, so a radius of 1.01° keeps it and 0.99° drops it.
        assertEquals(s.csvLine + "\n", out(() -> s.toOutput(GaiaCat.GBAND.G, 99f, GaiaCat.CATTYP.GAIA, ra, dec, Math.toRadians(1.01), false, false)));
        assertEquals("", out(() -> s.toOutput(GaiaCat.GBAND.G, 99f, GaiaCat.CATTYP.GAIA, ra, dec, Math.toRadians(0.99), false, false)));
    }

    @Test
    void gaiaCatWritesCsvTpointAndIphase() throws Exception {
        String f = csv(HEAD, STAR1, STAR2).toString();
        assertEquals(String.join("\n", HEAD, STAR1, STAR2, ""), out(() -> GaiaCat.main(new String[]{f})));
        String tp = out(() -> GaiaCat.main(new String[]{"-T", "-v", f}));
        // -v adds a "! " line with the star's values, RA and DEC rounded to seven decimals.
        assertTrue(tp.contains("! 4295806720 10.5123456 -0.5123456 5.12345678 -3.1234567 12.41\n"), tp);
        String shortFields = csv(HEAD, "5,10.5,-0.5,,5.1,-3,,9.1,,").toString();
        assertTrue(out(() -> GaiaCat.main(new String[]{"-I", "-v", shortFields})).contains("! 5 10.5 -0.5 5.1 -3 9.1\n"));
        // The RA motions 0.0003 and 0.0005 match 5.123/15000 and 7.123/15000 rounded, and the DEC
        // motion −0.003 matches −3.123/1000. The list ends with END.
        assertEquals("004003  00 42 02.963  -00 30 44.44   0.0003  -0.003  2000.0\n"
            + "004002  00 42 26.963  -00 24 44.44   0.0005   0.002  2000.0\nEND\n", data(tp));
        // -I adds two columns: STAR1's parallax 1.2345678901 as 0.001 and its radial velocity
        // 12.5. STAR2 lacks both and gets 0.000 and 0.0.
        assertEquals("004003  00 42 02.963  -00 30 44.44   0.0003  -0.003  2000.0 0.001 12.5\n"
            + "004002  00 42 26.963  -00 24 44.44   0.0005   0.002  2000.0 0.000 0.0\nEND\n",
            data(out(() -> GaiaCat.main(new String[]{"-I", f}))));
    }

    @Test
    void gaiaCatFieldsKeepsBrightestStarOfEachField() throws Exception {
        String f = csv(HEAD, STAR2, STAR1, STAR3).toString();
        // STAR1 and STAR2 are close together, so the brighter STAR1 (G 12.41 against 13.51) is
        // expected to stand for their field. The columns are reordered to match the new header.
        assertEquals("source_id,ra,dec,parallax,radial_velocity,pmra,pmdec,phot_rp_mean_mag,phot_bp_mean_mag,phot_g_mean_mag\n"
            + "4295806722,200.5,45.5,0.5,,,,8.5,9.5,9.0\n"
            + "4295806720,10.512345678901,-0.512345678901,1.2345678901,12.5,5.1234567890,-3.1234567890,11.81234,12.91234,12.41234\n",
            out(() -> GaiaCat.main(new String[]{"-F", f})));
        String small = "source_id,ra,dec,parallax,radial_velocity,pmra,pmdec,phot_rp_mean_mag,phot_bp_mean_mag,phot_g_mean_mag\n";
        // The limit 12.41234 equals STAR1's G magnitude, so STAR1 is dropped and STAR2 is not kept
        // in its place.
        assertEquals(small + "4295806722,200.5,45.5,0.5,,,,8.5,9.5,9.0\n",
            out(() -> GaiaCat.main(new String[]{"-F", "-m", "12.41234", f})));
        String noBlue = csv(HEAD, STAR1.replace(",12.91234,", ",,"), STAR3).toString();
        // With -B, STAR1 without a BP value is dropped and only STAR3 remains.
        assertEquals(small + "4295806722,200.5,45.5,0.5,,,,8.5,9.5,9.0\n",
            out(() -> GaiaCat.main(new String[]{"-F", "-B", noBlue})));
    }

    @Test
    void tpFilterNamesGaiaStarsAfterNearbyFilterStars() throws Exception {
        Path tp = dir.resolve("filter.cat");
        // TpointCat stops reading at END, so FILT2 is never loaded and STAR2 gets no name.
        Files.writeString(tp, "! filter stars\n"
            + "FILT1  00 42 02.963  -00 30 44.44   0.0003  -0.003  2000.0\nEND\n"
            + "FILT2  00 42 26.963  -00 24 44.44   0.0005   0.002  2000.0\n");
        GaiaCat cat = new GaiaCat(csv(HEAD, STAR1, STAR2, STAR3).toString(), false);
        // STAR1 lies exactly on FILT1, well within the 1″ radius. Its line shows RP 11.81, and 1.1
        // matches BP − RP = 12.91 − 11.81.
        assertEquals("FILT1  00 42 02.963  -00 30 44.44       5.1     -3.1  2000.0 J2000  11.81  1.1   0.0\n",
            out(() -> cat.tpFilter(GaiaCat.GBAND.G, 14f, new TpointCat(tp.toString()),
                Math.toRadians(1. / 3600), GaiaCat.CATTYP.LBTO, false)));
    }
}
