package hms.gui.table.editor;

/**
 * Column header renderer of the editor tables: the header text, one line
 * per line of the column name, in the table header's look.
 */
public class HeaderRenderer extends MultiLineListRenderer {

    public HeaderRenderer() {
        super();
    }
}
