package hms.gui.basin;

import hms.model.basin.routing.VariableType;

/**
 * Selects the normal depth route's initial condition on the event thread.
 */
class ChannelInitialConditionUpdater implements Runnable {
    final ChannelReachPanel panel;
    final VariableType condition;

    ChannelInitialConditionUpdater(ChannelReachPanel panel, VariableType condition) {
        this.panel = panel;
        this.condition = condition;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.updateInitialCondition(true);
    }
}
