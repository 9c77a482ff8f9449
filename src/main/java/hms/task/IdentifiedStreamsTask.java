package hms.task;

import hms.basin.network.FlowPathWriter;
import hms.model.basin.BasinGisStore;

/**
 * Ignores layerName and includeAttributes. It writes flow paths from the store's streams grid and
 * flow direction grid, with the terrain grid as the elevation grid.
 */
public class IdentifiedStreamsTask extends LayerTask {

    IdentifiedStreamsTask(LayerTaskBuilder builder) {
        super(builder);
    }

    @Override
    public void run() {
        BasinGisStore disposition = this.basin.getMapProperties();
        String streamGrid = disposition.getBinaryStreamsFilePath();
        String flowDirectionGrid = disposition.getFlowDirectionFilePath();
        String elevationGrid = disposition.getTerrainFilePath();
        FlowPathWriter writer = FlowPathWriter.builder().streamGrid(streamGrid).flowDirectionGrid(flowDirectionGrid).elevationGrid(elevationGrid).destination(this.destination.toString()).build();
        writer.writeFlowPaths();
    }
}
