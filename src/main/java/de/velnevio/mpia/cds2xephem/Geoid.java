package de.velnevio.mpia.cds2xephem;

/** 
 * Transformations from Cartesian coordinates
 * of a body on/ above a reference ellipsoid 
 * to spherical coordinates
 */

public class Geoid {
   /** 
    * Meter major axis of the rotational ellipsoid 
    */
   double a;
   
   /**
    * inverse flattening major / (equatorial - polar)
    */
   double finv; 
   
   /**
    * square of eccentricity, ratio
    */
   double esquare;
   
   /** 
    * Tell the major axis and inverse flattening of the rotational ellipsoid 
    * @param a axis
    * @param f1 inverse flattening
    */
   public Geoid(double a, double f1){
      this.a = a;
      finv=f1;
      // e^2 = f(2 - f) with f = 1/finv. For WGS84 this is about 0.00669438.
      esquare =  (2.- 1./finv)/finv;
   }
   
   /**
    * with default WGS84 coordinates
    *
    */
   public Geoid() {
      this(6378137.0,298.257223563);
   }
  
   /**
    * Cartesian coordinates to spherical coordinates
    * @param pv x,y,z Earth Fixed Cartesian coordinates [m + x m + y m + z]
    * @return longitude, latitude (rad), geodetic height[m]
    */
   public double[] toSpherical(final double[] pv) {
         double geoLng;
         double geoLat;
         double geoAlt;
         // Longitude lies in (-pi, pi].
         geoLng = Math.atan2( pv[1],pv[0]);
         // Lengths are scaled by a, so the steps below are dimensionless. The height is scaled
         // back at the end.
         final double rho1 = Math.hypot(pv[0],pv[1])/a;
         final double e2= esquare;
         final double e4= e2*e2;
         final double z1 = pv[2]/a;
         
           /* math mania */
         final double p = rho1*rho1;
          final double q = (1-e2)*z1*z1;
          final double r= (1/6.)*(p+q-e4);
          final double s= e4*p*q/r/r/r/4.;
          final double phi= Math.cbrt(1+s+Math.sqrt(s*(2+s)));
          final double u = r*(1.+phi+1./phi);
          final double v = Math.sqrt(u*u + e4*q);
          final double w = e2*(u+v-q)/2./v;
          final double k = Math.sqrt(u+v+w*w) - w;
          final double D = k*rho1/(k+e2);
          final double r2 = Math.hypot(D,z1);
          /* end math mania .. */
          
         double ecc1 = (k+e2-1)/k;
         geoAlt = a * ecc1 * r2;
         
         // tan(lat/2) = z/(r2 + D) stays finite on the polar axis, where D is 0.
         geoLat = 2*Math.atan(z1/(D+r2)); // invert latitude-radius relation
         double[] ret = new double[3];
         // Returned order is longitude, latitude, height.
         ret[0]=geoLng;ret[1]=geoLat;ret[2]=geoAlt;
         return ret;
   } /* toSpherical */
} /* class Geoid */
