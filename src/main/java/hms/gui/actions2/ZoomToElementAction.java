/*
 * Zooms the map to the single basin element named at construction, looked up in the current basin
 * model.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

public class ZoomToElementAction extends ZoomToSelectionAction {

    private final String  elementName;

    public ZoomToElementAction(String name) {
        super(Messages.getString("PE1_ZoomToElement_L"));
        elementName = name;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The field is assigned here because the inherited zoomToObjects reads mapView.
        mapView = Hms.hmsFrame().getMapPanel();
        if (mapView == null)
            return;
        BasinElement2[] basinElements = null;
        BasinModel3 mBm = ProjectDataRegistry.getBasinRecord();
        try {
            BasinModel2 mBm2 = mBm.acquireModel();
            // The lookup result is checked, so an unknown name leaves nothing to pass on to
            // zoomToObjects.
            BasinElement2 mBe2 = mBm2.getElement(elementName);
            if (mBe2 != null) {
                basinElements = new BasinElement2[1];
                basinElements[0] = mBe2;
            }
        } finally {
            // The model is released before zoomToObjects runs, since that method acquires the
            // basin model again on its own.
            mBm.release();
            if (basinElements != null)
                zoomToObjects(basinElements);
        }
    }

}
