package hms.gui;

/**
 * Selects a value in the dialog's selector, relayouts it and refreshes the dependent selection.
 */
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
        this.owner.selector.setSelectedItem(this.value);
        this.owner.selector.invalidate();
        this.owner.selector.validate();
        this.owner.refreshSelection();
    }

}
