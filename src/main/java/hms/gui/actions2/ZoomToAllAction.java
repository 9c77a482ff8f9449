/*
 * Zooms the map to every element of the current basin by copying all of the basin's elements into
 * an array and handing it to the inherited zoomToObjects.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.event.ActionEvent;
import java.util.List;

public class ZoomToAllAction extends ZoomToSelectionAction {

    public ZoomToAllAction() {
        super(Messages.getString("VM_ZoomToAll_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // mapView is assigned first because the inherited zoomToObjects reads it without a null
        // check.
        mapView = Hms.hmsFrame().getMapPanel();
        if (mapView == null)
            return;
        BasinElement2[] basinElements = null;
        BasinModel3 mBm = ProjectDataRegistry.getBasinRecord();
        try {
            BasinModel2 bm2 = mBm.acquireModel();
            /** Get the elements of every type **/
            List<BasinElement2> elementList2 = bm2.getElements(ElementType.UNSPECIFIED);

            basinElements = new BasinElement2[elementList2.size()];
            for (int i = 0; i < elementList2.size(); i++) {
                basinElements[i] = elementList2.get(i);
            }
        } finally {
            mBm.release();
            // The zoom runs in finally after release because zoomToObjects acquires the model
            // itself. It is skipped when acquisition failed or the basin has no elements, which
            // leaves basinElements null or empty.
            if (basinElements != null && basinElements.length > 0)
                zoomToObjects(basinElements);
        }
    }
}
