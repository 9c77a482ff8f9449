package hms.gui;

import hms.model.basin.BasinElement2;

/**
 * Runs on the event dispatch thread after a selection change event.
 */
class SelectedBasinChangedTask implements Runnable {
    final BasinElement2 basin;
    final BasinChangeListener listener;

    SelectedBasinChangedTask(final BasinChangeListener owner, final BasinElement2 basin) {
        this.listener = owner;
        this.basin = basin;
    }

    /**
     * Closes the target editor if the element is the one being edited. A
     * NullPointerException, e.g. after the listener was unregistered, is
     * ignored.
     */
    @Override
    public void run() {
        try {
            // owner.element and target are read when this runs, not when the event fired. If the
            // listener was unregistered in between, the close is dropped silently.
            if (listener.owner.element.equals(basin)) {
                listener.target.closeEditor(false);
            }// end if: we're the element (basin)
        } catch (NullPointerException ignored) {
            // ignored
        }// end try-catch
    }// end method: run()
}// end class: SelectedBasinChangedTask
