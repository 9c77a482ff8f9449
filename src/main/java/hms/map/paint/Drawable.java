/*
 * Declares one method, paint, which draws onto a given AWT Graphics.
 */
package hms.map.paint;

import java.awt.Graphics;

public interface Drawable {
	void paint(Graphics graphics);
}
