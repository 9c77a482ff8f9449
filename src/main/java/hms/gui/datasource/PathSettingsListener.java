package hms.gui.datasource;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaSettings;

/**
 * Keeps a depth-area data source entry's path in step with the analysis's DSS file.
 */
class PathSettingsListener extends DepthAreaSettings {

    final DataSourceItem item;

    PathSettingsListener(DataSourceItem item, DepthAreaAnalysis analysis) {
        super(analysis);
        this.item = item;
    }

    /**
     * The analysis announces a new DSS file under this key.
     */
    @Override
    public void setKey(String fileName) {
        item.setPath(fileName);
    }
}
