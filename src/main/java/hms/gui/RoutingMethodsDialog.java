/*
 * Modal dialog for choosing one routing method for a set of reach elements. The constructor
 * resolves the reaches from the basin model, and showDialog hands UI setup to
 * RoutingMethodsDialogInitializer on the event thread. The change button's applySelection maps the
 * chosen label to a RouteMethod and passes it to ElementUtils.countRouteMatches before closing.
 * Cancel only closes.
 */
package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementUtils;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.project.ElementType;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RoutingMethodsDialog extends JDialog {

    protected ComboBox<String> routingMethodBox;
    protected JButton changeButton;
    protected JButton cancelButton;

    /**
     * Filled once in the constructor. The initializer reads its size for the border title, and it
     * is set to null on close.
     */
    protected List<BasinElement2> reaches = null;

    protected BasinModel3 basin;
    protected JPanel panel;

    /**
     * True when the reaches came from a name list, false when every reach in the basin was taken.
     */
    boolean explicitReaches = true;

    public RoutingMethodsDialog(Frame frame, BasinModel3 basin, List<String> elements) {
        super(frame);
        this.basin = basin;

        reaches = findReaches(elements);
    }

    public void showDialog() {
        SwingUtilities.invokeLater(new RoutingMethodsDialogInitializer(this));
    }

    protected void applySelection(ActionEvent e) {
        // The label is the localized display text, so it is compared against Messages values
        // rather than keys.
        String frequency = (String)routingMethodBox.getSelectedItem();
        RouteMethod routeMethod = RouteMethod.UNSPECIFIED_ROUTE;

        // Nine labels map to nine route methods. Example: a label equal to
        // Messages.get("HMP_Name") gives MODIFIED_PULS, and text matching none of them stays
        // UNSPECIFIED_ROUTE.
        if (frequency.compareTo(Messages.get("HLG_Name")) == 0) {
            routeMethod = RouteMethod.LAG;
        } else if (frequency.compareTo(Messages.get("HLK_Name")) == 0) {
            routeMethod = RouteMethod.LAG_AND_K;
        } else if (frequency.compareTo(Messages.get("HSS_Name")) == 0) {
            routeMethod = RouteMethod.STRADDLE_STAGGER;
        } else if (frequency.compareTo(Messages.get("HKW_Name")) == 0) {
            routeMethod = RouteMethod.KINEMATIC_WAVE_ROUTE;
        } else if (frequency.compareTo(Messages.get("HMU_Name")) == 0) {
            routeMethod = RouteMethod.MUSKINGUM;
        } else if (frequency.compareTo(Messages.get("HMC_Name")) == 0) {
            routeMethod = RouteMethod.MUSKINGUM_CUNGE;
        } else if (frequency.compareTo(Messages.get("HMP_Name")) == 0) {
            routeMethod = RouteMethod.MODIFIED_PULS;
        } else if (frequency.compareTo(Messages.get("HND_Name")) == 0) {
            routeMethod = RouteMethod.NORMAL_DEPTH;
        } else if (frequency.compareTo(Messages.get("HNN_Name")) == 0) {
            routeMethod = RouteMethod.ROUTE_NONE;
        }

        // The loss and sediment slots get unspecified values, so only the route argument carries
        // the user's choice.
        BasinFlag baseflowMethod 	= BasinFlag.UNSPECIFIED;
        SedimentMethod 	sedimentMethod 		= SedimentMethod.UNSPECIFIED;

        ElementUtils.countRouteMatches(reaches, routeMethod, baseflowMethod, sedimentMethod);

        closeDialog(e);
    }

    protected void closeDialog(ActionEvent event) {
        setVisible(false);
        // Nulls the box and reach list before dispose, so this object cannot be applied or set up
        // again.
        clearFields();
        dispose();
    }

    protected void clearFields() {
        routingMethodBox = null;
        reaches = null;
        basin = null;
        panel = null;
    }

    private List<BasinElement2> findReaches(List<String> elements) {
        List<BasinElement2> ret = null;

        // acquireModel is paired with release in the finally block, so the model is released even
        // if a lookup throws.
        BasinModel2 basinModel = basin.acquireModel();
        try {
            // A null or empty list takes all reaches. Unknown names and non-reach elements are
            // skipped silently, and a name listed twice is added twice.
            if ((elements == null) || (elements.size() < 1)) {
                ret = basinModel.getElements(ElementType.REACH);
                explicitReaches = false;
            } else {
                ret = new ArrayList<BasinElement2>(elements.size());
                for (int i = 0; i < elements.size(); i++) {
                    BasinElement2 e = basinModel.getElement(elements.get(i));
                    if ((e == null) || !e.getType().equals(ElementType.REACH))
                        continue;

                    ret.add(e);
                }
            }
        } finally {
            basin.release();
        }

        return ret;
    }

}
