/*
 * Tests MpcTimeshape's time-zone lookup on a latitude and longitude pair and on a sites file, in
 * both listing and in-place (-i) modes, comparing captured output.
 */
package de.velnevio.mpia.cds2xephem.devel;

import static de.velnevio.mpia.cds2xephem.Captured.out;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MpcTimeshapeTest {
    @Test
    void latLonAndSiteFilesGetTimeZones(@TempDir Path dir) throws Exception {
        assertEquals("Europe/Berlin\n", out(() -> MpcTimeshape.main(new String[]{"49.4", "8.7"})));
        Path sites = dir.resolve("xephem_sites");
        Files.writeString(sites, "# sites\n"
            + "Sydney, Australia ; 33 52 00 S ; 151 12 00 E ;   40 ; AEST\n"
            + "Tucson, Arizona   ; 32 13 00 N ; 110 58 00 W ;  728 ; MST\n");
        // Listing mode skips the "# " line and prints each site's text up to its first comma, then
        // ":" and the zone.
        assertEquals("Sydney, :Australia/Sydney\nTucson, :America/Phoenix\n",
            out(() -> MpcTimeshape.main(new String[]{sites.toString()})));
        // With -i every line is echoed, including the comment, and the last field of each site is
        // replaced by ":" and the zone.
        assertEquals("# sites\nSydney, Australia ; 33 52 00 S ; 151 12 00 E ;   40 ; :Australia/Sydney\n"
            + "Tucson, Arizona   ; 32 13 00 N ; 110 58 00 W ;  728 ; :America/Phoenix\n",
            out(() -> MpcTimeshape.main(new String[]{"-i", sites.toString()})));
    }
}
