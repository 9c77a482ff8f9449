/*
 * Runs a sun exposure calculation and writes its grid, cell by cell in flat index order, to a
 * GeoTIFF with the calculator's grid and no-data value. Listeners receive one complete event per
 * export on the calling thread, carrying true only when both computing and writing finished.
 */
package app.terrain.recondition;

import app.raster.io.TiffRasterWriter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the exposure grid of one calculator to a GeoTIFF and tells its listeners when done.
 */
public class TerrainExporter {

    private static final Logger LOGGER = Logger.getLogger(TerrainExporter.class.getName());

    private final SunExposureCalculator calculator;
    private final String output;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private TerrainExporter(Builder b) {
        this.calculator = b.calculator;
        this.output = b.output;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public int getDay() {
        return calculator.getDay();
    }

    /** Computes the exposure and writes it; a failure is logged and reported as not complete. */
    public void export() {
        // done turns true only after the writer has closed without error, so a failure in compute,
        // writing or close leaves it false.
        boolean done = false;
        try {
            float[] values = calculator.compute();
            try (TiffRasterWriter writer = TiffRasterWriter.builder()
                    .path(output)
                    .grid(calculator.getGrid())
                    .noData(calculator.getNoDataValue())
                    .build()) {
                for (int i = 0; i < values.length; i++) {
                    writer.setValue(i, values[i]);
                }
            }
            done = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
        // Fired after success and failure alike; with a null old value the event is delivered even
        // when done is false.
        support.firePropertyChange("complete", null, done);
    }

    public static class Builder {
        private SunExposureCalculator calculator;
        private String output;

        public Builder calculator(SunExposureCalculator calculator) {
            this.calculator = calculator;
            return this;
        }

        public Builder output(String output) {
            this.output = output;
            return this;
        }

        public TerrainExporter build() {
            return new TerrainExporter(this);
        }
    }
}
