package de.velnevio.mpia.cds2xephem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * Read a TPOINT catalog, as GaiaCat -T writes it
 */
class TpointCat {
    /**
     * Stars in file order. Stays empty if the file cannot be opened.
     */
    Vector<TpointStar> allstars;

    /**
     * Read catalog from file
     * @param fname File with a TPOINT catalog
     */
    TpointCat(String fname) {
        allstars = new Vector<TpointStar>();
        // Any exception, such as a short line or a bad number, is printed and ends reading, but
        // the stars read up to then stay in allstars.
        try (BufferedReader br = new BufferedReader(new FileReader(fname))) {
            String line = br.readLine();
            // Lines starting with '!' are comments, END ends the catalog.
            while (line != null && !line.trim().equals("END")) {
                if (!line.startsWith("!")) {
                    // name, RA hours minutes seconds, DEC signed degrees minutes seconds, then
                    // fields that are not needed here
                    String[] tok = line.trim().split("\\s+");
                    TpointStar ts = new TpointStar();
                    ts.id = tok[0];
                    // Hours times 15 gives degrees, e.g. 02 30 00.0 is 37.5 degrees.
                    ts.ra = Math.toRadians(15. * (Double.parseDouble(tok[1])
                        + Double.parseDouble(tok[2]) / 60. + Double.parseDouble(tok[3]) / 3600.));
                    // The sign is on the text, so -00 30 00.00 is negative too.
                    ts.dec = Math.toRadians(Math.abs(Double.parseDouble(tok[4]))
                        + Double.parseDouble(tok[5]) / 60. + Double.parseDouble(tok[6]) / 3600.);
                    if (tok[4].startsWith("-"))
                        ts.dec *= -1.;
                    allstars.add(ts);
                }
                line = br.readLine();
            }
        } catch(Exception e) {
            System.err.println(e);
            e.printStackTrace();
        }   // end of catch
    } // end of read
} /* class TpointCat */
