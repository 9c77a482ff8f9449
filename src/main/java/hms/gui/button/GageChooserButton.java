/*
 * Icon button that looks up each gage named in a linked gage combo box and opens a gage chooser
 * dialog listing the found gages by name with their B part. The gage type is read once in the
 * constructor and used for every lookup.
 */
package hms.gui.button;

import hms.IconStore;
import hms.Hms;
import hms.gui.ChooserDialog;
import hms.gui.ComponentLinker;
import hms.gui.choice.GageComboBox;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;

/**
 * Button which launches a gage-chooser dialog.
 */
public class GageChooserButton extends JButton {

    private final GageComboBox gageSource;
    private final GageType gageType;

    public GageChooserButton(GageComboBox gageSource) {
        this.gageSource = gageSource;
        this.gageType = gageSource.getGageType();

        setIcon(IconStore.getIcon("DIALOG_GageChooser"));

        ComponentLinker.link(this, this.gageSource);

        addActionListener(event -> openGageChooser());
    }

    private void openGageChooser() {
        // The TreeMap orders entries by the project's string comparator, not by selection order; a
        // repeated name keeps the last B part.
        Map<String, String> gages = new TreeMap<>(DataUtil.stringComparator());

        for (String name : gageSource.getSelectedValues()) {
            DataEntry gage = ProjectDataRegistry.getGageData().getGage(name, gageType);
            // Names with no gage of this type in the registry are skipped rather than listed.
            if (gage == null) {
                continue;
            }
            gages.put(gage.getName(), gage.getBPart());
        }

        ChooserDialog dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE, gageSource, gages);
        dialog.display();
    }
}
