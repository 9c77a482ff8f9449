package hms.gui.basin;
import hms.gui.choice.ParameterValueChooser;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.ResultsTable;
import hms.model.Descriptor;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.SamplingMethodBase;
import hms.model.montecarlo.SamplingMethodType;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * This panel allows users to edit uncertainty analysis parameters.
 */

public class UncertaintyParmPanel extends EditorPanel implements ActionListener {

    protected MonteCarloParameter parameter;
    protected ComboBox<String> elementBox;
    protected ComboBox<String> samplerBox;
    protected FormLabel distributionLabel;
    protected ValueField valueField;
    protected FormLabel elementLabel;
    protected ComboBox<String> catalogBox;
    protected FormLabel catalogLabel;
    protected ComboBox<String> distributionBox;
    protected ResultsTable monthlyTable;

    /**
     * Reloads the distribution list when simple sampling is selected,
     * keeping the previous selection where it is still available.
     */
    final void setValuesEnabled(boolean enable) {
        // Acts only while the simple sampler is selected. String.valueOf turns a missing selection
        // into "null", so that case also returns early.
        if (!String.valueOf(samplerBox.getSelectedItem()).equals(hms.Messages.getText("UncertaintyParm_Sampler_Simple"))) {
            return;
        }
        if (enable) {
            Vector<String> vector = getUserDistributionNames();
            // The selection is read before setModel, because installing a new model replaces it. A
            // name that is still in the new list is selected again.
            String selectedItem = (String) distributionBox.getSelectedItem();
            distributionBox.setModel(new DefaultComboBoxModel<>(vector));
            // An empty list leaves the box with no items and no selection.
            if (vector.size() > 0) {
                if (selectedItem != null && selectedItem.length() > 0) {
                    distributionBox.setSelectedItem(selectedItem);
                }
                // This covers a previous name that is missing from the new list, or no previous
                // name at all. The first distribution is used instead.
                if (distributionBox.getSelectedIndex() < 0) {
                    distributionBox.setSelectedIndex(0);
                }
            }
        } else {
            // The refresh is deferred to the event dispatch thread.
            SwingUtilities.invokeLater(new SimpleRefreshTask(this));
        }
    }


    /**
     * When monthly sampling is selected, installs a value chooser for the
     * PDF column of the monthly table and resets entries that are not
     * among its values to the first one.
     */
    final void initMonthlyColumn() {
        String item = samplerBox.getSelectedString();
        if (item == null || !item.equals(hms.Messages.getText("UncertaintyParm_Sampler_Monthly")))
            return; // not using a monthly form of PDFs
        // Any edit in progress is stopped before the column's editor and values are replaced.
        monthlyTable.stopEditing(true);
        // The selected data is looked up when this runs on the event dispatch thread, not when the
        // call is made. If none is found, nothing changes.
        SwingUtilities.invokeLater(() -> {
            CachedTableModel table = (CachedTableModel) monthlyTable.getModel();
            TableColumn column = monthlyTable.getColumnModel().getColumn(1);
            Descriptor descriptor = findSelectedData();
            if (descriptor == null) {
                return;
            }
            ParameterValueChooser menu = new ParameterValueChooser(descriptor);
            column.setCellEditor(new ComponentCellEditor(menu));
            List<String> listing = menu.getValues();
            // The chooser must offer at least one value, since the first one is the replacement
            // for invalid entries.
            String clean = listing.get(0);
            // The table holds one row per month (rows 0 to 11), and column 1 holds the PDF name.
            for (int m = 0; m < 12; ++m) {
                // A null cell becomes "null" here, so it is reset unless the chooser lists that
                // text.
                if (!listing.contains(String.valueOf(table.getValueAt(m, 1)))) {
                    table.setValueAt(clean, m, 1);
                }
            }

        });
    }


    /**
     * Refresh content of PDF column in monthly PDF table.
     *
     * @param enable whether to refresh immediately; otherwise the refresh
     *               is deferred to the event dispatch thread
     */

