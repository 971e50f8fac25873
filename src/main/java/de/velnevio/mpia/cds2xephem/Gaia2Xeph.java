/*
 * Parses a compact J2000 position string and a cone radius into radians, and converts Gaia CSV
 * files to catalog output. main reads the arguments left to right. For each non-option argument it
 * builds a Gaia2Xeph from the -J and -r values set so far, loads that file as a GaiaCat and prints
 * it through toOutput with the parsed centre and cone. So an option only affects files named after
 * it. Without -J, cone is -1 and ra and dec stay zero.
 */
package de.velnevio.mpia.cds2xephem;

import java.security.ProviderException;
import java.util.regex.Pattern;

/**
 * Read the Gaia DR2 data and
 * convert to XEphem catalog
 */
class Gaia2Xeph {
    /**
     * Right ascension in radians, converted from hours at 15 degrees per hour.
     */
    double ra;
    double dec;
    /**
     * Cone radius in radians, or -1 when no centre string was given.
     */
    double cone;

    Gaia2Xeph(String jradec, double radius_deg) {
	if (jradec != null) {
            // cone search radius in deg
            cone = Math.toRadians(radius_deg);
            // Splits at a plus or minus sign, so a string with exactly one sign between RA and dec
            // yields the two parts.
            final String[] coords = Pattern.compile("(\\053|\\055)").split(jradec);
            if (coords.length != 2)
                throw new ProviderException("invalid " + jradec + " : missing dec sign");
            for (int j = 0; j < 2; j++) {
                // Separates the integer digits from a fraction, which is taken as fractional
                // seconds.
                final String[] pt = Pattern.compile("\\.").split(coords[j]);
                double decs = 0.;
                switch (pt.length) {
                case 1: decs = 0.;
                    break;
                case 2:  // decimal point followed by one or more digits
                    // The fraction is scaled once per digit, so "25" gives 25/3600/100, which is
                    // 0.25 seconds.
                    decs = Integer.parseInt(pt[1]) / 3600.;
                    for (int k = 0; k < pt[1].length(); k++)
                        decs /= 10.;
                    break;
                default: // too many dots
                    throw new ProviderException("invalid " + coords[j] + " : too many dots");
                }
                double f = 0.;
                // The digit count selects the layout: two digits of units, then two of minutes,
                // then two of seconds, with shorter forms for tenths. For example "123456" gives
                // 12 + 34/60 + 56/3600, about 12.5822.
                switch (pt[0].length()) {
                case 0:
                    throw new ProviderException("invalid " + coords[j] + " : not enough digits");
                // A single digit is tenths, so "5" gives 0.5.
                case 1: // 0.0-0.9 deg
                    f = Double.parseDouble(pt[0]) / 10. + decs;
                    break;
                case 2: // 1-90 deg
                    f = Double.parseDouble(pt[0])+ decs;
                    break;
                // "123" gives 12 + 3/10 = 12.3.
                case 3: // 1.0 to 90.9 deg
                    f = Double.parseDouble(pt[0].substring(0, 2))
                        + Double.parseDouble(pt[0].substring(2)) / 10. + decs;
                    break;
                case 4: // 1arcmin to 90 deg
                    f = Double.parseDouble(pt[0].substring(0, 2))
                        + Double.parseDouble(pt[0].substring(2, 4)) / 60. + decs;
                    break;
                // The fifth digit is tenths of a minute, so "12345" gives 12 + 34/60 + 5/600.
                case 5: // 0.1 arcmin
                    f = Double.parseDouble(pt[0].substring(0, 2))
                        + Double.parseDouble(pt[0].substring(2, 4)) / 60.
                        + Double.parseDouble(pt[0].substring(4)) / 600. + decs;
                    break;
                case 6: // arcsec
                    f = Double.parseDouble(pt[0].substring(0, 2))
                        + Double.parseDouble(pt[0].substring(2, 4)) / 60.
                        + Double.parseDouble(pt[0].substring(4)) / 3600.
                        + decs;
                    break;
                // The seventh digit is tenths of a second, at 1/36000.
                case 7: // 0.1 arcsec
                    f = Double.parseDouble(pt[0].substring(0, 2))
                        + Double.parseDouble(pt[0].substring(2, 4)) / 60.
                        + Double.parseDouble(pt[0].substring(4, 6)) / 3600.
                        + Double.parseDouble(pt[0].substring(6)) / 36000.
                        + decs;
                    break;
                default: // substr, too many digits
                    throw new ProviderException("invalid " + coords[j] + " : too many digits");
                }
                // The first part is in hours, so 12.5822 becomes about 188.73 degrees before
                // conversion to radians.
                if (j == 0)
                    ra = Math.toRadians(f * 15.); // argument is in degrees
                else {
                    dec = Math.toRadians(f); // argument is in degrees
                    // The split drops the sign, so it is recovered by searching the whole string
                    // for a minus, which makes the declination negative.
                    if (jradec.contains("-"))
                        dec *= -1.;
                }
            }
	} else
	    cone = -1;
    }

    /**
     * Prints a short description how to run the program
     */
    public static void usage() {
        System.err.println("Error: command line argument missing");
        System.err.println("Usage: java -cp Cds2XEphem.jar de.velnevio.mpia.cds2xephem.Gaia2Xeph [-v] [-B|-R] [-m magnitude] [-J HHMMSS+-DDMMSS -r conearcsec] *.csv *.csv.gz");
    }

    /**
     * Convert the measured data to a XEphem database file.
     * @param args
     * [-v] [-B|-R] [-m magnitude] [-J HHMMSS+-DDMMSS -r conearcsec] a.csv.gz b.csv.gz ... z.csv.gz
     */
    public static void main(String[] args) {
        if (args.length < 1)
            usage();
        else {
            GaiaCat.GBAND gband = GaiaCat.GBAND.G;
            float magnitude = 99.f;
            String jradecNew = null;
            double conearcsec = 900.;
            boolean rawTpoint = false;
            GaiaCat.CATTYP ctyp = GaiaCat.CATTYP.XEPHEM;
            boolean verbose = false;

            // The -m, -r and -J options consume the following argument as their value.
            for (int i = 0; i < args.length; i++) {
                if (args[i].startsWith("-m"))
                    magnitude = Float.valueOf(args[++i]);
                else if (args[i].startsWith("-d"))
                    rawTpoint = true;
                else if (args[i].startsWith("-v"))
                    verbose = true;
                else if (args[i].startsWith("-B")) // Blue
                    gband = GaiaCat.GBAND.B;
                else if (args[i].startsWith("-R")) // Red
                    gband = GaiaCat.GBAND.R;
                else if (args[i].startsWith("-r"))
                    conearcsec = Double.valueOf(args[++i]);
                else if (args[i].startsWith("-J"))
                    // coordinates of the filter center
                    jradecNew = args[++i];
                else {
                    // Arcseconds are divided by 3600 to give degrees, so the default 900 becomes
                    // 0.25 degrees.
                    Gaia2Xeph g2x = new Gaia2Xeph(jradecNew, conearcsec / 3600.);
                    // Passing false makes the file's own header row define the column indices.
                    GaiaCat obs =  new GaiaCat(args[i], false);
                    obs.toOutput(gband, magnitude, ctyp, g2x.ra, g2x.dec, g2x.cone, rawTpoint, verbose);
                }
            }
            if (ctyp == GaiaCat.CATTYP.TPOINT || ctyp == GaiaCat.CATTYP.IPHASE)
                System.out.println("END");
        }
    }
}
