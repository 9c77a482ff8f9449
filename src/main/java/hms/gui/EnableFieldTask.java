/*
 * Runnable that, when run, enables the owning panel's editField; it keeps no other state.
 */
package hms.gui;

class EnableFieldTask implements Runnable {
    final ComponentListPanel owner;

    EnableFieldTask(ComponentListPanel owner) {
        this.owner = owner;
    }

    public void run() {
        owner.editField.setEnabled(true);
    }
}
