/*
 * Creates raster buffers of a given cell count and reports the estimated bytes each cell costs.
 */
package hms.map.layer.raster;

public interface RasterBufferFactory<T extends RasterBuffer> {
    T createBuffer(int size, String units);

    long count();
}
