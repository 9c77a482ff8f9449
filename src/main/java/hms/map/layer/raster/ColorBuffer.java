/*
 * Stores one palette index byte per cell and resolves it to an RGB color through the shared
 * ColorPalette.
 */
package hms.map.layer.raster;

import java.awt.Color;
import java.util.logging.Logger;

/**
 * A {@link RasterBuffer} implementation that backs the raster color cells with a byte array.
 * 
 * @see ColorPalette
 * 
 */
public class ColorBuffer implements RasterBuffer {

  private static Logger logger = Logger.getLogger(ColorBuffer.class.getName());
  private static final int transparentRgb = new Color(0, 0, 0, 0).getRGB();
  private byte[] values;
  private ColorPalette lookup;

  public ColorBuffer(final int size, final ColorPalette table) {
    this.lookup = table;
    this.values = new byte[size];
  }

  @Override
  public void fill(final int index, final float[] values, int start, int size) {
    int sourceIndex;
    // Copies size values: e.g. index 10, start 4, size 3 maps source 4, 5, 6 to cells 10, 11, 12,
    // each reduced to its palette bin.
    for (int targetIndex = index; targetIndex < index + size; targetIndex++) {
      sourceIndex = targetIndex - index + start;
      double mapped = values[sourceIndex];
      this.values[targetIndex] = this.lookup.indexFor(mapped);
    }
  }

  @Override
  public int colorAt(final int index) {
    // A negative index yields a fully transparent color instead of an array lookup.
    if (index < 0) {
      return transparentRgb;
    }
    return lookup.colorOf(values[index]);
  }

}
