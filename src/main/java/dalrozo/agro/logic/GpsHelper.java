/*
 * Planar and spherical geometry on GpsPoint/GpsPointEx values, where La is the latitude and Lo the
 * longitude in degrees. Distances in meters come from calculateDistance or the fixed
 * degree-to-meter factor. Containment, segment crossing and margin offsets work directly on degree
 * coordinates as a flat plane. getRectPosition supplies the bounding box that getCenter and
 * getAccurateZoomLevel build on, and isFarFromField reuses pointInPolygon and
 * minimalDistanceToLine.
 */
package dalrozo.agro.logic;

import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.AgroConfig;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.GpsPointEx;

public class GpsHelper {
 public static final double DISTANCE_BETWEEN_SAMPLES = 10.0;
 /**
  * Get area for field
  */
 public static double getArea(List<? extends GpsPoint> fieldPoints) {
     // Zero marks a bound not yet set, so the first point fills all four.
     double MinimumLatitude = 0, MinimumLongitude = 0, MaximumLatitude = 0, MaximumLongitude = 0;
     List<GpsPoint> points = new ArrayList<GpsPoint>();
     for(GpsPoint point : fieldPoints) {
    	 points.add(new GpsPoint(point));
    	 if (MinimumLatitude == 0 || MinimumLatitude > point.La)
    		 MinimumLatitude = point.La;
         if (MinimumLongitude == 0 || MinimumLongitude > point.Lo)
        	 MinimumLongitude = point.Lo;
         if (MaximumLatitude == 0 || MaximumLatitude < point.La)
        	 MaximumLatitude = point.La;
         if (MaximumLongitude == 0 || MaximumLongitude < point.Lo)
        	 MaximumLongitude = point.Lo;
     }
     // Real bounding-box area in square meters: its La side times its Lo side, both measured along
     // the box's minimum edges.
     double realSquareAcreage = 
    		 GpsHelper.calculateDistance(new GpsPoint(MinimumLongitude, MinimumLatitude), new GpsPoint(MinimumLongitude, MaximumLatitude)) *
    		 GpsHelper.calculateDistance(new GpsPoint(MinimumLongitude, MinimumLatitude), new GpsPoint(MaximumLongitude, MinimumLatitude));
     // The ratio of the short side to the long side is the box's area once scaled into the unit
     // square.
     double normalizedSquareAcreage = 1;
     if (MaximumLatitude - MinimumLatitude > MaximumLongitude - MinimumLongitude)
    	 normalizedSquareAcreage = (MaximumLongitude - MinimumLongitude) / (MaximumLatitude - MinimumLatitude);
     else
    	 normalizedSquareAcreage = (MaximumLatitude - MinimumLatitude) / (MaximumLongitude - MinimumLongitude);
     if (MaximumLatitude - MinimumLatitude > MaximumLongitude - MinimumLongitude)
    	 MaximumLongitude = MinimumLongitude + (MaximumLatitude - MinimumLatitude);
     else
    	 MaximumLatitude = MinimumLatitude + (MaximumLongitude - MinimumLongitude);
     
     // After squaring the box, each vertex maps into the unit square. The writes go to the
     // GpsPoint objects made above, not to fieldPoints' elements.
     for(GpsPoint p : points) {
         p.La = (p.La - MinimumLatitude) / (MaximumLatitude - MinimumLatitude);
         p.Lo = (p.Lo - MinimumLongitude) / (MaximumLongitude - MinimumLongitude);
     }
     double normalizedFigureAcreage = 0;
     int j = points.size() - 1;
     for (int i = 0; i < points.size(); i++) {
         // Shoelace sum over edges (j, i), closing the ring from the last vertex back to the
         // first. Its sign depends on vertex order, hence the abs below.
         normalizedFigureAcreage = normalizedFigureAcreage + (points.get(j).La + points.get(i).La) * ((points.get(j).Lo - points.get(i).Lo));
         j = i;
     }
     normalizedFigureAcreage /= 2;
     
     // Scales the unit-square area by real box area over normalized box area, then converts m² to
     // hectares. For example, a 200 m by 100 m rectangle yields 2.
     return Math.abs((realSquareAcreage / normalizedSquareAcreage * normalizedFigureAcreage) / 10000.0);
 }
 
