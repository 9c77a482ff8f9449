/*
 * Abstract base for a reservoir element editor that shows the basin name and the element name as
 * the top two rows of a three-column table. The constructor attaches two listeners that write
 * later name changes into the value labels. buildLayout creates those labels, and layoutComponents
 * then places them ahead of whatever components a subclass passes in. dispose detaches both
 * listeners.
 */
package hms.gui.g.element;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.basin.BasePanel;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public abstract class ElementEditor extends BasePanel {

    private final BasinModel2 project;
    private final Reservoir reservoir;

    FormLabel basinNameValue;
    private FormLabel basinNameLabel;

    FormLabel elementNameValue;
    private FormLabel elementNameLabel;

    private BasinListenerAdapter3 basinListener;
    private StructureListenerAdapter elementListener;

    protected ElementEditor(Reservoir reservoir, BasinModel2 project) {
        this.project = project;
        this.reservoir = reservoir;
        // The listeners write into basinNameValue and elementNameValue, which are created in
        // buildLayout rather than here.
        createBasinListener();
        createElementListener();
    }

    private void createBasinListener() {
        basinListener = new BasinNameListener(this, project);
    }

    private void createElementListener() {
        elementListener = new ElementNameListener(this, reservoir);
    }

    /**
     * Must run before layoutComponents, because collectComponents reads the four labels created
     * here.
     */
    public void buildLayout() {
        setLayout(TableLayout.createLayout(ColumnCount.THREE));
        initBasinRow();
        initElementRow();
    }

    private void initBasinRow() {
        basinNameLabel = new FormLabel(Messages.getText("Element_BasinName_L"));
        basinNameLabel.setToolTipText(Messages.getText("Element_BasinName_TT"));
        basinNameLabel.setHighlighted(true);

        basinNameValue = new FormLabel(project.name());
        basinNameValue.setHighlighted(true);
    }

    private void initElementRow() {
        elementNameLabel = new FormLabel(Messages.getText("Element_Name_L"));
        elementNameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
        elementNameLabel.setHighlighted(true);

        elementNameValue = new FormLabel(reservoir.getName());
        elementNameValue.setHighlighted(true);
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // True only for a BASIN node when the subclass reports itself as a basin editor; any other
        // node type gives false.
        return nodeType.equals(NodeType.BASIN) && isBasinEditor();
    }

    @Override
    public void dispose() {
        // Optional guards each detach, so a listener field that is still null is skipped instead
        // of throwing.
        Optional.ofNullable(basinListener)
                .ifPresent(BasinListenerAdapter3::detach);
        Optional.ofNullable(elementListener)
                .ifPresent(ComponentEventAdapter::detach);
    }

    public abstract boolean isBasinEditor();

    /**
     * Read from the model on every call, not from the label.
     */
    public String getBasinName() {
        return project.name();
    }

    protected Reservoir getReservoir() {
        return reservoir;
    }

    /**
     * Clears the panel, adds the basin and element rows (six components, three per row), then adds
     * the caller's components in the order given.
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

    /**
     * Each row is a label, a value and a spacer, so it fills the three columns of the layout.
     */
    private Component[] collectComponents() {
        List list = new ArrayList();
        Collections.addAll(list, basinNameLabel, basinNameValue,
                TableLayout.createSpacer());
        Collections.addAll(list, elementNameLabel, elementNameValue,
                TableLayout.createSpacer());
        return (Component[])list.toArray(i -> new Component[i]);
    }

}
