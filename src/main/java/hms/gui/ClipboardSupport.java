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
    default boolean reload() {
        return canCut();
    }

    @Override
    default boolean getColumnNames() {
        return canCopy();
    }

    // ClipboardActions names the copy cutTo and the cut copyTo, as its implementors (ValueField, ComboBox,
    // ConfigurableTable) and the main frame's Edit items have them.
    @Override
    default void cutTo(Clipboard board) {
        copy(board);
    }

    @Override
    default void copyTo(Clipboard board) {
        cut(board);
    }

    @Override
    default void paste2(Transferable contents) {
        paste(contents);
    }
}
