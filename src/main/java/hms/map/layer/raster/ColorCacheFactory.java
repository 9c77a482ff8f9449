/*
 * Creates ColorBuffers that all share one palette, built from the display properties on the first
 * request.
 */
package hms.map.layer.raster;

import hms.map.color.RasterDisplayProperties;

import java.util.logging.Logger;

public class ColorCacheFactory implements RasterBufferFactory {

  private static final Logger logger = Logger.getLogger(ColorCacheFactory.class.getName());

  private ColorPalette cache;
  private RasterDisplayProperties properties;

  public ColorCacheFactory(final RasterDisplayProperties props) {
    this.properties = props;
  }

  /**
   * Units are not used; every buffer from this factory shares the same palette.
   */
  public ColorBuffer newByteBuffer(final int size, final String units) {
    if (this.cache == null) {
      this.cache = new ColorPalette(this.properties);
    }
    return new ColorBuffer(size, cache);
  }


  @Override
  public long count() {
    // One byte per cell, matching ColorBuffer's byte array.
    return 1;
  }

  @Override
  public RasterBuffer createBuffer(int size, String units) {
    return newByteBuffer(size, units);
  }
}
