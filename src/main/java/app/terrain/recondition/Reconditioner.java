/*
 * Loads the terrain raster behind a named project data selection, copies its elevations and
 * applies each recondition layer in turn to that copy, raising or lowering cells by their distance
 * from the layer's vector features. The changed elevations are written cell by cell to a GeoTIFF
 * with the source grid and no-data value. A failure to read or write is logged and ends the run
 * without the final 100 percent event, and progress events are posted to the Swing event thread
 * rather than fired on the calling one.
 */
package app.terrain.recondition;

import app.raster.io.AbstractRaster;
import app.raster.io.TiffRasterWriter;
import hms.data.io.DatasetReader;
import hms.geo.MathUtil;
import hms.geo.recondition.ReconditionLayer;
import hms.geo.transform.CoordinateTransform;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.index.strtree.STRtree;

/**
 * Burns streams into, or builds walls onto, the terrain of the named terrain data and writes the
 * reconditioned terrain to the output file. Progress (0 to 100, a Double) is reported as "progress" on the event thread.
 */
public class Reconditioner {

    private static final Logger LOGGER = Logger.getLogger(Reconditioner.class.getName());

    private final String terrain;
    private final List<ReconditionLayer> layers;
    private final String output;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private Reconditioner(Builder b) {
        this.terrain = b.terrain;
        this.layers = b.layers;
        this.output = b.output;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void run() {
        MathUtil data = ProjectDataRegistry.getSelection(terrain);
        FloatGrid dem;
        try (AbstractRaster s = AbstractRaster.open(data.getTerrainFile())) {
            dem = s.toFloatCoverage();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
            return;
        }
        // The band is cloned so the offsets below change only this copy, not the array the loaded
        // grid holds.
        float[] z = dem.getBand(1).clone();
        recondition(dem.getGrid(), z, dem.getNoDataValue());
        try (TiffRasterWriter writer = TiffRasterWriter.builder()
                .path(output)
                .grid(dem.getGrid())
                .noData(dem.getNoDataValue())
                .build()) {
            for (int i = 0; i < z.length; i++) {
                // Cells are written by flat index in band order; no-data cells were never changed,
                // so they keep the no-data value.
                writer.setValue(i, z[i]);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
            return;
        }
        // Reached only when both reading and writing succeeded.
        progress(100.0);
    }

    /** Applies every layer to the elevations, in the grid's coordinate system. */
    void recondition(GridDefinition grid, float[] z, float noData) {
        // Distances are measured in units of the smaller cell side, so non-square cells use their
        // finer spacing.
        double cell = Math.min(Math.abs(grid.getCellWidth()), Math.abs(grid.getCellHeight()));
        GeometryFactory gf = new GeometryFactory();
        // total counts one step per cell per layer, no-data cells included, so progress nears 100
        // at the end of the last layer.
        int total = layers.size() * grid.getCellCount();
        int done = 0;
        for (ReconditionLayer layer : layers) {
            // Each layer's features are reprojected into the grid's system and loaded into a
            // spatial index that is rebuilt for every layer.
            DatasetReader reader = DatasetReader.builder().withPath(layer.getPath()).build();
            STRtree index = new STRtree();
            try (CoordinateTransform ct = CoordinateTransform.builder().from(reader.getProjection()).to(grid.getCrs()).build()) {
                for (Geometry g : reader.getGeometries()) {
                    Geometry t = ct.transform(g);
                    index.insert(t.getEnvelopeInternal(), t);
                }
            }
            // The search box reaches half a cell plus the buffer width, the farthest distance that
            // can change a cell; a negative buffer counts as zero. Example: buffer 2 with 10-unit
            // cells gives reach 25.
            double reach = (Math.max(layer.getBuffer(), 0) + 0.5) * cell;
            // done is bumped in the loop update, so it still counts cells skipped by continue.
            for (int i = 0; i < z.length; i++, done++) {
                if (z[i] == noData || Float.isNaN(z[i])) {
                    continue;
                }
                Coordinate c = grid.getCellCoordinate(i);
                Geometry p = gf.createPoint(c);
                double best = Double.POSITIVE_INFINITY;
                // The query returns features whose envelopes meet the box; with none, best stays
                // infinite and the cell is left unchanged.
                List<?> near = index.query(new org.locationtech.jts.geom.Envelope(c.x - reach, c.x + reach, c.y - reach, c.y + reach));
                for (Object o : near) {
                    best = Math.min(best, ((Geometry) o).distance(p));
                }
                double cells = best / cell;
                // Within half a cell of a feature both offsets apply in full; beyond that but
                // within the buffer the smooth offset tapers linearly to zero. Example: buffer 2
                // and a distance of 1.5 cells add smooth times 1 - 1/2, half the smooth offset.
                if (cells <= 0.5) {
                    // Offsets add to the value left by earlier layers, so overlapping layers
                    // accumulate.
                    z[i] += layer.getSharpOffset() + layer.getSmoothOffset();
                } else if (layer.getBuffer() > 0 && cells <= layer.getBuffer() + 0.5) {
                    z[i] += (float) (layer.getSmoothOffset() * (1.0 - (cells - 0.5) / layer.getBuffer()));
                }
                // An event is posted only at every 10000th flat index, and the total check guards
                // the division.
                if (i % 10000 == 0 && total > 0) {
                    progress(100.0 * done / total);
                }
            }
        }
    }

    /** Reports the progress on the event thread, where its listeners show it. */
    private void progress(double percent) {
        // The old value is null, so each call posts an event even when the percentage repeats.
        SwingUtilities.invokeLater(() -> support.firePropertyChange("progress", null, percent));
    }

    public static class Builder {
        private String terrain;
        private List<ReconditionLayer> layers = new ArrayList<>();
        private String output;

        public Builder terrain(String terrain) {
            this.terrain = terrain;
            return this;
        }

        public Builder layers(List<ReconditionLayer> layers) {
            this.layers = layers;
            return this;
        }

        public Builder output(String output) {
            this.output = output;
            return this;
        }

        public Reconditioner build() {
            return new Reconditioner(this);
        }
    }
}
