/*
 * Holds localized column headers for the subbasin and grid index columns. They are looked up once
 * through Messages when the class is loaded.
 */
package hms.gui.basin.table;

import hms.Messages;

class ColumnTitles {
    static final String subbasinColumnTitle = Messages.getText("Global_Subbasin_ColumnTitle");
    static final String indexIColumnTitle = Messages.getText("Global_IndexI_ColumnTitle");
    static final String indexJColumnTitle = Messages.getText("Global_IndexJ_ColumnTitle");
}
