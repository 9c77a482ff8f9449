package hms.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

/**
 * The clipboard operations of a result frame, under the names the frames use; as ClipboardActions
 * the main frame's cut, copy and paste items reach them.
 */
public interface ClipboardSupport extends ClipboardActions
{
    boolean canCut();

    boolean canCopy();

    void cut(Clipboard clipboard);

    void copy(Clipboard clipboard);

    void paste(Transferable transferable);

    @Override
    default boolean isCutEnabled() {
        return canCut();
    }

    @Override
    default boolean isCopyEnabled() {
        return canCopy();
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
