/*
 * Builds and shows a ChooserDialog. It first normalizes the dialog's selection mode and sets the
 * localized title for that mode. When the dialog has entries, it lays out the main and button
 * panels, preselects the table row matching the combo's current item, and shows the dialog modally
 * at 440 by 340. The second dialog is used only as the argument to createMainPanel.
 */
package hms.gui;

import hms.Messages;
import hms.model.data.DataUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

class ChooserTitleUpdater implements Runnable{

    final ChooserDialog other;
    final ChooserDialog dialog;

    ChooserTitleUpdater(ChooserDialog dialog, ChooserDialog other) {
        super();
        this.dialog = dialog;
        this.other = other;
    }

    public void run() {
        String title = null;
        // Any mode outside 0..7, other than TERRAIN, falls back to BASIN, so the title lookup below
        // always has a known mode to start from.
        if ((this.dialog.selectionType < 0 || this.dialog.selectionType > 7)
                && this.dialog.selectionType != ChooserDialog.TERRAIN) {
            this.dialog.selectionType = ChooserDialog.BASIN;
        }
        if (this.dialog.selectionType == ChooserDialog.BASIN) {
            title = Messages.getString("MChooser_Basin_Title");
        }
        else if (this.dialog.selectionType == ChooserDialog.MET) {
            title = Messages.getString("MChooser_Met_Title");
        }
        else if (this.dialog.selectionType == ChooserDialog.CONTROL) {
            title = Messages.getString("MChooser_Control_Title");
        }
        else if (this.dialog.selectionType == ChooserDialog.RUN) {
            title = Messages.getString("MChooser_Run_Title");
        }
        else if (this.dialog.selectionType == ChooserDialog.GAGE) {
            title = Messages.getString("MChooser_Gage_Title");
        }
        else if (this.dialog.selectionType == ChooserDialog.PD) {
            title = Messages.getString("MChooser_PD_Title");
        }
        else if (this.dialog.selectionType == ChooserDialog.GRID) {
            title = Messages.getString("MChooser_Grid_Title");
        }
        else if (this.dialog.selectionType == ChooserDialog.ELEMENT) {
            title = Messages.getString("MChooser_Element_Title");
        }
        else if (this.dialog.selectionType == ChooserDialog.TERRAIN) {
            title = Messages.getString("MChooser_Terrain_Title");
        }
        this.dialog.setTitle(title);
        // With a null or empty entries map the title is still set, but no panels are added and the
        // dialog is never shown.
        if (this.dialog.entries == null || this.dialog.entries.size() < 1) {
            return;
        }
        final JPanel centerPanel = this.dialog.createMainPanel(this.other);
        final JPanel buttonPanel = this.dialog.createButtonPanel();
        final Container contents = this.dialog.getContentPane();
        contents.setLayout(new BorderLayout());
        contents.add(centerPanel, "Center");
        contents.add(buttonPanel, "South");
        // The row counter follows the entries map's iteration order and is used directly as the
        // table row index. If no key matches, row 0 is selected; if several match, the last one
        // wins. Example: keys A, B, C with C selected give row 2.
        int selectedRow = 0;
        final String selectedContainerName = this.dialog.items.getSelectedItem().toString();
        int row = 0;
        for (Map.Entry entry : this.dialog.entries.entrySet()) {
            if (DataUtil.stringComparator().equals((String) entry.getKey(), selectedContainerName)) {
                selectedRow = row;
            }
            ++row;
        }
        this.dialog.table.changeSelection(selectedRow, 0, false, false);
        // The first component of the button panel becomes the root pane's default button, so Enter
        // triggers it.
        this.dialog.getRootPane().setDefaultButton((JButton)buttonPanel.getComponent(0));
        this.dialog.setSize(440, 340);
        this.dialog.setResizable(true);
        this.dialog.setModal(true);
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
        // Because the dialog was made modal above, this call does not return until the dialog is
        // hidden.
        this.dialog.setVisible(true);
    }
}
