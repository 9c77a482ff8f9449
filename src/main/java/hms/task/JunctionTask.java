/*
 * Writes every junction element of the basin to the destination through JunctionWriter, tagged
 * with the basin's coordinate system, and is chosen by the builder for the "junction" layer name.
 */
package hms.task;

import hms.basin.network.JunctionWriter;
import hms.model.basin.ElementRegistry;
import hms.model.basin.JunctionElement;
import hms.model.project.ElementType;

import java.util.List;

public class JunctionTask extends LayerTask {

    JunctionTask(LayerTaskBuilder builder) {
        super(builder);
    }

    @Override
    public void run() {
        ElementRegistry registry = basin.getElementManager();
        String projection = this.basin.getSpatialProperties().getCoordinateSystem();
        // The cast expects each JUNCTION-type element to be a JunctionElement.
        List<JunctionElement> junctions = registry.getElementsByType(ElementType.JUNCTION).stream().map(JunctionElement.class::cast).toList();
        JunctionWriter.builder().withJunctions(junctions).withDestinationPath(this.destination.toString()).withCrs(projection).build().writeJunctions();
    }
}
