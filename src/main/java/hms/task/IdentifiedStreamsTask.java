package hms.task;

import hms.basin.network.FlowPathWriter;
import hms.model.basin.BasinGisStore;

/**
 * Ignores layerName and includeAttributes. It writes flow paths from the store's direction and
 * cumulative-incoming values, using the record label as the network type.
 */
public class IdentifiedStreamsTask extends LayerTask {

    IdentifiedStreamsTask(LayerTaskBuilder builder) {
        super(builder);
    }

    @Override
    public void run() {
        BasinGisStore disposition = this.basin.getMapProperties();
        String direction = disposition.getBinaryStreamsFilePath();
        String cumulativeIncoming = disposition.getFlowDirectionFilePath();
        String networkType = disposition.getTerrainFilePath();
        FlowPathWriter writer = FlowPathWriter.builder().streamGrid(direction).flowDirectionGrid(cumulativeIncoming).elevationGrid(networkType).destination(this.destination.toString()).build();
        writer.writeFlowPaths();
    }
}
