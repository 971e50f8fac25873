package de.velnevio.mpia.cds2xephem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Clock;

/**
 * convert the hip_main.dat catalog to XEphem format
 */
class Hip2Xeph {
   // file name of catalogue
   String catfile;
   
   Hip2Xeph(final String f) {
      catfile = f;
   }
   
  /** 
   * Replace blanks in the Tycho ID by hyphens
   * @param tycIdLong Tycho ID as in TYC 3261 3838 1
   * @return XEphem compatible string format
   */
   String tyc2name(String tycIdLong) {
      // A run of blanks becomes one hyphen, so "3261 3838 1" gives "3261-3838-1".
      return tycIdLong.replaceAll("\\s+", "-");
   }
   
   /** 
    * print body in XEphem format
    * @param mandatory if true print also Tycho entries with an empty field in columns 42-46
    */
void toXephem(boolean mandatory) {
      try (FileReader in = new FileReader(catfile)) {
         BufferedReader sin = new BufferedReader(in);
         for (;;) {
            String strLine = sin.readLine();
            if (strLine == null) break;
            // The first line under 350 characters ends the file; it is not skipped.
            if (strLine.length() < 350) break;
            String HT = strLine.substring(0,0+1).trim();
            final String pmrahz= strLine.substring(87,87+8).trim();
            final String pmdechz= strLine.substring(96,96+8).trim();
            
            // A leading H selects the Hipparcos layout. Every other line is read as a Tycho entry.
            if (HT.startsWith("H")) {
               final String hid = strLine.substring(8,8+6).trim();
               final String ra = strLine.substring(17,17+11).trim();
               final String dec = strLine.substring(29,29+11).trim();
               final String hicfl= strLine.substring(41,41+5).trim();
               // Hipparcos lines must reach column 447 for this field.
               final String vmag= strLine.substring(435,435+12).trim();
               System.out.print("HIP "+ hid); 
               System.out.print(",f|S"); // fixed star 
               if (vmag.length() > 0)
                  System.out.print("|"+vmag);
               // "12 34 56.78" becomes "12:34:56.78". The proper motion is appended even when
               // blank.
               System.out.print(","+ra.replaceAll(" ", ":")+"|"+pmrahz);
               System.out.print(","+dec.replaceAll(" ", ":")+"|"+pmdechz);
               System.out.print(","+ hicfl);
            }
            else {
               final String tid = strLine.substring(2,2+12).trim();
               final String ra = strLine.substring(17,17+11).trim();
               final String dec = strLine.substring(29,29+11).trim();
               final String hicfl= strLine.substring(41,41+5).trim();
               final String hip1 = strLine.substring(210,210+6).trim();
               // Tycho entries with a blank field at offsets 41-45 are dropped unless mandatory.
               if (mandatory || hicfl.length() > 0) {
                  System.out.print("TYC "+tyc2name(tid));
                  if (hip1.length() > 0) 
                     System.out.print("|HIP "+hip1);
                  System.out.print(",f|S");
                  System.out.print(","+ra.replaceAll(" ", ":")+"|"+pmrahz);
                  System.out.print(","+dec.replaceAll(" ", ":")+"|"+pmdechz);
                  System.out.print(","+hicfl);
               } /* end filter out non-mandatory stars */
               else
                  continue; /* a dropped entry prints nothing, not even the trailing commas */
            } /* end if Hipparcos or Tycho entry */
            
           
            System.out.print(",");  /* TODO: compute B-V  and V*/
            System.out.print(",");  /* TODO: compute B-V */
            System.out.println();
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
            System.err.println("Usage: java -cp Cds2XEphem.jar de.velnevio.mpia.cds2xephem.Hip2Xeph hip_main.dat");
      } /* end there was no argument */
      else {
         boolean mandatory;
         // -a is honoured only as the first argument. The catalogue is always the last argument.
         mandatory = argv[0].startsWith("-a");

         String fn = argv[argv.length-1];
         Hip2Xeph cat1 = new Hip2Xeph(fn);
         System.out.println("# generated from " + fn + " with " + Hip2Xeph.class.getName() + " " + Clock.systemUTC().instant());
         System.out.println("# [viXra:1802.0035] Jane Doe");
         cat1.toXephem(mandatory);
      } /* at least one filename */
   } /* main */
	
} /* class Hip2Xeph */
