package hms.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

/**
 * Copy, cut and paste operations a component offers against an AWT Clipboard.
 */
public interface ClipboardActions
{
    boolean reload();

    boolean canPaste(Transferable transferable);

    boolean getColumnNames();

    void copyTo(Clipboard board);

    void cutTo(Clipboard board);

    void paste2(Transferable contents);

}
