package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.reservoir.OutflowControlType;
import hms.model.basin.reservoir.TailwaterSide;

import java.util.List;
import java.util.stream.Collectors;

public class OutflowControlTypeCombo extends ComboBox<String> {
    /**
     * Labels depend on the tailwater side, so the same control type can read differently for each
     * side.
     */
    public OutflowControlTypeCombo(TailwaterSide side) {
        //the enum knows its display description for a given tail water.
        //we can pull the description based off the selected side.
        setItems(choices().stream()
                .map(m -> m.labelFor(side))
                .collect(Collectors.toList()));
    }

    /**
     * This fixed subset sets both which control types are offered and their display order.
     */
    private List<OutflowControlType> choices() {
        return List.of(
                OutflowControlType.NONE,
                OutflowControlType.OUTFLOW,
                OutflowControlType.TOTAL_DS_FLOW,
                OutflowControlType.SPECIFIED_STAGE,
                OutflowControlType.FIXED_STAGE);
    }

    public OutflowControlType selectedControlType(){
        // Maps the side-specific label text back to its control type.
        return OutflowControlType.findMatching(getSelectedValue());
    }
}
