/*
 * Icon button that opens a paired-data chooser dialog for the entries named in a linked percent
 * table editor. Each name is resolved in the project's paired-data container under the editor's
 * owner type. Found entries are listed by pattern name with their label, and the same type is
 * passed to the dialog.
 */
package hms.gui.button;

import hms.IconStore;
import hms.Hms;
import hms.gui.ChooserDialog;
import hms.gui.ComponentLinker;
import hms.gui.PairedDataChooserDialog;
import hms.gui.choice.PercentTableEditor;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;

public class PairedDataChooserButton extends JButton {

    private final PercentTableEditor pairedSource;
    private final PairedDataType pairedType;

    public PairedDataChooserButton(PercentTableEditor pairedSource) {
        this.pairedSource = pairedSource;
        // Read once here, so every later lookup uses the owner the editor had at construction.
        this.pairedType = pairedSource.getOwner();

        setIcon(IconStore.getIcon("DIALOG_PairedDataChooser"));

        ComponentLinker.link(this, pairedSource);

        addActionListener(event -> openPairedDataChooser());
    }

    private void openPairedDataChooser() {
        // Sorted by the project's string comparator; if two entries share a pattern name the later
        // label wins.
        Map<String, String> pairedDataSets = new TreeMap<>(DataUtil.stringComparator());
        for (String name : pairedSource.getSelectedValues()) {
            PairedData pd = ProjectDataRegistry.getPairedDataContainer().getElement(name, pairedType);
            // Names with no entry of this type are skipped.
            if (pd == null) {
                continue;
            }
            pairedDataSets.put(pd.getPatternName(), pd.getLabel());
        }

        PairedDataChooserDialog dialog = new PairedDataChooserDialog(Hms.hmsFrame(), ChooserDialog.PAIRED_DATA, pairedSource, pairedDataSets, pairedType);
        dialog.display();
    }
}
