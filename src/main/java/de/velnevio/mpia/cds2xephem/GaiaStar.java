package de.velnevio.mpia.cds2xephem;

import java.util.Map;

/** 
* a real Gaia star   
 */
class GaiaStar {
   final static double D2R = Math.PI / 180.;
   String csvLine;
   Map<String, Integer> csvColNames; // header names
   boolean smallCol = false; // small format ?
   
   /**
    * In small mode the line is rebuilt with only the fields of GaiaCat.smallFieldNames, in that
    * order, and csvColNames becomes GaiaCat.smallFieldIdx, so every later column lookup must index
    * the rebuilt line. Each small field name must be a key of head, else unboxing the missing
    * index throws.
    */
   GaiaStar(final Map<String, Integer> head, final String v, boolean small) {
      smallCol = small;
      if (smallCol) {
         // keep only the fields of the small column set
         String[] fd = v.split(",");
         csvColNames = GaiaCat.smallFieldIdx;
         csvLine = "";
         
         for (int i = 0; i < GaiaCat.smallFieldNames.size(); i++) {
            // The comma goes only between fields, never before the first.
            if (! csvLine.isEmpty()) csvLine += ",";
            // FIXME: check ids=header fields correspond to each other
            csvLine += fd[head.get(GaiaCat.smallFieldNames.elementAt(i))];
         }
      } else {
         csvColNames = head;
         csvLine = v;
      }
   }
   
   /**
    * great arc angle
    * determine spherical distance between two points
    * @param lambda1 [rad] longitude of point 1
    * @param phi1 [rad] latitude
    * @param lambda2 [rad] its longitude
    * @param phi2 [rad] latitude
    * @return angle [rad] of the great arc distance, [0..pi]
    */
   static double distance(double lambda1, double phi1, double lambda2, double phi2) {
      // Spherical law of cosines. Example: (0,0) and (pi/2,0) give acos(0) = pi/2.
      return Math.acos(Math.sin(phi1)*Math.sin(phi2) +
              Math.cos(phi1)* Math.cos(phi2)*Math.cos(lambda1-lambda2));
   }
   
   /**
    * TPoint position formatting with fractions of seconds of time 
     * @param lambda RA [deg]
    * @param phi DEC [deg]
    * @return sexagesimal RA and DEC string
    */
   static String hexRep(double lambda, double phi) {
      // Degrees to hours, then to milliseconds of time, rounded. Example: 10.5 deg = 0.7 h =
      // 2520000 ms, giving "00 42 00.000".
      int lamwrk = (int) (3600000 * (lambda/15) + .5);
      int lamhh = lamwrk/3600000;
      lamwrk = lamwrk - 3600000 * lamhh;
      int lammm = lamwrk / 60000;
      lamwrk = lamwrk - 60000 * lammm;
      int lamss = lamwrk;
      
      // toTpoint1 cuts this string at fixed offsets (hours 0-1, minutes 3-4, degrees 15-16,
      // arcminutes 18-19), so the widths and separators must stay.
      String epo = String.format("%02d", lamhh)+" "+String.format("%02d", lammm)+" "+String.format("%06.3f", lamss/1000.);
      
      // Hundredths of arcseconds: 360000 per degree, 6000 per arcminute. The sign is taken apart
      // from the magnitude, so -0.5 deg gives "-00 30 00.00".
      int phiwrk = (int) (360000 * Math.abs(phi) + .5);
      int phihh = phiwrk/360000;
      phiwrk = phiwrk - 360000 * phihh;
      int phimm = phiwrk / 6000;
      phiwrk = phiwrk - 6000 * phimm;
      int phiss =  phiwrk;
      epo += "  ";
      if (phi < 0.) epo += "-"; else epo += "+";
      epo += String.format("%02d", phihh) + " " + String.format("%02d", phimm) + " " +  String.format("%05.2f", phiss/100.);
      return epo;
   } 

