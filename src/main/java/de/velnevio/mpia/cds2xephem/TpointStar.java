package de.velnevio.mpia.cds2xephem;

/**
 * an entry of a TPOINT catalog
 */
class TpointStar {
   /**
    * name of the entry
    */
   String id;
   /**
    * J2000 right ascension [rad]
    */
   double ra;
   /**
    * J2000 declination [rad]
    */
   double dec;
} /* class TpointStar */
