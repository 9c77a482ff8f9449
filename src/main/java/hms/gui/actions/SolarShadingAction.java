package hms.gui.actions;

import hms.Messages;
import hms.model.data.DataStore;
import hms.util.EventBus;
import hms.task.SolarShadingTask;
import hms.util.MathUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

public class SolarShadingAction extends AbstractAction {

    public SolarShadingAction() {
        super(Messages.get("GS_PreprocessSolarShading_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String basinName = DataStore.getSelectionState().getBasinName();
        // The thread count is drawn from MathUtil.nextInt with the bounds 4 and 10.
        int numThreads = MathUtil.nextInt(4, 10);

        // The name of the terrain selected in the explorer is passed without a check, and the task runs
        // once it is posted to the event bus.
        // The task shades each day of the year it is given: every day, so that the snow model
        // finds its own day; the shading runs on the common pool, whatever count is drawn.
        List<Integer> days = new ArrayList<>();
        for (int day = 1; day <= 365; day++) {
            days.add(day);
        }
        SolarShadingTask task = new SolarShadingTask(basinName, days);

        EventBus.post(task);
    }
}