   /** 
    * print observation in XEphem format
    * @param csvTok CSV fields
    * @param lambda RA [rad] this is copied to be arranged in triplets
    * @param phi DEC [rad] same
    * @param mag visible magnitude 
 */
   void toXephem1(String[] csvTok, double lambda, double phi, double mag) {
   // source_id must be a header column, else unboxing the null index throws.
   final int srcId = csvColNames.get("source_id");
      String gid = csvTok[srcId];
      
      System.out.print("G" + gid);
      
      // Tyc22Xeph.hexRep is given hours for RA and degrees for DEC.
      lambda = lambda/ D2R; // lambda [rad] to [deg] to [hr]
      lambda = lambda/15;
      String lamStr = Tyc22Xeph.hexRep(lambda);
      phi = phi/ D2R; // phi [rad] to [deg]
      String phiStr = Tyc22Xeph.hexRep(phi);
      System.out.print(",f|S");
      // add proper motion if available
      System.out.print(","+ lamStr);
      // Proper motion is appended with "|" only when the field is non-empty. Otherwise the field
      // holds the position alone.
      final int pmrIdx = csvColNames.get("pmra");
      String pmraStr = csvTok[pmrIdx];
      if (pmraStr.length() > 0) {
         float pmra = Float.parseFloat(pmraStr);
         System.out.print("|" + String.format("%.3f", pmra));
      }
      System.out.print(","+ phiStr);
      final int pmdIdx = csvColNames.get("pmdec");
      String pmdecStr = csvTok[pmdIdx];
        if (pmdecStr.length() > 0) {
         float pmdec = Float.parseFloat(pmdecStr);
          System.out.print("|" + String.format("%.3f", pmdec));
       }
      System.out.print(","+ String.format("%.2f", mag));
      System.out.print(",");
      // empty luminosity class B-V field
       System.out.print(",");
      System.out.println();

      return;  
   } /* toXephem1 */
   
   /** 
    * print observation in TPOINT format
    * @param csvTok CSV fields
    * @param lambda RA [rad] this is copied to be arranged in triplets
    * @param phi DEC [rad] same
    * @param catFormat output format
    * @param verbose true to precede the entry with a line of the raw Gaia fields
    * @param seqno name of the entry, or null to build one from the position
    * @param radius [arcsec] distance between star and search center 
    */
void toTpoint1(final String[] csvTok, double lambda, double phi, final GaiaCat.CATTYP catFormat, boolean verbose, final String seqno, float radius) {
      // check the proper motion fields are non-null before we 
      // start printing
      final int pmrIdx = csvColNames.get("pmra");
      // An entry lacking either proper motion prints nothing at all, not even the raw line, so
      // such stars never reach TPOINT, IPHASE or LBTO output.
      String pmraStr = csvTok[pmrIdx];
      if (pmraStr.length() <= 0) return;
      final int pmdIdx = csvColNames.get("pmdec");
        String pmdecStr = csvTok[pmdIdx];
      if (pmdecStr.length() <= 0) return;
      if (verbose) {
     // The raw line is prefixed "! " for TPOINT and IPHASE and "# " otherwise.
     String modch = "# ";
         if ((catFormat == GaiaCat.CATTYP.TPOINT) || (catFormat == GaiaCat.CATTYP.IPHASE))
            modch = "! ";
      final int gIdx = csvColNames.get("source_id");
      String csvSrcId = csvTok[gIdx];
      final int raIdx = csvColNames.get("ra");
      String csvRa = csvTok[raIdx];
      final int decIdx = csvColNames.get("dec");
      String csvDec = csvTok[decIdx];
      final int gmag = csvColNames.get("phot_g_mean_mag");
      String magStrG = csvTok[gmag];
        // Each field is cut at 10 characters, the magnitude at 5; shorter ones are printed whole.
        System.out.println(modch + csvSrcId + " " + csvRa.substring(0,Math.min(10,csvRa.length())) + " " + csvDec.substring(0,Math.min(10,csvDec.length())) + " " + pmraStr.substring(0,Math.min(10,pmraStr.length())) + " " + pmdecStr.substring(0,Math.min(10,pmdecStr.length())) + " " + magStrG.substring(0,Math.min(5,magStrG.length())));
      } /* end if verbose */
      lambda = lambda/ D2R; // lambda [rad] to [deg]
      // hexRep wants degrees for both. phi itself stays in radians for the cosine below.
      String radecStr = hexRep(lambda, phi/ D2R);

      double pm;
      float magRP, magBP;
      if (seqno != null)
         System.out.print(seqno);
      else {
         // build a name from the RA hours, the tens of RA minutes,
         // the DEC degrees and the tens of DEC minutes
         System.out.print(radecStr.substring(0, 2) + radecStr.substring(3, 4) 
               + radecStr.substring(15, 17) + radecStr.substring(18, 19));
      }
      System.out.print("  " + radecStr);
      // pm holds pmra here and pmdec further down.
      pm = Double.parseDouble(pmraStr);
      if (catFormat == GaiaCat.CATTYP.TPOINT || catFormat == GaiaCat.CATTYP.IPHASE) {
         /* dRA = dLAMBDA/ cos(phi), converted to seconds of time per year */
         pm = pm/15000 /Math.cos(phi /* rad */);
         System.out.print(" " + String.format("%8.4f", pm));
      } else {
         // LBTO keeps mas/yr unscaled.
         System.out.print(" " + String.format("%9.1f", pm));
      }
      pm = Double.parseDouble(pmdecStr);
      if (catFormat == GaiaCat.CATTYP.TPOINT || catFormat == GaiaCat.CATTYP.IPHASE)
         System.out.print(" " + String.format("%7.3f", pm/1000.));
      else
         System.out.print(" " + String.format("%8.1f", pm));
      System.out.print("  2000.0");
      // CHECKME: could be derived from other columns ?
      if (catFormat == GaiaCat.CATTYP.LBTO) {
         System.out.print(" J2000");
         // Gaia does not provide bMag and vMag, but blue and red parts of the spectrum
         final int rpI = csvColNames.get("phot_rp_mean_mag");
         String strRP = csvTok[rpI];
         final int bpI = csvColNames.get("phot_bp_mean_mag");
         String strBP = csvTok[bpI];
         // 999 marks an unparsable band, e.g. an empty field. Anything at or above 99 prints as
         // nan.
         magRP = 999; magBP = 999;
         try {
            magRP = Float.parseFloat(strRP);
            } catch (Exception e) {
               ;
            }
            try {
               magBP = Float.parseFloat(strBP);
            } catch (Exception e) {
               ;
            }
            if (magRP < 99.) {
               System.out.print(String.format("%7.2f", magRP));
            } else {
               System.out.print("    nan"); 
            }
            // The BP-RP colour needs both bands.
            if (magRP < 99. && magBP < 99.) {
               System.out.print(String.format("%5.1f", magBP - magRP));
            } else {
               System.out.print("  nan"); 
            } /* still nothing */
       /* radius in arcsecs */
         System.out.print(String.format("%6.1f", radius));
      }
      if (catFormat == GaiaCat.CATTYP.IPHASE) {
         /* may be blank */
         int idx= csvColNames.get("parallax");
         // An empty parallax prints as 0.000. It is converted from mas to arcsec.
         float parallax=0;
         try { parallax= Float.parseFloat(csvTok[idx]); } catch (Exception e) { }
         System.out.print(String.format(" %.3f",parallax/1000.)); /* to arcsecs */
         /* radial velocity kilometer/second */
         idx= csvColNames.get("radial_velocity");
         // An empty radial velocity prints as 0.0.
         float velo=0;
         try {velo= Float.parseFloat(csvTok[idx]); } catch (Exception e) { }
         System.out.print(String.format(" %.1f",velo));
      }
      System.out.println();
      return;  
   } /* toTpoint1 */

