package hms.map.layer.raster;

import hms.map.color.RasterDisplayProperties;

import java.awt.Color;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * An optimization to decrease the memory and CPU usage of animations.
 * 
 * A colored map of a time step is heavily indexed: most points draw from a small palette of colors.
 * 
 * ColorPalette provides a map of color indexes (maximum palette size is 128 colors) and a mapping
 * of decimal values to discrete palette color indexes. Index 0 holds the invalid color, indexes 1
 * to 126 the colors of evenly spaced values up to the maximum, and index 127 the high color.
 * 
 * These strategies improve the performance of animations:
 * <ul>
 * <li>Storing a mapping of palette indexes to colors instead of a mapping of values to colors. This
 * reduces the number of colors that must be held from an unbounded number to 128.
 * <li>Storing a mapping of values to palette indexes instead of repeatedly resolving every color
 * value.
 * <li>Reducing the memory overhead of holding colors in each grid by storing each cell as a
 * palette-index in a byte array.
 * <li>Removing the overhead of calculating an exact color and looking up a color object. Values are
 * converted to a palette bin that is quickly retrieved.
 * </ul>
 * 
 * @see ColorBuffer
 * 
 * 
 */
public class ColorPalette {

  private static final Logger logger = Logger.getLogger(ColorPalette.class.getName());

  private final int[] rgbPalette = new int[128];
  private final NavigableMap<Double, Byte> valueIndex = new TreeMap<Double, Byte>();

  public ColorPalette(final RasterDisplayProperties props) {
    // Lowest key, so floorEntry finds an entry for any value down to -Float.MAX_VALUE and maps it
    // to the invalid color.
    valueIndex.put((double) -Float.MAX_VALUE, (byte) 0);
    this.rgbPalette[0] = props.colorWithTransparency(props.getInvalidColor())
        .getRGB();

    int i;
    double fraction;
    Color newColor;
    // Bins are centered: bin i starts at (i - 0.5) / 126 of max, so with max 126, bin 1 starts at
    // 0.5 and bin 126 at 125.5.
    final double step = 1 / 126d;
    final double max = props.getMax();
    double value;

    for (i = 1, fraction = step / 2; i < 127; i++, fraction += step) {
      value = fraction * max;
      newColor = props.colorWithTransparency(props
          .getColorFromValue((float) value));
      this.rgbPalette[i] = newColor.getRGB();
      this.valueIndex.put(value, (byte) i);

    }
    // Values at or above max fall in bin 127, the high color.
    this.valueIndex.put(max, (byte) 127);
    final Color ultraColor = props.colorWithTransparency(props.getHighColor());
    final Color maxColor = props.colorWithTransparency(props
        .getColorFromValue(props.getMax()));
    // The high color is used when present; otherwise the color at max.
    final Color color = props.getHighColor().getAlpha() != 0 ? ultraColor : maxColor;
    this.rgbPalette[127] = color.getRGB();
  }

  /**
   * Rounds down to the nearest bin key, so every value in [key, next key) shares one color.
   */
  public byte indexFor(final double value) {
    return this.valueIndex.floorEntry(value).getValue();
  }

  public int colorOf(final byte index) {
    return this.rgbPalette[index];
  }

}