 public static double getAmbit(List<GpsPoint> points) {
	 double ambit = 0.0;
     
     // Sums consecutive legs only, with no closing leg back to the first point, so fewer than two
     // points give 0.
     for (int i = 0; i < points.size() - 1; i++) {
         ambit += GpsHelper.calculateDistance(points.get(i), points.get(i + 1));
     }
     return ambit;
 }

 public static double calculateDistance( GpsPoint p1, GpsPoint p2 ) {
     		double dist = Math.sin(deg2Rad(p1.La)) * Math.sin(deg2Rad(p2.La))
     		+ Math.cos(deg2Rad(p1.La)) * Math.cos(deg2Rad(p2.La))
     		* Math.cos(deg2Rad(p2.Lo - p1.Lo));
     		// Points that are the same or nearly so can push the cosine just past 1, so it is capped
     		// at 1 for acos.
     		dist = rad2Deg(Math.acos(Math.min(dist, 1)));
     		// Degrees of arc times 60 × 1.1515 × 1609.344 gives about 111,190 m per degree, and
     		// degreesToMeters uses the same factor.
     		dist = dist * 60 * 1.1515 * 1609.344;
     		return dist;     		
 }

 /**
  * Convert degrees to meters
  */
 public static double degreesToMeters(double x) {
	 return x * 60.0 * 1.1515 * 1.609344 * 1000.00;
 }

 public static double metersToDegrees(double x) {
	 return x / 60.0 / 1.1515 / 1.609344 / 1000.00;
 }
 
 private static double deg2Rad(double deg) {
     return (deg * Math.PI / 180.0);
 }
 /**
  * This function converts radians to decimal degrees
  */
 private static double rad2Deg(double rad) {
     return (rad / Math.PI * 180.0);
 }
 /**
  * Check, if point lies on the line
  */
 public static boolean isInLine(GpsPoint p1, GpsPoint p2, GpsPoint p) {
 	// An exact zero determinant means collinear, and the bounds check keeps p between the
 	// endpoints.
 	return 
 	(GpsHelper.matrixDet(p1, p2, p) == 0) && 
 	(Math.min(p1.Lo, p2.Lo) <= p.Lo) && (p.Lo <= Math.max(p1.Lo, p2.Lo)) &&
 	(Math.min(p1.La, p2.La) <= p.La) && (p.La <= Math.max(p1.La, p2.La));
 }

 public static double matrixDet(GpsPoint p1, GpsPoint p2, GpsPoint p) {
 	// Twice the signed area of triangle p1,p2,p: its sign tells which side of p1→p2 p lies on, and
 	// it is zero when the points are collinear.
 	return p1.Lo * p2.La + p2.Lo * p.La + p.Lo * p1.La - p.Lo * p2.La - p1.Lo * p.La - p2.Lo * p1.La;
 }
 
 /**
  * Check, if two lines intersect each other
  */
 public static boolean isLinePartsIntersect(GpsPoint a1, GpsPoint a2, GpsPoint b1, GpsPoint b2) {
   	// True when b1 or b2 lies on segment a, or when each segment's ends sit strictly on opposite
   	// sides of the other.
   	if (
		GpsHelper.isInLine(a1, a2, b1) || GpsHelper.isInLine(a1, a2, b2) ||
			( 
		 		(GpsHelper.matrixDet(a1, a2, b1) * GpsHelper.matrixDet(a1, a2, b2) < 0) 
		 		&& 
		 		(GpsHelper.matrixDet(b1, b2, a1) * GpsHelper.matrixDet(b1, b2, a2) < 0)
				)
		)
   		return true;
   	else
   		return false;
 }
 
