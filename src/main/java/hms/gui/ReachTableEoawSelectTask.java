package hms.gui;

import hms.gui.dsspath.ComboBox;
import hms.model.data.DataUtil;

/**
 * Shows the named table as the selection of one of the reach table dialog's combo boxes; an empty
 * name selects the combo's "none" entry (its first), as does a name the list does not hold.
 */
class ReachTableEoawSelectTask implements Runnable
{
    final ComboBox<String> combo;
    final String table;

    ReachTableEoawSelectTask( ComboBox<String> combo, String table )
    {
        this.combo = combo;
        this.table = table;
    }

    @Override
    public void run()
    {
        String sel = (String)combo.getSelectedItem();
        if( table.length() > 0 && DataUtil.comparator().equals( sel, table ) )
        {
            return;
        }
        if( table.length() > 0 )
        {
            combo.setSelectedItem( table );
        }
        if( table.length() == 0 || combo.getSelectedItem() == null )
        {
            combo.setSelectedItem( combo.getModel().getElementAt( 0 ) );
        }
        combo.setOriginalValue( combo.getSelectedItem() );
    }
}
