package hms.gui;

import hms.Messages;

/**
 * Changes the state of associated UIComponents based on a boolean value retrieved from the nested
 * ComboBox.
 */
class InsertJunctionsToggle implements Runnable {

    final DelineateDialog owner;

    InsertJunctionsToggle(DelineateDialog delineateDialog) {
        this.owner = delineateDialog;
    }

    @Override
    public void run() {
        // Any selection other than the localized Yes text clears the prefix and disables both
        // fields. The selected item must be a non-null String.
        if (((String) owner.insertJunctionsBox.getSelectedItem())
                .equals(Messages.getText("DelineateOptions_InsertJunctions_Yes"))) {
            owner.junctionPrefixField.setEnabled(true);
            owner.convertBreakPointsBox.setEnabled(true);
        } else {
            owner.junctionPrefixField.setText("");
            owner.junctionPrefixField.setEnabled(false);
            owner.convertBreakPointsBox.setEnabled(false);
        }
    }
}
