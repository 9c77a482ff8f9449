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
    boolean canDelete(Transferable theItem);

    /** Cuts the content onto the clipboard. */
    void clearClipboard(Clipboard theClipboard);

    /** Copies the content onto the clipboard. */
    void pasteContent(Clipboard theClipboard);

    /** Pastes the contents in. */
    void addToClipboard(Transferable theItem);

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
        return canDelete(transferable);
    }

    @Override
    default void copyTo(Clipboard board) {
        pasteContent(board);
    }

    @Override
    default void cutTo(Clipboard board) {
        clearClipboard(board);
    }

    @Override
    default void pasteFrom(Transferable contents) {
        addToClipboard(contents);
    }
}
