/*
 * Holds localized titles for the subbasin and grid cell tables, looked up once through Messages
 * when the class is loaded.
 */
package hms.gui.basin.table;

import hms.Messages;

class TableTitles {
    static final String subbasinsTableTitle = Messages.getText("Global_Subbasins_TableTitle");
    static final String gridCellsTableTitle = Messages.getText("Global_GridCells_TableTitle");
}
