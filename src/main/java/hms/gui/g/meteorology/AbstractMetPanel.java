/*
 * Lays out a meteorologic-model panel as a header grid above a scrolling table, and fills both
 * from a ComponentProvider editor that each subclass supplies through getEditor. The constructor
 * stores the model and creates the name-tracking link through the overridable createModel. buildUi
 * must run before showEditor, because showEditor clears topPanel and sets the view of tableScroll,
 * both created there. reload pushes the model's values into the editor's fields and rebuilds the
 * view, and dispose detaches the link so renames stop reaching the panel.
 */
package hms.gui.g.meteorology;

import static hms.Messages.getString;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.BasePanel;
import hms.gui.basin.ValueVector;
import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.ComputeLink;
import hms.model.met.MetModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Base panel that shows the name of a meteorologic model together with the
 * components and the table of an editor.
 *
 */
public abstract class AbstractMetPanel extends BasePanel implements ValueVector {

    /**
     * Package-visible so subclass overrides of createModel can pass it on; it is assigned before
     * createModel runs.
     */
    final transient MetModel model;
    private final transient ComputeLink tableModel;
    private JPanel topPanel;
    private JScrollPane tableScroll;
    private FormLabel nameField;
    /**
     * Package-visible so NameFieldModel can write a new model name into it on rename.
     */
    FormLabel nameValueField;

    protected AbstractMetPanel(MetModel model) {
        this.model = model;
        // createModel runs inside this constructor, so an override can only rely on fields this
        // class has already set, not on its own subclass fields.
        this.tableModel = createModel();
    }

    /**
     * Intializes the MetPanel
     */
    public void buildUi() {
        topPanel = createTopPanel();
        tableScroll = createTablePane();

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(tableScroll, BorderLayout.CENTER);

        // The header labels are only built here; they reach the panel when showEditor adds the
        // result of createHeaderComponents.
        initFields();
    }

    JPanel createTopPanel() {
        JPanel topPanel = new JPanel();
        // Three columns means every row is a label, a value and a spacer, so header and editor
        // components must come in groups of three.
        topPanel.setLayout(TableLayout.createLayout(ColumnCount.THREE));
        return topPanel;
    }

    JScrollPane createTablePane() {
        JScrollPane tableScroll = new JScrollPane();
        tableScroll.setMinimumSize(new Dimension(80, 80));
        tableScroll.setPreferredSize(new Dimension(160, 120));
        // With horizontal scrolling off, the table is fitted to the viewport width and only
        // scrolls vertically.
        tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableScroll.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return tableScroll;
    }

    ComputeLink createModel() {
        return new NameFieldModel(this, model);
    }

    void initFields() {
        nameField = new FormLabel(getString("Met_Name_L"));
        nameField.setToolTipText(getString("Met_Name_TT"));
        nameField.setBold(true);
        nameValueField = new FormLabel(model.name());
        nameValueField.setBold(true);
    }

    @Override
    public void reload() {
        ComponentProvider editor = getEditor();
        // getEditor may return null when the method has no editor, in which case reload does
        // nothing.
        if (editor != null) {
            editor.updateFields();
            showEditor(editor);
        }
    }

    @Override
    public void dispose() {
        tableModel.detach();
    }

    /**
     * The editor whose components and table the panel shows; null when the model's method has no
     * editor.
     */
    public abstract ComponentProvider getEditor();

    /**
     * Shows the specified editor in the panel
     *
     * @param editor the editor to be displayed
     */
    public void showEditor(ComponentProvider editor) {
        // Clearing first keeps repeated calls, such as those from refresh listeners, from stacking
        // duplicate rows.
        topPanel.removeAll();
        addComponents(createHeaderComponents());
        addComponents(editor.getComponents());

        JTable table = editor.getTable();
        tableScroll.setViewportView(table);

        // Children were removed and added, so the layout must be recomputed before the repaint
        // shows it.
        revalidate();
        repaint();
    }

    private void addComponents(Component... components) {
        for (Component component : components) {
            topPanel.add(component);
        }
    }

    /**
     * Builds the header row as name label, name value and spacer, filling the three columns.
     */
    Component[] createHeaderComponents() {
        List<Component> components = new ArrayList<>();
        components.add(nameField);
        components.add(nameValueField);
        components.add(TableLayout.createSpacer());
        return components.toArray(Component[]::new);
    }

}
