package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 *  Rebuilds the list of diversion tables on the event thread, keeping the current selection
 *  and the original value of the combo box.
 */
class ModelRefresh implements Runnable
{
  final DiversionPanel2 owner;

  ModelRefresh( DiversionPanel2 owner )
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    if( owner.disposed )
      return;

    // Rebuild the combo box if necessary.
    if( owner.diversionCombo != null )
    {
      // Current selection.
      String currentRecord = (String) owner.diversionCombo.getSelectedItem();
      // Original value of the combo box.
      String selectedRecord = owner.diversionCombo.getOriginalValue();

      // Selection and original value are read first because a DefaultComboBoxModel built from a
      // non-empty Vector selects its first item, the placeholder.
      List tList = ProjectDataRegistry.getPairedDataContainer().getElements( PairedDataType.INFLOW_DIVERSION_TABLE );
      Vector names = new Vector( tList.size() );
      for( int i = 0;i < tList.size(); i++ )
      {
        DataObserver itor = (DataObserver) tList.get( i );
        names.add( itor.getPatternName() );
      }
      Collections.sort( names, DataUtil.getCollator() );
      names.add( 0, Messages.getText( "DIF_No_IDF_Name" ));
      DefaultComboBoxModel dataModel = new DefaultComboBoxModel( names );
      // reset the model.
      owner.diversionCombo.setModel( dataModel );

      // reset the current selection.
      if( currentRecord != null && currentRecord.length() > 0 )
      {
        owner.diversionCombo.setSelectedItem( currentRecord );
        // A previous selection that is missing from the new list falls back to the placeholder.
        if( owner.diversionCombo.getSelectedItem() == null )
        {
          // This original value is replaced below whenever the saved original was non-empty.
          owner.diversionCombo.setSelectedItem( Messages.getText( "DIF_No_IDF_Name" ));
          owner.diversionCombo.setOriginalValue( Messages.getText( "DIF_No_IDF_Name" ));
        }
      }
      else
      {
        owner.diversionCombo.setSelectedItem( Messages.getText( "DIF_No_IDF_Name" ));
        owner.diversionCombo.setOriginalValue( Messages.getText( "DIF_No_IDF_Name" ));
      }
      // Reset the original value.
      if( selectedRecord != null && selectedRecord.length() > 0 )
        owner.diversionCombo.setOriginalValue( selectedRecord );

      // The item count may have changed. When queued by refreshChooser this already runs on the
      // event thread, so the update applies immediately.
      owner.updateEnabledState( true );
    }
  }
}
