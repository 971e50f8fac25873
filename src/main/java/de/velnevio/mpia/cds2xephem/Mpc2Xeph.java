package de.velnevio.mpia.cds2xephem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.time.Clock;

/**
 * read orbital parameters of objects from MPC format
 * and print them in XEphem format.
 */
class Mpc2Xeph {
   /* path to orbital parameters */
   String orbfile;
   
   /**
    * MPC class allows to read a number-oriented file with orbits and print in e.g. XEphem style
    * @param orbfile file name to MPCORB.DAT type orbital data
    */
   Mpc2Xeph(final String orbfile) {
      this.orbfile = orbfile;
   }
   
      
/**
    * convert MPC epoch packed format to a month/day/year date,
    * i.e. a code like K2428 to 2/8/2024
    * @param epochPacked century letter, two-digit year, month, day
    * @param ascii charset of the packed string
    * @return date
    */
   private String epoch2Date(final String epochPacked, Charset ascii) {
      String date = "";
      /* the MONTH as single byte, day as single byte prepended by slashes */
      byte[] by = epochPacked.getBytes(ascii);
      String year = "";
      // 48 is '0'. Letters are reduced by 7 more, so 'A' gives 10 and 'K' gives 20.
      final byte zero=48;
      by[0] -= zero+7; /* century letter to number, K = 20 */
      year += by[0];
      /* the 2-digit year */
      year += epochPacked.substring(1,3);
      /* month and day are digits, or letters from A = 10 on */
      by[4] -= by[4] > '9' ? zero+7 : zero;
      // Month and day are not zero-padded. Example: K24AC gives "10/12/2024".
      date += by[4] + "/" + year;
      by[3] -= by[3] > '9' ? zero+7 : zero;
      /* prepend month to day/year */
      date = by[3] + "/" + date;
      return date;
   } /* epoch2Date */
   
   
   /**
    * Process the designation field. A number in parentheses in the
    * free form designation designates a numbered object.
    * @param des packed designation
    * @param desU additional free form designation
    * @return MPC followed by the number, else the packed designation
    */
   private String desi2NameNum(final String des, final String desU) {
      if (desU.startsWith("(")) {
         // "(1234) Name" gives "MPC1234". A "(" without ")" makes substring throw.
         return "MPC"+desU.substring(1,desU.indexOf(")"));
      } else {
         return des;
      } /* there may be an integer */
   } /* desi2NameNum */
   
   /**
    * Process the designation field. A leading number in parentheses
    * is removed.
    * @param name free form designation of the object
    * @return the designation without a leading number in parentheses
    */
   private String desi2NameConv(final String name) {
      if (name.startsWith("(")) {
         // "(1) Ceres" gives "Ceres".
         return name.substring(name.indexOf(")")+1).trim();
      } else {
         return name;
      } /* there may be an integer */
   } /* desi2NameConv */
   
   
/** 
    * print body in XEphem format
    * @param mandatory if true, short lines after the header are skipped, else they end the catalog
    */
   void toXephem(boolean mandatory) {
      // Stays false until the dashed separator line, so rows before it are never printed.
      boolean afterHeader = false;
      Charset ascii = Charset.forName("US-ASCII");
      try (FileReader in = new FileReader(orbfile)) {
         BufferedReader sin = new BufferedReader(in);
         for (;;) {
            String strLine = sin.readLine();
            if (strLine == null) break;
            if (strLine.startsWith("--------") ) {
               afterHeader = true;
               continue; /* advance to next line */
            }
            
            // Before the separator, short lines are always skipped. After it, they are skipped
            // with -a and otherwise end the catalogue.
            if (strLine.length() < 193) {
               if (mandatory || !afterHeader)
                  continue; /* advance to next line and check */
               else
                  break;
            }
         if (afterHeader) {
            final String packedDesignation = strLine.substring(0,0+7).trim();
            /* human readable designation */
            final String desi2 = strLine.substring(166,Math.min(166+28, strLine.length())).trim();
            
            final String absolMag = strLine.substring(8,8+5).trim();
            final String phaseCoeff= strLine.substring(14,14+5).trim();
            /* packed epoch */
            final String epoch= strLine.substring(20,20+5).trim();
            final String M= strLine.substring(26,26+9).trim();
            final String peri= strLine.substring(37,37+9).trim();
            final String node= strLine.substring(48,48+9).trim();
            final String icli= strLine.substring(59,59+9).trim();
            final String e= strLine.substring(70,70+9).trim();
            final String semimajor= strLine.substring(92,92+11).trim();
            final String mean= strLine.substring(80,80+11).trim();
               
            System.out.print(desi2NameConv(desi2));
            String designationSlash=desi2NameNum(packedDesignation,desi2);
            if (designationSlash.length() > 0)
               System.out.print("|"+designationSlash);
               
            System.out.print(",e");
            System.out.print(","+icli);
            System.out.print(","+node);
            System.out.print(","+peri);
            System.out.print(","+semimajor);
            System.out.print(","+mean);
            System.out.print(","+e);
            System.out.print(","+M);
            String xephepoch = epoch2Date(epoch, ascii);
            System.out.print(","+xephepoch);
            // The equinox is always 2000.
            System.out.print(","+"2000");
            
            System.out.print(",");
            // The H prefix selects the H-G magnitude model in XEphem. The phase coefficient
            // follows as the next field.
            if (absolMag.length() > 0)
               System.out.print("H"+absolMag);
            System.out.print(","+phaseCoeff);
            System.out.println();
         } /* end if after the header line */
         } /* end loop over catalog */
      } /*try*/  catch (Exception e) {
         System.err.println(e);
         e.printStackTrace();
      }
      return;	
   } /* toXephem */
   
   /** 
    * run a conversion from MPC to XEphem output
    * @param argv optional -a, then the orbital file in MPC format
    */
	public static void main(String argv[]) {
      boolean all = false;
      if (argv.length == 0) {
            System.err.println("Error: command line argument missing");
            System.err.println("Usage: java -cp Cds2XEphem.jar de.velnevio.mpia.cds2xephem.Mpc2Xeph [-a] MPCORB.DAT");
      } /* end there was no argument */
      else {
         // -a counts only as the first argument. The orbit file is always the last one.
         all = argv[0].startsWith("-a");

         String fn = argv[argv.length-1];
         
         Mpc2Xeph cat1 = new Mpc2Xeph(fn);
         System.out.println("# generated from " + fn + " with " + Mpc2Xeph.class.getName() + " " + Clock.systemUTC().instant());
         System.out.println("# [viXra:1802.0035] Jane Doe");
         cat1.toXephem(all);
      } /* at least one filename */
   } /* main */
   
   
      
} /* class Mpc2Xeph */
