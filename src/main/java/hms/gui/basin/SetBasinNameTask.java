package hms.gui.basin;

/**
 * Shows the basin model's name in the options panel.
 */
class SetBasinNameTask implements Runnable {
    final ElementOptionsPanel owner;
    final String name;

    SetBasinNameTask(ElementOptionsPanel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.basinNameValue.setText(name);
    }
}