 public static boolean canBeAddedToRegion(List<GpsPointEx> points, GpsPointEx inspectedPoint) {
	 if (points.size() >= 3) {
		 // Tests the candidate edge from the last point to inspectedPoint against every earlier
		 // edge except the last one. That last edge shares the last point, so isInLine would
		 // always report a touch.
		 for(int i = 0; i < points.size() - 2; i++) {
			 if (GpsHelper.isLinePartsIntersect(points.get(i), points.get(i + 1), points.get(points.size() - 1), 
					 inspectedPoint))
				 return false;
		 }
		 return true;
	 }
	 return true;
 }

 /**
  * Move margin by distance
  */
 public static GpsPointEx moveByMargin(GpsPointEx p1, GpsPointEx p2, double distance) {
     // The result is p2 shifted by distance perpendicular to p. For example, p with Lo 3 and La 4
     // and distance 5 gives an offset of Lo 4, La −3.
     GpsPointEx p = p1.sub(p2);
     GpsPointEx p3 = new GpsPointEx();
     p3.Lo = ((p.La * distance)/ Math.sqrt((p.La*p.La)+(p.Lo*p.Lo)));
     p3.La = -1 * (p.Lo/p.La)*p3.Lo;
     p3 = p3.add(p2);
     // Identical p1 and p2 divide 0 by 0, so the unshifted p2 is returned.
     if (Double.isNaN(p3.La) || Double.isNaN(p3.Lo))
    	 return p2;
     else
    	 return p3;
 }
 
 /**
  * Get minimal and maximal gps positions
  */
 public static void getRectPosition(List<? extends GpsPointEx> points, GpsPointEx topLeft, GpsPoint bottomRight) {
 	// Starts from opposite extremes so the first point sets every bound. topLeft ends with minimal
 	// Lo and maximal La, and bottomRight with maximal Lo and minimal La. An empty list leaves the
 	// extremes in place.
 	bottomRight.La = Double.MAX_VALUE;
 	topLeft.Lo = Double.MAX_VALUE;
 	bottomRight.Lo = -Double.MAX_VALUE;
 	topLeft.La = -Double.MAX_VALUE;
     for (int i = 0; i < points.size(); i++)
     {
         GpsPoint point = points.get(i);
         if (point.Lo < topLeft.Lo)
             topLeft.Lo = point.Lo;

         if (point.La > topLeft.La)
             topLeft.La = point.La;

         if (point.Lo > bottomRight.Lo)
             bottomRight.Lo = point.Lo;

         if (point.La < bottomRight.La)
             bottomRight.La = point.La;
     }
 }

 public static GpsPointEx getCenter(List<? extends GpsPointEx> points) {
 	if (points == null || points.size() == 0)
 		return null;
 	GpsPointEx topLeft = new GpsPointEx();
 	GpsPointEx bottomRight = new GpsPointEx();
 	GpsHelper.getRectPosition(points, topLeft, bottomRight);

 	return topLeft.add(bottomRight).div(2);
 }
 
 
 public static boolean pointInPolygon(List<? extends GpsPointEx> points, GpsPointEx point, double innerDistance) 
 {
 	boolean result = false;
 	int j = points.size() - 1;
     int i = 0;
     for (i = 0; i < points.size(); i++)
     {
         // Even-odd ray casting: edge (j, i) counts when it spans point.La and its crossing lies
         // at smaller Lo than the point, and each counted edge flips result. The test is half-open
         // so a vertex on that line is counted once.
         if ((points.get(i).La < point.La && points.get(j).La >= point.La)
         ||   (points.get(j).La < point.La && points.get(i).La >= point.La))
         {
             if (points.get(i).Lo + (point.La - points.get(i).La) / (points.get(j).La - points.get(i).La) * (points.get(j).Lo - points.get(i).Lo) < point.Lo)
             {
         		if (result)
         			result = false;
         		else
         			result = true;
             }
         }
         j = i;
     }
     // An inside point closer than innerDistance to an edge, measured where its projection falls
     // on that edge, is not inside.
     if (innerDistance > 0 && result) {
         
         for (i = 0; i < points.size(); i++)
         {
		 	GpsPointEx p1 = points.get(i), p2; 
		 	if (i < points.size() - 1)
		 		p2 = points.get(i + 1);
		 	else
		 		p2 = points.get(0);
         	// Both dot products being non-negative means the point's projection lands within the
         	// edge, ends included.
         	if ((point.Lo - p1.Lo) * (p2.Lo - p1.Lo) + (point.La - p1.La) * (p2.La - p1.La) >= 0 &&
         			(point.Lo - p2.Lo) * (p1.Lo - p2.Lo) + (point.La - p2.La) * (p1.La - p2.La) >= 0)
         		if (minimalDistanceToLine(p1, p2, point) < innerDistance)
         			return false;
         }
         return true;
         
     }
     else
         return result;
 }
 
