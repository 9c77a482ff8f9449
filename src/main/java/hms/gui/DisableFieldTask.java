/*
 * Runnable that, when run, disables the owning panel's editField; it keeps no other state.
 */
package hms.gui;

class DisableFieldTask implements Runnable {
    final ComponentListPanel owner;

    DisableFieldTask(ComponentListPanel owner) {
        this.owner = owner;
    }

    public void run() {
        owner.editField.setEnabled(false);
    }
}
