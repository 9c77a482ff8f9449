/*
 * Callback run once a background animation load has finished, whether or not it produced data.
 */
package hms.map.layer.raster;

public interface InitializationListener {
    void initializationComplete();
}
