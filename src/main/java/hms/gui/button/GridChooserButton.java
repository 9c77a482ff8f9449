/*
 * Icon button that opens a grid chooser dialog for the grids named in a linked options combo box
 * and keeps its enabled state in step with that combo box. The grid quantity is captured once at
 * construction and used for the tooltip and every registry lookup. Each options-changed event from
 * the combo box makes the button copy the combo box's enabled state again.
 */
package hms.gui.button;

import hms.IconStore;
import hms.Hms;
import hms.Messages;
import hms.gui.ChooserDialog;
import hms.gui.ComponentLinker;
import hms.gui.choice.GridOptionsComboBox;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

import java.beans.PropertyChangeEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;

/**
 * Button which launches a grid-chooser dialog.
 */
public class GridChooserButton extends JButton {

    private final GridOptionsComboBox gridSource;
    private final DataType gridType;

    public GridChooserButton(GridOptionsComboBox gridSource) {
        this.gridSource = gridSource;
        this.gridType = gridSource.quantity();

        setIcon(IconStore.getIcon("DIALOG_GridChooser"));
        setToolTipText(gridTooltip(gridType));

        ComponentLinker.link(this, gridSource);
        // Sets the initial state; later changes arrive only through the options listener
        // registered below.
        updateEnabled();

        this.gridSource.addOptionsListener(this::onGridOptionsChanged);

        addActionListener(event -> openGridChooser());
    }

    private void updateEnabled() {
        setEnabled(gridSource.isEnabled());
    }

    private void onGridOptionsChanged(PropertyChangeEvent event) {
        // Only the GridOptionsChanged event triggers a refresh; other property names are ignored.
        if (event.getPropertyName().equals("GridOptionsChanged")) {
            updateEnabled();
        }
    }

    private void openGridChooser() {
        // Sorted by the project's string comparator; a repeated grid name keeps the last
        // description.
        Map<String, String> grids = new TreeMap<>(DataUtil.stringComparator());
        for (String name : gridSource.getSelectedValues()) {
            CropGrid grid = ProjectDataRegistry.getGridData().getGrid(name, gridType);
            // Grids missing from the registry for this quantity are left out of the dialog.
            if (grid == null) {
                continue;
            }
            grids.put(grid.getName(), grid.getDescription());
        }

        ChooserDialog dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GRID, gridSource, grids);
        dialog.display();
    }

    private static String gridTooltip(DataType gridType) {
        // The localized pattern receives the quantity's display name through String.format, so it
        // needs a matching format specifier.
        return String.format(Messages.get("Grid_Chooser_TT"), gridType.getDisplayName());
    }
}