 protected static double distance(GpsPointEx p1, GpsPointEx p2) {
	 return Math.sqrt(Math.pow(p1.Lo - p2.Lo, 2) + Math.pow(p1.La - p2.La, 2));
 }
 
 /**
  * Calculate minimum distance between a line and point
  */
 public static double minimalDistanceToLine(GpsPoint p1, GpsPoint p2, GpsPoint p) {
     // Cross product over edge length gives the distance to the infinite line through p1 and p2,
     // in degree units.
     return  Math.abs((p.Lo-p1.Lo)*(p2.La-p1.La)-(p.La-p1.La)*(p2.Lo-p1.Lo))/Math.hypot(p2.Lo-p1.Lo,p2.La-p1.La);
 }
 
 public static boolean isFarFromField(ArrayList<GpsPointEx> points, GpsPointEx point, double minimalDistance) {
     if (pointInPolygon(points, point, 0)) {
     		return false;
     }
     GpsPointEx p1, p2;
 	for (int i = 0; i < points.size(); i++) {
 		p1 = points.get(i);
 		if (i < points.size() - 1)
 			p2 = points.get(i + 1);
 		else
 			p2 = points.get(0);
         // Measured to each edge's line, and being within minimalDistance of any one means not
         // far.
         double distance = minimalDistanceToLine(p1, p2, point);
         if (distance <= minimalDistance)
             return false;
     }
 	return true;
 }
 
 public static int getAccurateZoomLevel(List<GpsPointEx> points, int screenWidth, int screenHeight)
 {
 	int zoomLevel = 0;
 	GpsPointEx topLeft = new GpsPointEx();
 	GpsPointEx bottomRight = new GpsPointEx();
     /*-- Determine field borders --*/
     // Get field borders
 	GpsHelper.getRectPosition(points, topLeft, bottomRight);
     // Get sizes of a field in degrees
 	double latitudeSize = bottomRight.Lo - topLeft.Lo;
 	// latitudeSize holds the Lo span, used for width, and longitudeSize the La span, used for
 	// height.
 	double longitudeSize = topLeft.La - bottomRight.La;

     // Returns the first index in ZoomValues at which the field fits the screen in both
     // directions, so ZoomValues order decides preference. If none fits, it returns 0.
     for (int i = 0; i < AgroConfig.ZoomValues.length; i++) {
         // Calculate the size of the field on the screen
         double widthPx = degreesToMeters(latitudeSize) / (AgroConfig.ZoomValues[i] / 10) * AgroConfig.PixelsInOneCm;
         double heightPx = degreesToMeters(longitudeSize) / (AgroConfig.ZoomValues[i] / 10) * AgroConfig.PixelsInOneCm;
 
         // Simply checking that this zoom is sufficient
         if (widthPx < screenWidth && heightPx < screenHeight)
         {
         	zoomLevel = i;
         	break;
         }            
     }
     return zoomLevel;
 }

}
