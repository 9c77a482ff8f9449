/*
 * Copies one named layer from the basin's map data to a destination dataset, reading its features
 * and projection and writing them unchanged under the same layer name. Subclasses picked by
 * LayerTaskBuilder.build replace run for layers that need their own handling. The fields are set
 * once from the builder and read by those subclasses.
 */
package hms.task;

import hms.Bootstrap;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.model.basin.BasinGisStore;
import hms.model.basin.BasinModel2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Path;
import java.util.List;

public class LayerTask implements Runnable {
    static {
        Bootstrap.getInstance();
    }

    final BasinModel2 basin;
    final String layerName;
    final boolean includeAttributes;
    final Path destination;

    final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    LayerTask(LayerTaskBuilder builder) {
        this.basin = builder.basin;
        this.layerName = builder.layerName;
        this.includeAttributes = builder.includeAttributes;
        this.destination = builder.destination;
    }

    public static LayerTaskBuilder builder() {
        return new LayerTaskBuilder();
    }

    @Override
    public void run() {
        String source = pathFor(this.layerName);
        DatasetReader reader = DatasetReader.builder().path(source).layer(this.layerName).build();
        String projection = reader.getProjection();
        List<AttributedFeature> features = reader.getFeatures();
        FeatureCollection collection = FeatureCollection.of(features, projection);
        // The output layer keeps the input layer name, so a "breakpoints" export lands in a
        // "breakpoints" layer of the destination file.
        DatasetWriter.builder().path(this.destination.toString()).layer(this.layerName).build().write(collection);
    }

    private String pathFor(String layerName) {
        BasinGisStore disposition = this.basin.getMapProperties();
        String path;
        // Only "breakpoints" has its own source path, and any other name reads from the data
        // source path. A null layerName would make the switch throw NullPointerException, and the
        // builder rejects null before a task exists.
        switch (layerName) {
            case "breakpoints":
                // the path of breakpoints of a basin is from the disposition file
                path = disposition.getBreakpointsPath();
                break;
            default:
                // otherwise, loading from the data source file
                path = disposition.getDataSourcePath();
        }
        return path;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

}