   /** 
    * print entry in supplied format (CSV,TPOINT,XEPHEM)
    * @param aBand RP,BP,G
    * @param mBand magnitude limit
    * @param catFormat format
    * @param alpha [rad] center of observing area
    * @param delta [rad] center of observing area
    * @param dmsrad [rad] maximum distance from the center if positive
    * @param rawTpoint not used
    * @param verbose true to precede TPOINT entries with a line of the raw Gaia fields
    */
void toOutput(final GaiaCat.GBAND aBand, float mBand, 
   final GaiaCat.CATTYP catFormat, 
   double alpha, double delta, double dmsrad, boolean rawTpoint, boolean verbose) {

      // An unreadable magnitude becomes 99, so it passes only when mBand exceeds 99.
      double magnitude = 99.;
      String[] csvTok = csvLine.split(",");

      // apply filter to entry at next line here
      String magColName = "";
         try { 
         if (aBand == GaiaCat.GBAND.R) {
            magColName = "phot_rp_mean_mag";
            } 
         else if (aBand == GaiaCat.GBAND.B) {
            magColName = "phot_bp_mean_mag";
            }
          else {
            magColName = "phot_g_mean_mag";
          }
           final int magColId = csvColNames.get(magColName);
           magnitude = Double.parseDouble(csvTok[magColId]);
           } catch (Exception e) {
           magnitude = 99.; // unknown magnitude, rejected below
      }
      // Strict test: a star exactly at the limit is dropped.
      if (magnitude < mBand) { 
         final int raColId = csvColNames.get("ra");
         double lambda = Double.parseDouble(csvTok[raColId])*D2R;
         final int decColId = csvColNames.get("dec");
         double phi = Double.parseDouble(csvTok[decColId])*D2R;
   // The distance is computed even when dmsrad <= 0, because it is also passed on as the printed
   // radius.
   double dms = distance(lambda, phi, alpha, delta);
      // dmsrad <= 0 means don't consider angular distances 
         if (dmsrad <= 0 || dms < dmsrad) {
            switch (catFormat) {
               case TPOINT: 
               case IPHASE: 
               case LBTO: {
                  // rad to arcsec: 0.001 rad gives 0.001/D2R*3600 = 206.3.
                  toTpoint1(csvTok, lambda, phi, catFormat, verbose, null, (float)(dms/D2R*3600.));
               }
               break;
               case XEPHEM: {
                  // The XEphem magnitude is the one of the selected band.
                  toXephem1(csvTok, lambda, phi, magnitude);
               }
               break;
               default: {
                  // In small mode this prints the reduced field set, not the input line.
                  System.out.println(csvLine);
               }
            } /* end switch */
         } /* end if within radius from center */
      } /* end if accept RA and DEC */
   }

