/*
 * Holds a mutable, optional point together with a boolean flag. They start as null and false.
 */
package hms.model.met.gridded;

import hms.geo.Coordinate2;

class Selection {
	private Coordinate2 point = null;

	private boolean flag = false;
	
	boolean isFlag() {
		return flag;
	}

	void setFlag(boolean flag) {
		this.flag = flag;
	}

	Coordinate2 getPoint() {
		return point;
	}

	void setPoint(Coordinate2 point) {
		this.point = point;
	}
}
