/*
 * Cell storage that can be filled from a float slice and read back as an RGB color per cell.
 */
package hms.map.layer.raster;

public interface RasterBuffer {
    int colorAt(int index);

    void fill(int index, float[] values, int start, int size);
}
