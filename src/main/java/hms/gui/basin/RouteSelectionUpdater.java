/*
 * Deferred form of ElementReachPanel.updateRouteSelection: it is built with the panel and a
 * RouteMethod read when the task was queued, and on the Swing event thread it sets the panel's
 * route box to the matching display name. Each listed method selects its name only when the box
 * shows something else, and every branch records that name as the box's original value. Because
 * the captured value is used, the box reflects the model as of the queuing call, not as of when
 * run executes.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.RouteMethod;

class RouteSelectionUpdater implements Runnable {

    /**
     * Captured at construction; run never reads the element again.
     */
    final RouteMethod routeMethod;

    final ElementReachPanel panel;

    RouteSelectionUpdater(ElementReachPanel elementReachPanel, RouteMethod routeMethod) {
        this.panel = elementReachPanel;
        this.routeMethod = routeMethod;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Returns without touching the box once dispose has run, since the task can run after the
        // panel is disposed.
        if (this.panel.disposed) {
            return;
        }
        String str = (String) this.panel.routeMethodBox.getSelectedItem();
        // Example: with LAG captured and the box showing HMU_Name, the second branch selects
        // HLG_Name and makes it the original value.
        if (this.routeMethod.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
            if (!str.equals(Messages.get("HKW_Name"))) {
                this.panel.routeMethodBox.setSelectedItem(Messages.get("HKW_Name"));
            }
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HKW_Name"));
        } else if (this.routeMethod.equals(RouteMethod.LAG)) {
            if (!str.equals(Messages.get("HLG_Name"))) {
                this.panel.routeMethodBox.setSelectedItem(Messages.get("HLG_Name"));
            }
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HLG_Name"));
        } else if (this.routeMethod.equals(RouteMethod.LAG_AND_K)) {
            if (!str.equals(Messages.get("HLK_Name"))) {
                this.panel.routeMethodBox.setSelectedItem(Messages.get("HLK_Name"));
            }
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HLK_Name"));
        } else if (this.routeMethod.equals(RouteMethod.MODIFIED_PULS)) {
            if (!str.equals(Messages.get("HMP_Name"))) {
                this.panel.routeMethodBox.setSelectedItem(Messages.get("HMP_Name"));
            }
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HMP_Name"));
        } else if (this.routeMethod.equals(RouteMethod.MUSKINGUM)) {
            if (!str.equals(Messages.get("HMU_Name"))) {
                this.panel.routeMethodBox.setSelectedItem(Messages.get("HMU_Name"));
            }
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HMU_Name"));
        } else if (this.routeMethod.equals(RouteMethod.STRADDLE_STAGGER)) {
            if (!str.equals(Messages.get("HSS_Name"))) {
                this.panel.routeMethodBox.setSelectedItem(Messages.get("HSS_Name"));
            }
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HSS_Name"));
        } else if (this.routeMethod.equals(RouteMethod.MUSKINGUM_CUNGE)) {
            if (!str.equals(Messages.get("HMC_Name"))) {
                this.panel.routeMethodBox.setSelectedItem(Messages.get("HMC_Name"));
            }
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HMC_Name"));
        } else if (this.routeMethod.equals(RouteMethod.NORMAL_DEPTH)) {
            if (!str.equals(Messages.get("HND_Name"))) {
                this.panel.routeMethodBox.setSelectedItem(Messages.get("HND_Name"));
            }
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HND_Name"));
        } else if (!str.equals(Messages.get("HNN_Name"))) {
            this.panel.routeMethodBox.setSelectedItem(Messages.get("HNN_Name"));
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HNN_Name"));
        } else {
            this.panel.routeMethodBox.setOriginalValue(Messages.get("HNN_Name"));
        }
    }
}
