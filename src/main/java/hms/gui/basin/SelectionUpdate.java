/*
 * Runnable that selects the given table name in DiversionPanel2's combo and records it as the
 * original value. A null, empty or unlisted name selects the no-table entry instead, and a
 * disposed panel is left alone.
 */
package hms.gui.basin;

import hms.Messages;

/**
 *  Selects the diversion table in the combo box of the Diversion panel on the event thread.
 */
class SelectionUpdate implements Runnable
{

  final DiversionPanel2 owner;
  final String name;

  SelectionUpdate( DiversionPanel2 owner, String name )
  {
    this.owner = owner;
    this.name = name;
  }

  @Override
  public void run()
  {
    if( owner.disposed )
      return;

    if( name != null && name.length() > 0 )
    {
      owner.diversionCombo.setSelectedItem( name );
      owner.diversionCombo.setOriginalValue( name );
      // If the combo did not end up holding the name, both the selection and the original value
      // fall back to the no-table entry.
      if( !name.equals( owner.diversionCombo.getSelectedItem() ))
      {
        owner.diversionCombo.setSelectedItem( Messages.getText( "DIF_No_IDF_Name" ));
        owner.diversionCombo.setOriginalValue( Messages.getText( "DIF_No_IDF_Name" ));
      }
    }
    else
    {
      owner.diversionCombo.setSelectedItem( Messages.getText( "DIF_No_IDF_Name" ));
      owner.diversionCombo.setOriginalValue( Messages.getText( "DIF_No_IDF_Name" ));
    }
  }
}
