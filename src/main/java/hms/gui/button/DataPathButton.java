/*
 * Icon button that fills a linked text field either with a DSS pathname picked in a path dialog or
 * with a NetCDF variable name picked from the variables read from a file. The type passed to
 * setDataType decides both the tooltip and which chooser chooseValue opens. In both choosers,
 * cancelling leaves the text field unchanged.
 */
package hms.gui.button;

import hms.IconStore;
import hms.Hms;
import hms.Messages;
import hms.gui.ComponentLinker;
import hms.gui.dsspath.DssPathDialog;
import hms.gui.dsspath.ValueField;
import hms.model.data.entry.EntryType;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import mil.army.usace.hec.vortex.io.DataReader;

public class DataPathButton extends JButton {
    private final ValueField textField;
    /**
     * Null until setDataType is called; chooseValue and updateTooltip switch on it, and a switch
     * on a null enum throws NullPointerException, so setDataType must be called first.
     */
    private EntryType dataType;

    public DataPathButton(ValueField textField) {
        this.textField = textField;
        setIcon(IconStore.getIcon("DIALOG_OpenDss"));
        ComponentLinker.link(this, textField);
    }

    public void setDataType(EntryType dataType) {
        this.dataType = dataType;
        updateTooltip();
    }

    public void chooseValue(String path) {
        // Enum values other than the three listed match no case and open nothing.
        switch (dataType) {
            case EXTERNAL_DSS, MODIFIABLE_DSS -> chooseDssPath(path);
            case NETCDF -> chooseNetcdfVariable(path);
        }
    }

    private void updateTooltip() {
        switch (dataType) {
            case EXTERNAL_DSS, MODIFIABLE_DSS -> setToolTipText(Messages.get("Grid_DssPath_TT"));
            case NETCDF -> setToolTipText(Messages.get("Grid_NetcdfVariable_TT"));
        }
    }

    private void chooseDssPath(String pathWithAnyPart) {
        DssPathDialog dssChooser = new DssPathDialog(pathWithAnyPart);
        // The dialog is modal, so getSelectedPathname below runs only after the user closes it.
        dssChooser.setLocationRelativeTo(Hms.hmsFrame().getFrame());
        dssChooser.setVisible(true);
        String selectedPath = dssChooser.getSelectedPathname();

        if (selectedPath != null) {
            textField.setText(selectedPath);
        }
    }

    private void chooseNetcdfVariable(String path) {
        // Sorting by natural String order keeps the list stable and makes the first name the
        // default selection.
        String[] vars = DataReader.getVariables(path).stream().sorted().toArray(String[]::new);

        // With no variables, a warning is shown and the field is left as it was.
        if (vars.length == 0) {
            showVariableNotFound();
            return;
        }

        String message = Messages.get("Grid_NetcdfVariableChooser_TT");
        String selectedVar = (String) JOptionPane.showInputDialog(Hms.hmsFrame(), null, message, JOptionPane.PLAIN_MESSAGE, null, vars, vars[0]);
        
        // A null result means the dialog was cancelled or closed.
        if (selectedVar == null) {
            return;
        }

        textField.setText(selectedVar);
    }

    private void showVariableNotFound() {
        String message = Messages.get("Grid_NetcdfVariableNotFoundWarning_Message");
        String title = Messages.get("Grid_NetcdfVariableNotFoundWarning_Title");
        JOptionPane.showMessageDialog(Hms.hmsFrame(), message, title, JOptionPane.WARNING_MESSAGE);
    }
}
