/*
 * Holds two endpoints and derives a line slope and intercept once, when the segment is built.
 * Changing the package-visible start or end fields later does not recompute them.
 */
package hms.model.met.gridded;

import hms.geo.Coordinate2;

/**
 * Line segment between two points, with its slope and intercept.
 */
class LineSegment {
	Coordinate2 start;

	Coordinate2 end;

	double slope;

	double intercept;

	LineSegment(Coordinate2 start, Coordinate2 end) {
		this.start = start;
		this.end = end;
		computeLine(this.start, this.end);
	}

	Coordinate2 getStart() {
		return start;
	}

	Coordinate2 getEnd() {
		return end;
	}

	double getSlope() {
		return this.slope;
	}

	double getIntercept() {
		return this.intercept;
	}

	double getLength() {
		double x1 = start.getX();
		double y1 = start.getY();
		double x2 = end.getX();
		double y2 = end.getY();
		// Returns the Euclidean distance, so (0,0) to (3,4) gives 5.
		return Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
	}

	void computeLine(Coordinate2 start, Coordinate2 end) {
		double x1 = start.getX();
		double y1 = start.getY();
		double x2 = end.getX();
		double y2 = end.getY();

		// Equal x values give a vertical line, marked by an infinite slope and a NaN intercept.
		if (x2 == x1) {
			slope = Double.POSITIVE_INFINITY;
			intercept = Double.NaN;
		} else {
			// For example, (0,1) to (2,5) gives a slope of 2 and an intercept of 1.
			slope = (y2 - y1) / (x2 - x1);
			intercept = y1 - slope * x1;
		}
	}
}
