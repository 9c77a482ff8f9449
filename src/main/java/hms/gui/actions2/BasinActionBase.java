/*
 * Shared base for basin menu actions that adds map layers of given terrain types to every basin
 * built on one terrain dataset and element set. Subclasses pass their name and icon straight to
 * AbstractAction.
 */
package hms.gui.actions2;

import hms.geo.TerrainLayer;
import hms.Strings;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinExtent;
import hms.model.data.ProjectDataRegistry;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class BasinActionBase extends AbstractAction {

    public BasinActionBase(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * Each basin proxy is acquired and then released in finally, so an exception leaves no model
     * held. Layers go only to basins whose terrain name equals basinName exactly and whose spatial
     * reference passes Strings.matches against elementSet.
     */
    void addComputeTypes(String basinName, String elementSet, TerrainLayer... computeTypes) {
        for (BasinModel3 mB3 : ProjectDataRegistry.getProject().getBasinProxyList()) {
            BasinModel2 mB2 = mB3.acquireModel();
            try {
                BasinExtent bE = mB2.getExtent();
                if (bE.getTerrainName().equals(basinName)) {
                    String thisElementSet = bE.getSpatialReference();
                    if (Strings.matches(thisElementSet, elementSet)) {
                        for (TerrainLayer computeType : computeTypes) {
                            mB2.getMapLayers().addLayerOfType(computeType);
                        }
                    }
                }
            } finally {
                mB3.release();
            }
        }
    }
}
