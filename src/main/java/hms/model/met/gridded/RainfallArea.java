package hms.model.met.gridded;

import hms.geo.Coordinate2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Encapsulation of depth, area, and boundary.
 */
class RainfallArea {
	List<Coordinate2> points;
	double depth;
	double area;

	RainfallArea() {
	}

	/**
	 * Points are copied one by one into new Coordinate2 objects. The area is reset to 0 so that it
	 * is recomputed on first use.
	 */
	RainfallArea(RainfallArea other) {
		this.points = new ArrayList<Coordinate2>();
		for (Coordinate2 point : other.getPoints()) {
			this.points.add(new Coordinate2(point.getX(), point.getY()));
		}
		this.depth = other.getDepth();
		this.area = 0;
	}

	List<Coordinate2> getPoints() {
		return points;
	}

	void setPoints(List<Coordinate2> points) {
		this.points = points;
		this.area = 0;
	}

	double getDepth() {
		return depth;
	}

	void setDepth(double depth) {
		this.depth = depth;
	}

	/**
	 * Gets the area for <i>this</i> rainfall area. Calculation of the area is
	 * deferred until the first call to <tt>getArea()</tt>, at which point, the
	 * computed area is cached (unless some other method resets it, such as
	 * <tt>setPoints()</tt>.
	 * 
	 * @return the computed area.
	 */
	double getArea() {
		// Any area of 0 or less counts as not yet computed, so a clockwise (negative) result is
		// recomputed on every call until orientCounterClockwise stores it positive. The shoelace
		// sum is positive for counter-clockwise order. For example, the unit square
		// (0,0),(1,0),(1,1),(0,1) gives 1.
		if (area <= 0) {
			double computedArea = 0;

			List<Coordinate2> points = getPoints();
			int npoints = points.size();
			// Fewer than three points return 0, and nothing is cached.
			if (npoints < 3) return 0;
			double height, base;
			Coordinate2 thisCoord, prevCoord = points.get(npoints - 1);
			for (int i = 0; i < npoints; i++) {
				thisCoord = points.get(i);
				height = prevCoord.getY() + thisCoord.getY();
				base = prevCoord.getX() - thisCoord.getX();
				computedArea += (height * base / 2.0);
				prevCoord = thisCoord;
			}
			area = computedArea;
		}
		return area;
	}

	void setArea(double area) {
		this.area = area;
	}

	/**
	 * Ensure that <i>this</i> rainfall area is counter-clockwise oriented.
	 */
	void orientCounterClockwise() {
		double area = getArea();
		if (area < 0) {
			// Reversing the points flips the sign. Storing -area keeps the cache valid without
			// recomputing.
			Collections.reverse(getPoints());
			setArea(-area);
		}
	}
}