    final void refreshMonthlyColumn(boolean enable) {
        // The sampler box must have a selection, because a null item fails on this cast and
        // compare.
        if (!((String) samplerBox.getSelectedItem()).equals(hms.Messages.getText("UncertaintyParm_Sampler_Monthly")))
            return; // not using a monthly form of PDFs
        monthlyTable.stopEditing(true);
        if (enable) {
            // The list must not be empty, since v.get(0) is the fallback for every month.
            Vector v = getUserDistributionNames();
            TableColumn tc = monthlyTable.getColumnModel().getColumn(1);
            ComboBoxEditor cbe = new ComboBoxEditor<>(v);
            tc.setCellEditor(new ComponentCellEditor(cbe));
            CachedTableModel ctm = (CachedTableModel) monthlyTable.getModel();
            // Each of the twelve month rows is checked the same way. A PDF name not offered by the
            // new editor is replaced with the first available one.
            if (!v.contains((String) ctm.getValueAt(0, 1))) {
                ctm.setValueAt(v.get(0), 0, 1);
            }
            if (!v.contains((String) ctm.getValueAt(1, 1))) {
                ctm.setValueAt(v.get(0), 1, 1);
            }
            if (!v.contains((String) ctm.getValueAt(2, 1))) {
                ctm.setValueAt(v.get(0), 2, 1);
            }
            if (!v.contains((String) ctm.getValueAt(3, 1))) {
                ctm.setValueAt(v.get(0), 3, 1);
            }
            if (!v.contains((String) ctm.getValueAt(4, 1))) {
                ctm.setValueAt(v.get(0), 4, 1);
            }
            if (!v.contains((String) ctm.getValueAt(5, 1))) {
                ctm.setValueAt(v.get(0), 5, 1);
            }
            if (!v.contains((String) ctm.getValueAt(6, 1))) {
                ctm.setValueAt(v.get(0), 6, 1);
            }
            if (!v.contains((String) ctm.getValueAt(7, 1))) {
                ctm.setValueAt(v.get(0), 7, 1);
            }
            if (!v.contains((String) ctm.getValueAt(8, 1))) {
                ctm.setValueAt(v.get(0), 8, 1);
            }
            if (!v.contains((String) ctm.getValueAt(9, 1))) {
                ctm.setValueAt(v.get(0), 9, 1);
            }
            if (!v.contains((String) ctm.getValueAt(10, 1))) {
                ctm.setValueAt(v.get(0), 10, 1);
            }
            if (!v.contains((String) ctm.getValueAt(11, 1))) {
                ctm.setValueAt(v.get(0), 11, 1);
            }
        } else {
            // The refresh is deferred to the event dispatch thread.
            SwingUtilities.invokeLater(new MonthlyRefreshTask(this));
        }
    }

    /**
     * Set sampler type combo box selection based on type recorded in
     * the corresponding monte carlo parameter object.
     */
    @SuppressWarnings("unchecked")
    private void selectSamplerForType(boolean sync) {
        // The sampler choices come from the parameter's dependency names, so the parameter must be
        // set before this runs.
        Collection dependencies = parameter.getDependencyNames();
        samplerBox.setModel(new DefaultComboBoxModel<>(new Vector(dependencies)));
        SamplingMethodBase sampling = parameter.getSampling();
        // A parameter without sampling is treated as UNDEFINED, which selects simple sampling
        // below.
        SamplingMethodType type = SamplingMethodType.UNDEFINED;
        if (sampling != null) {
            type = sampling.getType();
        }
        final SamplingMethodType ftype = type;
        if (sync) {
            if (ftype.equals(SamplingMethodType.PDF)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
            } else if (ftype.equals(SamplingMethodType.MONTHLY_PDF)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Monthly"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Monthly"));
            } else if (ftype.equals(SamplingMethodType.COMBINATION)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Dependent"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Dependent"));
            } else if (ftype.equals(SamplingMethodType.SPECIFIED_SEQUENCE)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"));
            } else if (ftype.equals(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
            } else if (ftype.equals(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX)) {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"));
            } else {
                samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
                samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
            }
        } else {
            // The selection is deferred to the event dispatch thread, using the type read now.
            SwingUtilities.invokeLater(new SamplerSelectTask(this, ftype));
        }
    }
}