   /**
    * Unlike toOutput, an empty or missing magnitude throws here instead of becoming 99.
    */
   float mag(final GaiaCat.GBAND aBand) {
      String[] csvTok = csvLine.split(",");

      // select the magnitude column of the band
      String magColName = "";
       if (aBand == GaiaCat.GBAND.R) {
           magColName = "phot_rp_mean_mag";
           } 
      else if (aBand == GaiaCat.GBAND.B) {
           magColName = "phot_bp_mean_mag";
           }
           else {
           magColName = "phot_g_mean_mag";
           }
      final int magColId = csvColNames.get(magColName);
      return Float.parseFloat(csvTok[magColId]);
   } /* mag */

   /** 
    * locate position
    * @return RA and DEC [rad]
    */
double[] getRaDec() {
    // Index 0 holds RA, index 1 holds DEC, both in radians.
    double[] radec = new double[2];
      String[] csvTok = csvLine.split(",");
      final int raIdx= csvColNames.get("ra");
       radec[0] = Double.parseDouble(csvTok[raIdx])*D2R;
      final int decIdx= csvColNames.get("dec");
       radec[1] = Double.parseDouble(csvTok[decIdx])*D2R;
      return radec;
   } /* getRaDec */

   /** 
    * compare with filter stars and emit data in TPOINT format if close enough
    * @param aBand RP,BP,G
    * @param mBand magnitude limit
    * @param tcat catalog of filter stars
    * @param dmsrad [rad] maximum distance to a filter star
    * @param catFormat format
    * @param verbose true to precede the entry with a line of the raw Gaia fields
    */
void tpFilter(final GaiaCat.GBAND aBand, float mBand, final TpointCat tcat, 
      double dmsrad, final GaiaCat.CATTYP catFormat, boolean verbose) {
      double magnitude = 99.;
      String[] csvTok = csvLine.split(",");

      // select the magnitude column of the band
      String magColName = "";
       if (aBand == GaiaCat.GBAND.R) {
           magColName = "phot_rp_mean_mag";
           } 
      else if (aBand == GaiaCat.GBAND.B) {
           magColName = "phot_bp_mean_mag";
           }
           else {
           magColName = "phot_g_mean_mag";
           }
           try { final int magColId = csvColNames.get(magColName);
               magnitude = Double.parseDouble(csvTok[magColId]);
               } catch (Exception e) {
               magnitude = 99.; /* unknown magnitude, rejected below */
               }
   if (magnitude < mBand) { 
      final int raColId = csvColNames.get("ra");
      double alpha = Double.parseDouble(csvTok[raColId])*D2R;
      final int decColId = csvColNames.get("dec");
      double delta = Double.parseDouble(csvTok[decColId])*D2R;

      // emit the first catalog star within the distance
      for (TpointStar ts: tcat.allstars) {
      // ts.ra and ts.dec must be in radians for distance.
      double dms = distance(alpha, delta, ts.ra, ts.dec);
      // Unlike toOutput, a non-positive dmsrad matches no filter star.
      if (dms < dmsrad) {
         toTpoint1(csvTok, alpha, delta, catFormat, verbose, ts.id, (float)(dms/D2R*3600.));
         break;
       } /* end if within radius from filter star */
   } /* end for all filter stars */
      } /* end if accept RA and DEC */
}
   
} /* class GaiaStar */
