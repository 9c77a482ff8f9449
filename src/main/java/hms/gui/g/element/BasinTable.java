/*
 * Builds the editor for a reservoir element. It shows four fixed rows from the inherited panel
 * (basin name, element name, description and downstream), followed by the rows a ReservoirPanel
 * supplies. The constructor wires the panel's refresh events to a full relayout, then initializes
 * and loads. apply and dispose call the superclass first and then the reservoir panel.
 */
package hms.gui.g.element;

import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.TableLayout;
import hms.gui.basin.ElementEditorPanel;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class BasinTable extends ElementEditorPanel {

    private final ReservoirPanel panel;

    public BasinTable(BasinElement2 element, BasinModel2 model) {
        super(element, model);
        // The element must be a Reservoir; any other type fails here with a ClassCastException.
        Reservoir reservoir = (Reservoir)element;
        panel = new ReservoirPanel(reservoir);
        // Each "Refresh" from the panel rebuilds the whole layout, keeping the choices not yet applied.
        panel.addChangeListener(event -> layoutComponents(panel.getComponents()));
        initialize();
        reload();
    }

    @Override
    public void initialize() {
        super.buildComponents(false);
        setLayout(TableLayout.createLayout(ColumnCount.THREE));
    }

    @Override
    public void reload() {
        super.reload();
        Component[] definition = panel.getComponents();
        layoutComponents(definition);
    }

    @Override
    public boolean apply() {
        super.apply();
        panel.apply();
        // The result is always true.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        // On the panel, refresh detaches its reservoir and basin listeners and refreshes its
        // nested editor, so the panel stops following the model once this editor is disposed.
        panel.refresh();
    }

    /**
     * Rebuilds from scratch. The 12 fixed components (four rows of three, for the three-column
     * layout) go first, then the given components. revalidate and repaint make Swing show the new
     * children.
     */
    protected void layoutComponents(Component... definition) {
        removeAll();
        addComponents(collectComponents());
        addComponents(definition);
        revalidate();
        repaint();
    }

    private void addComponents(Component... list) {
        for (Component c : list) {
            add(c);
        }
    }

    private Component[] collectComponents() {
        List list = new ArrayList();
        list.addAll(List.of(basinNameLabel, basinNameValue,
                TableLayout.createSpacer()));
        list.addAll(List.of(elementNameLabel, elementNameValue,
                TableLayout.createSpacer()));
        list.addAll(List.of(descriptionLabel, descriptionField,
                descriptionButton));
        list.addAll(List.of(downstreamLabel, downstreamCombo,
                downstreamButton));
        return (Component[])list.toArray(i -> new Component[i]);
    }

}
