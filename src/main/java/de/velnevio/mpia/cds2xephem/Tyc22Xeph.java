package de.velnevio.mpia.cds2xephem;

/**
 * Sexagesimal formatting for XEphem database lines
 */
class Tyc22Xeph {
   /**
    * Arrange a value in triplets of whole units, minutes and seconds
    * @param v hours (RA) or degrees (DEC)
    * @return colon-separated triplet, e.g. 0.7 gives 00:42:00.000
    */
   static String hexRep(double v) {
      // Rounded once to milliseconds (of time or arc), so seconds and minutes never show 60.
      long wrk = Math.round(3600000 * Math.abs(v));
      long hh = wrk / 3600000;
      wrk -= 3600000 * hh;
      long mm = wrk / 60000;
      wrk -= 60000 * mm;
      // The sign goes in front separately because hh of a value between -1 and 0 is 0: -0.5 gives
      // -00:30:00.000.
      return (v < 0. ? "-" : "") + String.format("%02d:%02d:%06.3f", hh, mm, wrk / 1000.);
   } /* hexRep */
} /* class Tyc22Xeph */
