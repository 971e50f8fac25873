package de.velnevio.mpia.cds2xephem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.time.Clock;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * Read the Gaia DR2 data and
 * convert to Gaia csv, TPOINT, IPHASE or XEphem catalog
 */
class GaiaCat {
    /**
     * The filename (path) of a file with coordinates and brightnesses
     */
    String catFile;
    /**
     * This is the header printed for GAIA output. With smallWorkSet it lists smallFieldNames, not
     * the file's own columns.
     */
    String hdrLine;
    /**
     * Maps a column name to its position, taken from the latest header line. It is null until a
     * header has been read.
     */
    Map<String, Integer> fieldIdx;
    /**
     * Gives the position of each name in smallFieldNames, 0 to 9, filled once at class load.
     */
    static Map<String, Integer> smallFieldIdx;
    /**
     * The names of the columns of interest.
     */
    static Vector<String> smallFieldNames;
    static {
        smallFieldNames = new Vector<String>();
        smallFieldNames.add("source_id");
        smallFieldNames.add("ra");
        smallFieldNames.add("dec");
        smallFieldNames.add("parallax");
        smallFieldNames.add("radial_velocity");
        smallFieldNames.add("pmra");
        smallFieldNames.add("pmdec");
        smallFieldNames.add("phot_rp_mean_mag"); // red
        smallFieldNames.add("phot_bp_mean_mag"); // blue
        smallFieldNames.add("phot_g_mean_mag");

        smallFieldIdx = new HashMap<>();
        for(int k=0;k<smallFieldNames.size();k++)
            smallFieldIdx.put(smallFieldNames.elementAt(k), k);
    }
    Vector<GaiaStar> allstars;
    boolean smallCol;
    public enum GBAND {B, R, G};
    public enum CATTYP {GAIA, TPOINT, IPHASE, LBTO, XEPHEM};
    /**
     * Read catalog from file
     * @param fname File with Gaia DR2 data
     * @param smallWorkSet true if column names shall be adopted from smallFieldNames
     */
    public GaiaCat(String fname, boolean smallWorkSet) {
        smallCol = smallWorkSet;
        catFile = fname;
        allstars = new Vector<GaiaStar>();
        try (FileInputStream fis = new FileInputStream(catFile)) {
            BufferedReader br;
            if (catFile.endsWith(".gz")) {
                GZIPInputStream gzipStream = new GZIPInputStream(
                    fis);
                InputStreamReader decoder = new InputStreamReader(gzipStream);
                br = new BufferedReader(decoder);
            } else {
                // Read data as textfile: read line by line
                InputStreamReader fr = new InputStreamReader(fis);
                br = new BufferedReader(fr);
            }

            String line = br.readLine();
            while (line!=null) {
                // Lines starting with '#' are skipped. Any other line containing "ra" counts as a
                // header and replaces fieldIdx. Data lines before the first header are parsed with
                // a null fieldIdx.
                if (!line.startsWith("#")) {
                    if (line.contains("ra")) {
                        if (smallWorkSet) {
                            hdrLine = "";
                            for(int k=0;k<smallFieldNames.size();k++) {
                                if (k>0)
                                    hdrLine += ",";
                                hdrLine += smallFieldNames.elementAt(k);
                            }
                        } else
                            hdrLine = line;
                        // fieldIdx always comes from the file's own header, even when hdrLine was
                        // replaced by smallFieldNames.
                        fieldIdx = new HashMap<>();
                        String[] tabs = line.split(",");
                        for (int i=0;i<tabs.length;i++) {
                            fieldIdx.put(tabs[i], i);
                        }
                    } else {
                        allstars.add(new GaiaStar(fieldIdx, line, smallCol));
                    }
                }
                line = br.readLine();
            }
        } catch(Exception e) {
            System.err.println(e);
            e.printStackTrace();
        }   // end of catch
    } // end of read

    /**
     * Merge information stored in another file into the current catalog
     * @param fname The filename (path) of a catalog
     */
    void add(String fname) {
        // The other file is read with the same smallCol setting. Only its stars are kept, not its
        // header.
        GaiaCat newone = new GaiaCat(fname, smallCol);
        allstars.addAll(newone.allstars);
    }

