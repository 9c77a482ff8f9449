package hms.gui.basin.meteorology;

import hms.Messages;
import hms.NodeType;
import hms.gui.basin.BasePanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.met.MetModel;
import hms.model.met.pressure.PressureGridController;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a meteorologic model's gridded atmospheric pressure: the air pressure grid it reads.
 */
public class GridPressurePanel extends BasePanel {

    private MetModel metModel;
    private PressureGridController method;

    JLabel nameLabel;
    ComboBox<String> gridCombo;

    public GridPressurePanel(MetModel metModel) {
        this.metModel = metModel;
        // The explorer builds this panel only for the gridded pressure method.
        method = (PressureGridController) metModel.getPressureMethod();
        buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.MET) && gridCombo.isModified();
    }

    @Override
    public boolean apply() {
        String item = (String) gridCombo.getSelectedItem();
        method.setScenario(item == null || ComboBox.NONE_LABEL.equals(item) ? "" : item);
        reload();
        return true;
    }

    @Override
    public void reload() {
        String grid = selection();
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                gridCombo.setSelectedItem(grid);
                gridCombo.setOriginalValue(grid);
            }
        });
    }

    private String selection() {
        String grid = method.getLabel();
        return grid == null || grid.isEmpty() ? ComboBox.NONE_LABEL : grid;
    }

    @Override
    public void dispose() {
        metModel = null;
        method = null;
        disposed = true;
    }

    public void buildLayout() {
        JLabel nameTitle = createBoldLabel(Messages.getString("Met_Name_L"));
        nameTitle.setToolTipText(Messages.getString("Met_Name_TT"));
        nameLabel = createBoldLabel(metModel.name());

        Vector<String> grids = new Vector<>();
        grids.add(ComboBox.NONE_LABEL);
        for (CropGrid grid : ProjectDataRegistry.getGridData().getGridsOfType(DataType.AIR_PRESSURE)) {
            grids.add(grid.getName());
        }
        FormLabel gridLabel = new FormLabel(Messages.getString("GridAtmosphericPressure_Grid_L"), false);
        gridLabel.setToolTipText(Messages.getString("GridAtmosphericPressure_Grid_TT"));
        gridCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
        gridCombo.setModel(new DefaultComboBoxModel<>(grids));
        String grid = selection();
        gridCombo.setSelectedItem(grid);
        gridCombo.setOriginalValue(grid);
        gridCombo.setEnabled(metModel.savePermitted());

        setLayout(createFormLayout(2));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        add(gridLabel);
        add(gridCombo);
        add(createHiddenButton());
    }
}
