/*
 * Reads the stream, flow-direction and elevation rasters from their paths and traces flow-path
 * lines from them with FlowPathTracer. The lines are then written to outputPath as a feature
 * collection in the CRS of the stream raster's grid. Grid size and CRS come only from the stream
 * raster, so the other two rasters must share its layout for cell indices to line up. The static
 * block calls Bootstrap.initialize once, when the class is first initialised, before any raster is
 * opened.
 */
package hms.basin.network;

import hms.Bootstrap;
import hms.grid.GridDefinition;
import app.raster.io.AbstractRaster;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;

public class FlowPathWriter {

    static {
        Bootstrap.initialize();
    }

    private static final Logger logger = Logger.getLogger(FlowPathWriter.class.getName());
    private final String streamPath;
    private final String flowDirectionPath;
    private final String elevationPath;
    private final String outputPath;

    FlowPathWriter(FlowPathWriterBuilder builder) {
        this.streamPath = builder.streamPath;
        this.flowDirectionPath = builder.flowDirectionPath;
        this.elevationPath = builder.elevationPath;
        this.outputPath = builder.outputPath;
    }

    public static FlowPathWriterBuilder builder() {
        return new FlowPathWriterBuilder();
    }

    public void writeFlowPaths() {
        GridDefinition grid;
        byte[] streamRaster;
        byte[] flowDirectionRaster;
        double[] elevationRaster;

        // All three sources open in one try-with-resources and are closed in reverse order. An
        // IOException from opening or reading any of them is logged, and the method returns
        // without tracing or writing.
        try (AbstractRaster streamSource = AbstractRaster.open(streamPath);
             AbstractRaster flowDirectionSource = AbstractRaster.open(flowDirectionPath);
             AbstractRaster elevationSource = AbstractRaster.open(elevationPath)) {
            grid = streamSource.getGridDefinition();
            streamRaster = streamSource.readByteData();
            flowDirectionRaster = flowDirectionSource.readByteData();
            elevationRaster = elevationSource.readDoubleData();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
            return;
        }

        // The output CRS comes from the stream grid; the lines are in that grid's coordinates
        // because the tracer works from its origin and cell sizes.
        String crs = grid.getCrs();
        FlowPathTracer flowPathTracer = FlowPathTracer.builder()
            .withStreamRaster(streamRaster)
            .withFlowDirectionRaster(flowDirectionRaster)
            .withElevationRaster(elevationRaster)
            .withGrid(grid)
            .build();

        // Tracing changes only the tracer's own padded arrays, so the rasters read above are
        // needed only up to this call.
        List<Geometry> geometries = flowPathTracer.traceLines();
        DatasetWriter.builder()
            .withPath(outputPath)
            .build()
            .write(FeatureCollection.fromGeometries(geometries, crs));
    }

}
