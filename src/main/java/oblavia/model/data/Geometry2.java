package oblavia.model.data;

/**
 * Flow geometry of a barrel section: depth, area, wetted perimeter, hydraulic radius and top width.
 */
public class Geometry2 {

	public double depth;
	public double area;
	public double perimeter;
	public double radius;
	public double width;
}
