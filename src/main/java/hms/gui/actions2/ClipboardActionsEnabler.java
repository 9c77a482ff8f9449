/*
 * Sets the cut, copy and paste items after first disabling all three. A non-null clipboard target
 * decides each item itself, and paste is judged against the system clipboard's present contents.
 * Without a target, cut and copy follow the registry's selection count, and paste follows how many
 * entries the project's element clipboard holds.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ProjectDataRegistry;

import java.awt.datatransfer.Transferable;

class ClipboardActionsEnabler implements Runnable {

    final MainFrame frame;

    ClipboardActionsEnabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.cutItem.setEnabled(false);
        frame.copyItem.setEnabled(false);
        frame.pasteItem.setEnabled(false);

        // When a target is set, the selection and the project clipboard are not consulted at all.
        if (frame.clipboardTarget != null) {
            if (frame.clipboardTarget.isCutEnabled()) {
                frame.cutItem.setEnabled(true);
            }

            if (frame.clipboardTarget.isCopyEnabled()) {
                frame.copyItem.setEnabled(true);
            }

            final Transferable tr;
            // The contents are read with the main HMS frame as requestor, and the target decides
            // whether that transferable can be pasted.
            tr = frame.getToolkit().getSystemClipboard().getContents(Hms.hmsFrame());

            if (frame.clipboardTarget.canPaste(tr)) {
                frame.pasteItem.setEnabled(true);
            }

        } else {

            if (ProjectDataRegistry.getSelectionCount() > 0) {
                frame.cutItem.setEnabled(true);
                frame.copyItem.setEnabled(true);
            }

            if (frame.getProject() != null) {

                if (frame.getProject().countElementClipboard() > 0) {
                    frame.pasteItem.setEnabled(true);
                }
            }
        }

    }

}
