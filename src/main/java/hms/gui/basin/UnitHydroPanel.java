package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.Transform;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;

import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's user-specified unit hydrograph transform: the unit hydrograph table the
 * transform uses and its number of passes.
 */
public class UnitHydroPanel extends ElementPanel {

    protected TabularTransform element;

    protected JLabel elementNameLabel;
    protected ComboBox<String> unitNameCombo;
    protected SpinnerEditorWidget spinner;

    /** Set while apply writes to the transform; the transform's change events are then ignored. */
    private boolean updating;

    private UnitHydroModelAdapter modelListener;
    private UnitHydroTableAdapter tableListener;

    public UnitHydroPanel(Subbasin subbasin, BasinModel2 basin) {
        super(subbasin, basin);
        this.element = transformOf(subbasin);
        buildComponents();
        if (element != null) {
            modelListener = new UnitHydroModelAdapter(this, element);
        }
        tableListener = new UnitHydroTableAdapter(this, ProjectDataRegistry.getPairedDataContainer());
    }

    /**
     * The user-specified unit hydrograph transform of the subbasin, or null when it has another
     * method.
     */
    private static TabularTransform transformOf(Subbasin subbasin) {
        Transform transform = subbasin.getTransform();
        return (transform instanceof TabularTransform) ? (TabularTransform) transform : null;
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        if (!nodeType.equals(NodeType.BASIN)) {
            return false;
        }
        return unitNameCombo.isModified() || spinner.isModified();
    }

    /**
     * Writes the table name and the number of passes to the transform. A number of passes the
     * transform refuses makes apply report failure; the controls then show the transform's values
     * again.
     */
    @Override
    public boolean apply() {
        if (element == null) {
            return true;
        }
        setUpdating(true);
        String name = (String) unitNameCombo.getSelectedItem();
        // The no-table entry is stored as an empty table name.
        if (name == null || name.equals(Messages.getText("TUH_No_UnitHydro_Name"))) {
            name = "";
        }
        element.setUnitHydrographName(name);
        int status = element.indexOfParameter(String.valueOf(spinner.getIntValue()));
        setUpdating(false);
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        refreshSelection();
    }

    /**
     * Shows the transform's table name and number of passes; the transform's change events call
     * it.
     */
    public void refreshSelection() {
        if (updating || element == null) {
            return;
        }
        SwingUtilities.invokeLater(new UnitHydroNameUpdater(this, element.getUnitHydrographName()));
        SwingUtilities.invokeLater(new SpinnerValueSetter(this, passesOf(element)));
    }

    /**
     * Rebuilds the list of unit hydrograph tables; the store calls it when a table is added.
     */
    public void refreshUnitHydros() {
        SwingUtilities.invokeLater(new UnitHydroComboRefresher(this));
    }

    /**
     * Enables the controls once the table list is in place, when the transform exists and the
     * basin may be saved.
     */
    public void setReady(boolean ready) {
        boolean editable = ready && element != null && basin.savePermitted();
        unitNameCombo.setEnabled(editable);
        spinner.setEnabled(editable);
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    private static Integer passesOf(TabularTransform transform) {
        return transform.getPassesValue().isDefined()
            ? Integer.valueOf((int) transform.getPassesValue().doubleValue()) : Integer.valueOf(1);
    }

    @Override
    protected void loadBasin(Subbasin model) {
        if (modelListener != null) {
            modelListener.detach();
            modelListener = null;
        }
        element = transformOf(model);
        if (element != null) {
            modelListener = new UnitHydroModelAdapter(this, element);
        }
        reload();
    }

    @Override
    public void setNameText(String str) {
        updateNameLater(str);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (modelListener != null) {
            modelListener.detach();
            modelListener = null;
        }
        if (tableListener != null) {
            // The adapter lets go of this panel in refresh.
            tableListener.refresh();
            tableListener = null;
        }
        element = null;
        disposed = true;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();

        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basinModel.getName());

        FormLabel tableLabel = new FormLabel(Messages.getText("TUH_UnitHydro_L"), true);
        tableLabel.setToolTipText(Messages.getText("TUH_UnitHydro_TT"));
        unitNameCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
        unitNameCombo.setEnabled(false);

        FormLabel passesLabel = new FormLabel(Messages.getText("TUH_Passes_L"), true);
        passesLabel.setToolTipText(Messages.getText("TUH_Passes_TT"));
        spinner = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 99, 1));
        spinner.setEnabled(false);

        setLayout(createFormLayout(4));

        add(nameTitleLabel);
        add(nameValueLabel);
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        add(tableLabel);
        add(unitNameCombo);
        add(createHiddenButton());
        add(passesLabel);
        add(spinner);
        add(createHiddenButton());

        // The list is filled on the event thread, which then enables the controls and the
        // transform's values are selected.
        refreshUnitHydros();
        reload();
    }
}
