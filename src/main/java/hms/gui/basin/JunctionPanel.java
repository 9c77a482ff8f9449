package hms.gui.basin;

import hms.gui.dsspath.TableLayout;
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

        TableLayout layout = new TableLayout(4, 3);
        layout.setColumnAlignment(0, TableLayout.RIGHT);
        layout.setColumnAlignment(1, TableLayout.FILL);
        layout.setColumnAlignment(2, TableLayout.LEFT);
        layout.setMargins(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        layout.setColumnWeight(2, 0.0);
        setLayout(layout);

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