    /**
     * Output of the collected photometry
     * @param gband Use either the B (blue) or R (red) magnitude when checking for a filter
     * @param maxmag Magnitude limit
     * @param ctyp Catalog type (XEPHEM, TPOINT or IPHASE).
     * @param ra0 The line of sight J2000 right ascension in rad of the filter center
     * @param dec0 The line of sight J2000 declination in rad of the filter center
     * @param cone0 The cone opening angle in rad of the filter center
     * @param rawTpoint If false, print comment lines that describe the data source (file) and the filter
     * @param verbose Passed on to each star
     */
    void toOutput(final GBAND gband, final float maxmag, final CATTYP ctyp, final double ra0, final double dec0, final double cone0, final boolean rawTpoint, final boolean verbose) {
        // TPOINT and IPHASE output use '!' as the comment mark, the other types '#'.
        final String cmt = (ctyp == CATTYP.TPOINT || ctyp == CATTYP.IPHASE ? "! " : "# ");
        // rawTpoint and GAIA output leave out these provenance lines, so only data is printed.
        if (!rawTpoint && ctyp != CATTYP.GAIA) {
            System.out.println(cmt + "generated from "+catFile);
            System.out.println(cmt + Clock.systemUTC().instant() + " Mag " + maxmag);
            System.out.println(cmt + "with " + GaiaCat.class.getName());
            System.out.println(cmt + "[viXra:1802.0035] Sam Example");
        }
        for(GaiaStar star : allstars)
            star.toOutput(gband, maxmag, ctyp, ra0, dec0, cone0, rawTpoint, verbose);
    }

    /**
     * Find the brightest GaiaStar in the vector.
     * @param gband Which Gaia band to use.
     * @return The brightest entry, null if missing.
     */
    GaiaStar brightest(final GBAND gband) {
        // Starting at 99 means only a star below magnitude 99 can be chosen. Ties keep the earlier
        // star, and stars whose magnitude throws are passed over, so a non-empty list can still
        // return null.
        float mag = 99.f;
        GaiaStar sel = null;
        if (allstars.isEmpty())
            return sel;
        for(GaiaStar star : allstars) {
            try {
                float f = star.mag(gband);
                if (f<mag) {
                    sel = star;
                    mag = f;
                }
            } catch (Exception ex) {

            }
        }
        return sel;
    }

    /**
     * Print table with the data expressed in fields, to create a table that is globally consistent.
     * Order stars by descending brightness.
     * @param gband see target
     * @param maxmag see target
     * @param ctyp Catalog type (XEPHEM, TPOINT or IPHASE)
     * @param deltara Radius in rad around each printed star within which other stars are dropped
     */
    void fieldsOutput(final GBAND gband, final float maxmag, final CATTYP ctyp, final double deltara) {
        final String cmt = (ctyp == CATTYP.TPOINT || ctyp == CATTYP.IPHASE ? "! " : "# ");
        if (ctyp != CATTYP.GAIA) {
            System.out.println(cmt + "generated from "+catFile);
            System.out.println(cmt + Clock.systemUTC().instant() + " Mag " + maxmag);
            System.out.println(cmt + "with " + GaiaCat.class.getName());
            System.out.println(cmt + "[viXra:1802.0035] Sam Example");
        }
        // Each pass removes the chosen star and every star closer than deltara to it. The list
        // therefore shrinks every round, stars come out in descending brightness, and printed
        // stars are at least deltara apart.
        while(!allstars.isEmpty()) {
            final GaiaStar whosbrightest = brightest(gband);
            // Stars come out brightest first, so the first one missing the band or not brighter
            // than maxmag ends the list.
            if (whosbrightest == null || whosbrightest.mag(gband) >= maxmag)
                break;
            // Only GAIA prints here; the other types just thin the list.
            switch(ctyp) {
            case TPOINT:
            case IPHASE:
            case LBTO:
            case XEPHEM:
                break;
            case GAIA:
                System.out.println(whosbrightest.csvLine);
            }
            final double[] rd = whosbrightest.getRaDec();
            // Removal goes through the iterator, because removing from allstars directly inside
            // this loop would throw ConcurrentModificationException.
            for(Iterator<GaiaStar> ci = allstars.iterator(); ci.hasNext();) {
                final GaiaStar gi = ci.next();
                final double[] rdi = gi.getRaDec();
                // the printed star itself is always removed
                if (gi == whosbrightest || GaiaStar.distance(rd[0], rd[1], rdi[0], rdi[1])<deltara)
                    ci.remove();
            }
        }
    }

