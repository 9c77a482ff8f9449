/*
 * Icon button that opens a paired-data chooser dialog for the parameter-value tables named in a
 * linked chooser. Each name is resolved in the project's paired-data container under the fixed
 * parameter-value type, and found tables are listed by pattern name with their label.
 */
package hms.gui.button;

import hms.IconStore;
import hms.Hms;
import hms.gui.ChooserDialog;
import hms.gui.ComponentLinker;
import hms.gui.PairedDataChooserDialog;
import hms.gui.choice.ParameterValueChooser;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;

public class ParameterValueChooserButton extends JButton {

    private final ParameterValueChooser parameterSource;
    private final PairedDataType parameterType;

    public ParameterValueChooserButton(ParameterValueChooser parameterSource) {
        this.parameterSource = parameterSource;
        // Unlike the percent-table button, the type is fixed here rather than read from the source
        // component.
        this.parameterType = PairedDataType.PARAMETER_VALUE;

        setIcon(IconStore.getIcon("DIALOG_PairedDataChooser"));

        ComponentLinker.link(this, parameterSource);

        addActionListener(event -> openParameterValueChooser());
    }

    private void openParameterValueChooser() {
        // Sorted by the project's string comparator; duplicate pattern names keep the last label,
        // and names not found in the container are skipped below.
        Map<String, String> pairedDataSets = new TreeMap<>(DataUtil.stringComparator());
        for (String name : parameterSource.getSelectedValues()) {
            PairedData pd = ProjectDataRegistry.getPairedDataContainer().getElement(name, parameterType);
            if (pd == null) {
                continue;
            }
            pairedDataSets.put(pd.getPatternName(), pd.getLabel());
        }

        PairedDataChooserDialog dialog = new PairedDataChooserDialog(Hms.hmsFrame(), ChooserDialog.PAIRED_DATA, parameterSource, pairedDataSets, parameterType);
        dialog.display();
    }

}
