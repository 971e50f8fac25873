/*
 * Prints the time zone ID for map coordinates using the timeshape engine, either for one
 * latitude/longitude pair given as arguments or for each site line of a semicolon-separated file.
 * Leading flags are read first, the engine is built once, and in file mode each line's
 * degree-minute-second fields become signed decimal degrees before the query.
 */
package de.velnevio.mpia.cds2xephem.devel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.ZoneId;
import java.util.List;

import net.iakovlev.timeshape.TimeZoneEngine;

public class MpcTimeshape
{
	
	public static void main(String[] argv)
	{
		int nargi = 0;
		boolean echoin = false;
		
		// Any number of leading arguments starting with "-i" turn on echo mode; they must come
		// before the positional arguments.
		while((nargi < argv.length) && argv[nargi].startsWith("-i"))
		{
			echoin = true;
			nargi++;
		}
		
		if(nargi >= argv.length)
		{
			System.err.println("Usage: java -cp Cds2XEphem.jar de.velnevio.mpia.cds2xephem.devel.MpcTimeshape latdeg londeg");
			System.err.println("Usage: java -cp Cds2XEphem.jar de.velnevio.mpia.cds2xephem.devel.MpcTimeshape [-i] xephem_site");
			return;
		}
		
		TimeZoneEngine tz = TimeZoneEngine.initialize();
		
		
		
		// Two remaining arguments are read as latitude then longitude; a single one is a site file
		// path.
		if(nargi+1 < argv.length)
    {
		  List<ZoneId> zoneId = tz.queryAll(Float.parseFloat(argv[nargi]), Float.parseFloat(argv[nargi+1]));
		  
		  System.out.println(zoneId.get(0));
    }
    else
    {
      try (FileReader siteFile = new FileReader(argv[nargi]))
      {
      	BufferedReader br = new BufferedReader(siteFile);
      	
      	for(String line; (line = br.readLine()) != null;) 
      	{
      		
          // Comment lines and lines without a semicolon are skipped, or printed unchanged in echo
          // mode.
          if(line.startsWith("#") || !line.contains(";"))
          {
          	if(echoin)
          		System.out.println(line);
          	continue;
          }
          
        	String[] site = line.split(";");
          
          // Get Site Name
          String name = site[0].trim().split("\\s++")[0];
          
          // Get Latitude
          String[] latcomp = site[1].trim().split("\\s++");
          
          double lat = 0.;
          
          lat += Double.parseDouble(latcomp[0].trim());
          // For "48 12 30 N" this gives 48 + 12/60 + 30/3600 = 48.2083.
          lat += Double.parseDouble(latcomp[1].trim()) / 60;
          lat += Double.parseDouble(latcomp[2].trim()) / 3600;
          
          if(latcomp[3].trim().startsWith("S"))
          	lat *= -1;
          
        	// Get Longitude
    			String[] longcomp = site[2].trim().split("\\s+");
    			
    			double lon = 0;
    			
    			// Fields are indexed from the end, so a longitude with only three tokens is read
    			// as minutes, seconds and hemisphere.
    			if(longcomp.length > 3)
    				lon += Double.parseDouble(longcomp[longcomp.length-4].trim());
    			
          lon += Double.parseDouble(longcomp[longcomp.length-3].trim()) / 60;
          lon += Double.parseDouble(longcomp[longcomp.length-2].trim()) / 3600;
          
          // East stays positive and west becomes negative.
          if(longcomp[longcomp.length-1].trim().startsWith("W"))
          	lon *= -1;
          
          List<ZoneId> zoneId = tz.queryAll(lat, lon);
          
          // Echo mode reprints the first four fields and appends the zone after " :".
          if(echoin)
          	System.out.println(site[0] + ";" + site[1] + ";" + site[2] + ";" + site[3] + "; :" + zoneId.get(0));
          else
          	System.out.println(name.trim() + " :" + zoneId.get(0));
      	}

      } 
      catch (Exception ex) 
      {
      	// Any read or parse error ends processing of the rest of the file.
      	System.err.println(ex);
      	ex.printStackTrace();
      }
    }
		
	}
	
}
