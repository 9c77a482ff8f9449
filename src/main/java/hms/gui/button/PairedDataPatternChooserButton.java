/*
 * Icon button that opens a paired-data chooser dialog listing the annual patterns whose ids come
 * from a linked pattern value chooser. Every lookup and the dialog itself use the fixed
 * parameter-value-pattern type, so this button handles no other paired-data type.
 */
package hms.gui.button;

import hms.IconStore;
import hms.Hms;
import hms.gui.ChooserDialog;
import hms.gui.ComponentLinker;
import hms.gui.PairedDataChooserDialog;
import hms.gui.choice.PatternValueChooser;
import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;

public class PairedDataPatternChooserButton extends JButton {

    private final PatternValueChooser patternSource;

    public PairedDataPatternChooserButton(PatternValueChooser patternSource) {
        this.patternSource = patternSource;

        setIcon(IconStore.getIcon("DIALOG_PairedDataChooser"));

        ComponentLinker.link(this, patternSource);

        addActionListener(event -> openPatternChooser());
    }

    private void openPatternChooser() {
        // Keys are pattern names sorted by the project's string comparator; a later pattern with
        // the same name replaces the earlier label.
        Map<String, String> patternSets = new TreeMap<>(DataUtil.stringComparator());
        for (String id : patternSource.getSelectedValues()) {
            AnnualPatternData annualPattern = ProjectDataRegistry.getAnnualPattern(id, PairedDataType.PARAMETER_VALUE_PATTERN);
            // Ids with no annual pattern in the registry are left out, so an empty or unmatched
            // selection opens the dialog with no entries.
            if (annualPattern == null) {
                continue;
            }
            patternSets.put(annualPattern.getPatternName(), annualPattern.getLabel());
        }

        PairedDataChooserDialog dialog = new PairedDataChooserDialog(Hms.hmsFrame(), ChooserDialog.PAIRED_DATA, patternSource, patternSets, PairedDataType.PARAMETER_VALUE_PATTERN);
        dialog.display();
    }
}
