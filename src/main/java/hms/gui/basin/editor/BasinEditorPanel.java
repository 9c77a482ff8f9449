/*
 * Base for basin editor panels that show the basin name in a header row above content supplied by
 * subclasses. The constructor attaches a BasinNameListener so the shown name follows the model.
 * buildLayout sets a three-column table and creates the header labels, and replaceContent then
 * rebuilds the panel as that header plus the given components. needsSave consults the subclass's
 * isModified only for basin nodes, and dispose detaches the listener.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.NodeType;
import hms.gui.basin.BasePanel;
import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

import java.awt.Component;

public abstract class BasinEditorPanel extends BasePanel {
    private final BasinModel2 basin;
    /** Basin edit panels listen directly to basin model. */
    private final BasinListenerAdapter3 basinListener;
    private FormLabel nameLabel;
    /**
     * Package-visible so BasinNameListener can rewrite its text on a model rename; it stays null
     * until buildLayout runs.
     */
    FormLabel nameField;

    protected BasinEditorPanel(final BasinModel2 basin) {
        this.basin = basin;
        basinListener = createListener();
    }

    private BasinListenerAdapter3 createListener() {
        return new BasinNameListener(this, basin);
    }

    public void buildLayout() {
        setLayout(TableLayout.create(ColumnCount.THREE));
        initComponents();
    }

    private void initComponents() {
        nameLabel = new FormLabel(Messages.get("Basin_Name_L"));
        nameLabel.setToolTipText(Messages.get("Basin_Name_TT"));
        nameLabel.setActive(true);
        nameField = new FormLabel(basin.name());
        nameField.setActive(true);
    }

    //
    // State.
    //

    @Override
    public boolean needsSave(final NodeType nodeType) {
        // True only for a BASIN node with unsaved edits; any other node type gives false without
        // asking isModified.
        return nodeType.equals(NodeType.BASIN)
                && isModified();
    }

    @Override
    public void dispose() {
        basinListener.detach();
    }

    public abstract boolean isModified();

    //
    // Get basin name from model.
    //

    public String getBasinName() {
        return basin.name();
    }

    //
    // Layout
    //

    /**
     * Clear the panel and rebuild its content.
     *
     * @param components new components
     */
    protected void replaceContent(final Component... components) {
        // buildLayout must have run first, because the header row uses nameLabel and nameField.
        // The header's label, field and spacer are always added ahead of every subclass component.
        removeAll();
        addComponents(headerComponents());
        addComponents(components);
        // After removeAll and add, Swing needs revalidate to lay out the new children and repaint
        // to draw them.
        revalidate();
        repaint();
    }

    private void addComponents(final Component... components) {
        for (final Component component : components) {
            add(component);
        }
    }

    private Component[] headerComponents() {
        return new Component[] {
                nameLabel,
                nameField,
                TableLayout.spacer()
        };
    }
}
