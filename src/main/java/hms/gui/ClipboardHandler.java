package hms.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

/**
 * The clipboard hooks of a time-series frame, under the names the frame uses; as ClipboardActions
 * the main frame's cut, copy and paste items reach them.
 */
public interface ClipboardHandler extends ClipboardActions
{
    boolean canCut();

    boolean canCopy();

    /** Whether the contents can be pasted. */
    boolean canPasteItem(Transferable theItem);

    /** Cuts the content onto the clipboard. */
    void cut(Clipboard theClipboard);

    /** Copies the content onto the clipboard. */
    void copy(Clipboard theClipboard);

    /** Pastes the contents in. */
    void paste(Transferable theItem);

    @Override
    default boolean isCutEnabled() {
        return canCut();
    }

    @Override
    default boolean isCopyEnabled() {
        return canCopy();
    }

    @Override
    default boolean canPaste(Transferable transferable) {
        return canPasteItem(transferable);
    }

    @Override
    default void copyTo(Clipboard board) {
        copy(board);
    }

    @Override
    default void cutTo(Clipboard board) {
        cut(board);
    }

    @Override
    default void pasteFrom(Transferable contents) {
        paste(contents);
    }
}