    /**
     * Apply the TPOINT filter to each star of the catalog.
     * @param gband see target
     * @param maxmag see target
     * @param tpCat see target
     * @param tolerance see target
     * @param ctyp see target
     * @param verbose see target
     */
    void tpFilter(final GBAND gband, final float maxmag, final TpointCat tpCat, final double tolerance, CATTYP ctyp, boolean verbose) {
        for(GaiaStar star : allstars)
            star.tpFilter(gband, maxmag, tpCat, tolerance, ctyp, verbose);
    }

    public static void usage() {
        System.err.println("Usage: java -cp Cds2XEphem.jar de.velnevio.mpia.cds2xephem.GaiaCat [-T|-I [-v]] [-B|-R] [-m magnitude] [-J HHMMSS+-DDMMSS -r conearcsec] *.csv *.csv.gz");
        System.err.println("Usage: java -cp Cds2XEphem.jar de.velnevio.mpia.cds2xephem.GaiaCat -F [-B|-R] [-m magnitude] [-r conearcsec] *.csv *.csv.gz");
    }
    /**
     * Convert the measured data to a catalogue.
     * @param args
     * [-F] [-T|-I [-v]] [-B|-R] [-m magnitude] [-J HHMMSS+-DDMMSS -r conearcsec] a.csv.gz b.csv.gz ... 
     *
     * This may be a tpoint catalog,
     * a XEphem database file or a Gaia csv file (possibly excerpted).
     */
    public static void main(String[] args) {
        if (args.length < 1)
            usage();
        else {
            GBAND gband = GBAND.G;
            float magnitude = 99.f;
            String jradecNew = null;
            double conearcsec = 900.;
            boolean rawTpoint = false;
            boolean large = false;
            CATTYP ctyp = CATTYP.GAIA;
            boolean verbose = false;
            // Files are collected first and handled after all options are read, so here options
            // apply to every file wherever they appear.
            Vector<String> fnames = new Vector<String>();

            // Input parameters
            for (int i = 0; i < args.length; i++) {
                if (args[i].startsWith("-m"))
                    magnitude = Float.valueOf(args[++i]);
                else if (args[i].startsWith("-d"))
                    rawTpoint = true;
                else if (args[i].startsWith("-v"))
                    verbose = true;
                else if (args[i].startsWith("-F")) // fields in each file
                    large = true;
                else if (args[i].startsWith("-T")) // Tpoint
                    ctyp = CATTYP.TPOINT;
                else if (args[i].startsWith("-I")) // IPhase database
                    ctyp = CATTYP.IPHASE;
                else if (args[i].startsWith("-B")) // Blue
                    gband = GBAND.B;
                else if (args[i].startsWith("-R")) // Red
                    gband = GBAND.R;
                else if (args[i].startsWith("-r"))
                    conearcsec = Double.valueOf(args[++i]);
                else if (args[i].startsWith("-J"))
                    // coordinates of the filter center
                    jradecNew = args[++i];
                else
                    // sources that were read in one after another
                    fnames.add(args[i]);
            }

            // -F merges all files into one catalog with the reduced column set, then thins it. -J,
            // -d and -v have no effect on this path.
            if (large) {
                if (!fnames.isEmpty()) {
                    GaiaCat obs0 =  new GaiaCat(fnames.firstElement(), true);
                    for(int i = 1; i<fnames.size(); i++)
                        obs0.add(fnames.elementAt(i));
                    if (ctyp == CATTYP.GAIA)
                        System.out.println(obs0.hdrLine);
                    // Converts degrees to radians: the default 900 arcsec is 0.25 deg, about
                    // 0.004363 rad.
                    obs0.fieldsOutput(gband, magnitude, ctyp, conearcsec / 3600. * GaiaStar.D2R);
                }
            } else {
                // The filter centre comes from -J; without it the cone is -1.
                Gaia2Xeph g2x = new Gaia2Xeph(jradecNew, conearcsec / 3600.);
                boolean first = true;
                for(String fnm : fnames) {
                    GaiaCat obs =  new GaiaCat(fnm, false);
                    if (ctyp == CATTYP.GAIA) {
                        // The header is printed once, from the first file; the headers of later
                        // files are not printed.
                        if (first)
                            System.out.println(obs.hdrLine);
                    }
                    obs.toOutput(gband, magnitude, ctyp, g2x.ra, g2x.dec, g2x.cone, rawTpoint, verbose);
                    first = false;
                }
            }
            // TPOINT and IPHASE output get a single END line after all files.
            if (ctyp == CATTYP.TPOINT || ctyp == CATTYP.IPHASE)
                System.out.println("END");
        }
    }
}
