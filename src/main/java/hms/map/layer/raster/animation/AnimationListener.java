package hms.map.layer.raster.animation;

import java.awt.Graphics;
import java.time.ZonedDateTime;

/**
 * Implementors of this interface should be able to paint onto a Graphics object for a given time.
 */
public interface AnimationListener {
  /**
   * Method called on time change.
   * @param time the time to change to.
   */
  void onTimeChanged(ZonedDateTime time);

  /**
   * Method called when playing starts or stops.
   * @param play true if turning play on, or false
   *             if turning play off.
   */
  void onLoopChanged(boolean play);

  /**
   * Paints for the given time.
   * @param time the time to paint.
   * @param g2 the Graphics object to paint to.
   */
  void paint(ZonedDateTime time, Graphics g2);
}
