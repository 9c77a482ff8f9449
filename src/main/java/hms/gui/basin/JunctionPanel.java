package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.JunctionElement;

/**
 * Editor tab of a junction element: its basin, name, description and downstream element.
 */
public class JunctionPanel extends ElementEditorPanel {

    public JunctionPanel(JunctionElement element, BasinModel2 basin) {
        super(element, basin);
        initialize();
    }

    /**
     * Creates the base rows (basin, name, description, downstream) and lays them out as label,
     * field and button.
     */
    @Override
    public void buildComponents(boolean isInit) {
        super.buildComponents(isInit);

        setLayout(createFormLayout(4));

        add(basinNameLabel);
        add(basinNameValue);
        add(basinNameButton);
        add(elementNameLabel);
        add(elementNameValue);
        add(elementNameButton);
        add(descriptionLabel);
        add(descriptionField);
        add(descriptionButton);
        add(downstreamLabel);
        add(downstreamCombo);
        add(downstreamButton);
    }
}
