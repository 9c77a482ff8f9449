package hms.map.raster.block;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Holds one fetched raster block: its status, an end message, its bounds and the
 * transformed origin and coordinates. The object may be reused after it is released,
 * so copy these values if they are to be retained.
 * 
 */
public class RasterBlock {
	BlockStatus status;
	String message;
	Rectangle bounds;
	Point2D origin;
	double[] coordinates;

	/**
	 * Fields are stored as given; the End record carries only a status and a message.
	 */
	public RasterBlock(BlockStatus status, String message, Rectangle bounds, Point2D origin, double[] coordinates) {
		this.status = status;
		this.message = message;
		this.bounds = bounds;
		this.origin = origin;
		this.coordinates = coordinates;
	}

	public BlockStatus getStatus() {
		return status;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public Point2D getOrigin() {
		return origin;
	}

	public double[] getCoordinates() {
		return coordinates;
	}

	/**
	 * The End record has null bounds, origin and coordinates, so it never passes this test.
	 */
	final boolean isValid() {
		return status == BlockStatus.Normal && bounds != null && origin != null && coordinates != null;
	}

}
