package hms.gui.basin;

/**
 * Shows the element's reference flow and its label; an undefined flow shows as an empty field.
 */
class RefreshReferenceTask implements Runnable {
    final ElementOptionsPanel owner;
    final String label;
    final boolean isDefined;
    final String value;

    RefreshReferenceTask(ElementOptionsPanel owner, String label, boolean isDefined, String value) {
        this.owner = owner;
        this.label = label;
        this.isDefined = isDefined;
        this.value = value;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.referenceQField.setValue(isDefined ? value : "");
        owner.referenceLField.setValue(label);
    }
}
