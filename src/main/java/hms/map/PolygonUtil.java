package hms.map;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.logging.Logger;

/**
 * PolygonUtil contains methods used to determine whether points are contained within a polygon.
 */
public class PolygonUtil {
    private static Logger logger = Logger.getLogger(PolygonUtil.class.getName());

	
	/**
	 * Throws ArrayIndexOutOfBoundsException when called with no values.
	 */
	public static double min(double ... values) {
		double min = values[0];
		for(int i=1; i<values.length; i++) min = min(min,values[i]);
		return min;
	}
	
	public static double max(double ... values) {
		double max = values[0];
		for(int i=1; i<values.length; i++) max = max(max,values[i]);
		return max;
	}
	
	public static double min(double a, double b) {
		return a <= b ? a : b;
	}
	
	public static double max(double a, double b) {
		return a > b ? a : b;
	}

    /**
     * true if the polygon (list of points) contains 'point'.
     * 
     * @param polyPoints polygon vertices
     * @param p point to test
     * @return true if the point lies inside the polygon
     */
    public static boolean containsPoint(List<Point2D> polyPoints, Point2D p) {
        // Even-odd rule: an odd number of edge crossings means inside. An empty list returns
        // false.
        int counter = 0;        
        Point2D p1,p2;
        for (int i = 0; i < polyPoints.size(); i++) {
            // Skips zero-length edges from repeated consecutive points. The modulo closes the
            // polygon with the last-to-first edge.
            if (polyPoints.get(i).equals(polyPoints.get((i+1)%polyPoints.size()))) continue;
            p1 = polyPoints.get(i);
            p2 = polyPoints.get((i+1)%polyPoints.size());
            if (rayCrossesEdge(p1, p2, p)) counter++;
        }
        return counter %2 == 1;
    }

    /**
     * Casts a ray from p toward increasing y. The half-open x range (min, max] counts a shared
     * vertex only once and excludes vertical edges, so the slope below never divides by zero.
     */
    public static boolean rayCrossesEdge(Point2D p1, Point2D p2, Point2D p) {
        // if x is between p1 and p2 then
        if (PolygonUtil.min(p1.getX(), p2.getX()) < p.getX() && p.getX() <= PolygonUtil.max(p1.getX(), p2.getX())) {            
            // if y is beyond both end points the ray cannot reach the edge
            if (p.getY() > PolygonUtil.max(p1.getY(), p2.getY()))
                return false;
            // if y is before both end points the ray crosses the edge
            else if( p.getY() <= PolygonUtil.min(p1.getY(), p2.getY()))  
                return true;
            else {
                // now we need to know if y is on the left or right side we do that by using the slope intercept formula for line
                // m = (y2-y1)/(x2-x1) <-- line m
                // b = y1 - m*x1 <-- line intercept
                // y = m*x + b <-- line equation
                // now we test to see if the predicted y is greater than the real y
                // if predicted y >= real y then the line to x crosses the edge
                double m = (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
                double b = p1.getY() - m*p1.getX();
                // Example: edge (0,0)-(4,4) with p (2,1) gives m = 1 and b = 0, and predicted y 2
                // >= 1, so the ray crosses.
                return m*p.getX() + b >= p.getY();
            }

        }
        return false;
    }
}
