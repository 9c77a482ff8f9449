/*
 * Immutable pair of integer x and y coordinates, readable only within this package.
 */
package hms.gui.results;

public final class GraphPoint
{
	private final int x;
	private final int y;
	
	public GraphPoint( int x_, int y_ )
	{
		x = x_;
		y = y_;
	}
	
	int getX(){ return x; }
	int getY(){ return y; }
	
}
