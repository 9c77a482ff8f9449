/*
 * Puts a value into the ChooserDialog's items combo, revalidates the combo so its layout reflects
 * the change, then closes the dialog.
 */
package hms.gui;

class SelectionApplier
implements Runnable {

    final String value;
    final ChooserDialog owner;

    SelectionApplier(ChooserDialog dialog, String string) {
        super();
        this.owner = dialog;
        this.value = string;
    }

    public void run() {
        this.owner.items.setSelectedItem(this.value);
        this.owner.items.invalidate();
        this.owner.items.validate();
        this.owner.close();
    }

}
