package de.velnevio.mpia.cds2xephem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Clock;

/**
 * convert the General Catalog of Variable Stars
 * to the XEphem format
 */
class Gcvs2Xeph {
   // file name of catalogue
   String catfile;
  
   Gcvs2Xeph(final String f) {
      catfile = f;
   }
   
   /** 
    * print body in XEphem format
    */
   void toXephem() {
      try (FileReader in = new FileReader(catfile)) {
         BufferedReader sin = new BufferedReader(in);
         // cou counts physical lines from 1, so the first two lines are always skipped.
         int cou = 1;
         for (;;) {
            String strLine = sin.readLine();
            if (strLine == null) break;
            // Offsets are zero-based. Shorter lines are skipped, and 235 covers the last field
            // read, which ends at 192.
            if (strLine.length() >= 235 && cou >= 3) {
               final String name = strLine.substring(8,10+8).trim();
               final String sital = strLine.substring(20,20+2).trim();
               final String sitam = strLine.substring(22,22+2).trim();
               final String sitas = strLine.substring(24,24+5).trim();
               final String sid = strLine.substring(30,30+1).trim();
               final String sidh = strLine.substring(31,31+2).trim();
               final String sidm = strLine.substring(33,33+2).trim();
               final String sids = strLine.substring(35,35+4).trim();
               final String vartyp = strLine.substring(53,59).trim();
               final String maxmag= strLine.substring(137,139).trim();
               final String pmra= strLine.substring(179,185).trim();
               final String pmdec= strLine.substring(186,186+6).trim();
               
               // Rows without a two-character RA hour field are skipped.
               if (sital.length() >= 2) {
                  System.out.print(name); 
                  System.out.print(",f|V"); // fixed star 
                  if (maxmag.length() > 0) /* TODO: minmag */
                     System.out.print("|"+maxmag);
                  System.out.print(","+sital + ":" + sitam + ":" + sitas);
                  if (pmra.length() > 0) {
                     double d = Double.parseDouble(pmra);
                     // The DEC sign in sid is left out, which is harmless because the cosine is
                     // even.
                     double phi = Double.parseDouble(sidh);
                     double arc = Double.parseDouble(sidm);
                     double phi2 = Double.parseDouble(sids);
                     double angle = phi + arc/60 + phi2/3600;
                     // Scaled by 1000 and by cos(DEC). Example: 0.010 at DEC 60 deg gives 10 * 0.5
                     // = 5.00.
                     d *= 1000;
                     d *= Math.cos(Math.toRadians(angle)); 
                     System.out.print("|" + String.format("%.2f", d));
                  }
                  // sid carries the DEC sign.
                  System.out.print(","+sid + sidh + ":" + sidm + ":" + sids);
                  if (pmdec.length() > 0) {
                     double d = Double.parseDouble(pmdec);
                     d *= 1000;
                     System.out.print("|" + String.format("%.2f", d));
                  }
               /* add variability type */
                  System.out.print(","+vartyp);
                  System.out.print(",");  /* TODO: compute B-V ? */
                  System.out.println();
               }
            } /* got a data line of at least 235 characters */
            cou++;
         }
         return;
      } /*try*/  catch (Exception e) {
         System.err.println(e);
         e.printStackTrace();
      } /* end catch exception */
      return;	  
   } /* toXephem */
 
	/**
	 * dump an catalog to stdout in XEphem format
	 * @param argv files to be read
	 */
	public static void main(String argv[]) {
      if (argv.length == 0) {
            System.err.println("Error: command line argument missing");
            System.err.println("Usage: java -cp . de.velnevio.mpia.cds2xephem.Gcvs2Xeph gcvs5.txt");
      } /* end there was no argument */
      else {
         for (int i = 0; i < argv.length; i++) {
            Gcvs2Xeph cat1 = new Gcvs2Xeph(argv[i]);
            // One header comment with a UTC timestamp is written per input file.
            System.out.println("# generated from " + argv[i] + " with " + Gcvs2Xeph.class.getName() + " " + Clock.systemUTC().instant());
            System.out.println("# [viXra:1802.0035] Jane Doe");
            cat1.toXephem();
         } /* end for all filenames on command line */
      } /* at least one filename */
   } /* main */
	
} /* class Gcvs2Xeph */
