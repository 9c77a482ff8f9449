/*
 * Declares the cut, copy and paste hooks a component offers: enablement checks, paste acceptance,
 * and clipboard transfers.
 */
package hms.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

public interface ClipboardActions
{
    boolean isCutEnabled();

    boolean canPaste(Transferable transferable);

    boolean isCopyEnabled();

    void cutTo(Clipboard board);

    void copyTo(Clipboard board);

    void pasteFrom(Transferable contents);

}
