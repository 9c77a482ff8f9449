package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.sediment.SedimentMethod;

/**
 * Keeps the reach editor's method selectors in step with the reach's route, channel loss and
 * sediment methods, and the explorer's route, loss/gain and sediment tabs and reach nodes with
 * them.
 */
class RouteListener extends BasinListenerAdapter {
    final ElementReachPanel owner;
    private ElementReachPanel panel;

    RouteListener(ElementReachPanel owner, ElementReachPanel panel, BasinModel reach) {
        super(reach);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onRouteMethod(RouteMethod method) {
        try {
            panel.updateRouteSelection(false);
            // the explorer's route tab and the reach's nodes follow the new method
            hms.Hms.hmsFrame().getExplorer().refreshRouteTab(panel.getBasinName(), panel.getElement().getName());
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void onBasinFlag(BasinFlag flag) {
        try {
            panel.updateLossSelection(false);
            // the explorer's loss/gain tab and the reach's nodes follow the new method
            hms.Hms.hmsFrame().getExplorer().scheduleReachUpdate(panel.getBasinName(), panel.getElement().getName());
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onSedimentMethod(SedimentMethod method) {
        try {
            panel.updateSedimentSelection(false);
            // the explorer's sediment tab and the reach's nodes follow the new method
            hms.Hms.hmsFrame().getExplorer().scheduleReachUpdate(panel.getBasinName(), panel.getElement().getName());
        } catch (NullPointerException e) {
        }
    }
}
