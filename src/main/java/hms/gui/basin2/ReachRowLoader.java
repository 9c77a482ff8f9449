/*
 * Fills the owner table's row for one named reach from that element's deposition context. run()
 * returns at once if the owner is disposed or the basin model has no element of that name.
 * Otherwise it scans for the first row whose column 0 equals reachName under the shared collator,
 * writes columns 1 to 9 from the context, repaints the table and stops. Each value is written
 * twice, first with setCachedValue and then with setValueAt. Most columns are then re-read and
 * rewritten from the context when they read back empty, and if no row matches, the table is left
 * unchanged.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.gui.table.editor.CachedTableModel;
import hms.model.basin.BasinModel;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.data.DataUtil;

class ReachRowLoader implements Runnable
{
    /**
     * The name is looked up both in the basin model and in column 0 of the table.
     */
    final String reachName;
    final SedimentReachPanel owner;

    ReachRowLoader(SedimentReachPanel owner, String reachName)
    {
        this.owner = owner;
        this.reachName = reachName;
    }

    @Override
    public void run()
    {
        if (owner.disposed)
            return;

        // The result of getElement is cast to BasinModel; null means no such element, and nothing
        // is written.
        BasinModel cursor = (BasinModel) owner.basinModel.getElement(reachName);

        if (cursor != null)
        {
            CachedTableModel tableModel =
                (CachedTableModel) owner.table.getModel();

            int rowCount = tableModel.getRowCount();

            // The return after repaint ends the scan at the first matching row, so a duplicate
            // name leaves later rows untouched.
            for (int r = 0; r < rowCount; r++)
            {
                String elementName = (String) tableModel.getValueAt(r, 0);

                // Matching uses the collator from DataUtil instead of String.equals, so it follows
                // that collator's comparison rules.
                if (DataUtil.getCollator().compare(elementName, reachName) == 0)
                {
                    DepositionContext context = cursor.getDepositionContext();

					// Column 1 gets the selected table's name, or the TableNoName text when the
					// name is null or empty.
					if(context.getSelectedTable().getName() != null && 
						context.getSelectedTable().getName().length() > 0) 
					{
						tableModel.setCachedValue(context.getSelectedTable().getName(), r, 1);
						tableModel.setValueAt(context.getSelectedTable().getName(), r, 1);
						}
					else
					{
						tableModel.setCachedValue(Messages.getText("Global_SedimentSWATReach_TableNoName"), r, 1);
                        tableModel.setValueAt(Messages.getText("Global_SedimentSWATReach_TableNoName"), r, 1);
						}
						// If column 1 reads back empty, the table name is written again through
						// setValueAt only, and the cached value stays as it was.
						if(((String) tableModel.getValueAt(r, 1)).length() < 1)
							tableModel.setValueAt( context.getSelectedTable().getName().toString(), r, 1); 
						
						//Retrieve Erosion option
					if (context.getErosionOption().getValue().equals(ErosionLimit.CHARACTERISTIC_LENGTH))
									{
										tableModel.setCachedValue(Messages.getText("Global_SedimentSWATReach_LengthDepth"),r,2); 
										tableModel.setValueAt(Messages.getText("Global_SedimentSWATReach_LengthDepth"),r,2); 
									}
					else
										{
											tableModel.setCachedValue(Messages.getText("Global_SedimentSWATReach_None"),r,2); 
											tableModel.setValueAt(Messages.getText("Global_SedimentSWATReach_None"),r,2); 
										}
					if(((String) tableModel.getValueAt(r, 2)).length() < 1)
							tableModel.setValueAt( context.getErosionOption().toString(), r, 2); 
											
					//Retrieve Deposition option				
					if (context.getDepositionOption().getValue().equals(DepositionLimit.FALL_VELOCITY))
					{
						tableModel.setCachedValue(Messages.getText("Global_SedimentSWATReach_EffectiveDepth"),r,3); 
						tableModel.setValueAt(Messages.getText("Global_SedimentSWATReach_EffectiveDepth"),r,3); 
						
						//Also check the effective Depth options
						if (context.usesTimeSeries())  // time series
							{
							tableModel.setCachedValue(Messages.getText("Global_SedimentSWATReach_TimeSeries"),r,4); 
							tableModel.setValueAt(Messages.getText("Global_SedimentSWATReach_TimeSeries"),r,4); 
							tableModel.setCachedValue("",r,5);
							tableModel.setValueAt("",r,5);
							// The last cached value for column 5 is Boolean false, which replaces
							// the empty string cached two lines earlier; the model value stays the
							// empty string.
							tableModel.setCachedValue(false,r,5);
							if(context.getTimeSeriesName() != null && context.getTimeSeriesName().length() > 0)
							{
								tableModel.setCachedValue(context.getTimeSeriesName(),r,6);
								tableModel.setValueAt(context.getTimeSeriesName(),r,6);
								}
							else
							{
								tableModel.setCachedValue(Messages.getText("Global_SedimentSWATReach_TableNoName"), r, 6);
								tableModel.setValueAt(Messages.getText("Global_SedimentSWATReach_TableNoName"), r, 6);
								}
							if( ((String) tableModel.getValueAt(r, 6)).length() < 1)
								tableModel.setValueAt( context.getTimeSeriesName().toString(),r,6); 
							}
						else
						{
							// Without a time series, column 4 shows Average and column 6 is
							// emptied, its final cached value again Boolean false. Column 5 holds
							// the average depth's text when that depth is set, and an empty string
							// when it is not.
							tableModel.setCachedValue(Messages.getText("Global_SedimentSWATReach_Average"),r,4); 
							tableModel.setValueAt(Messages.getText("Global_SedimentSWATReach_Average"),r,4); 
							tableModel.setCachedValue("",r,6); 
							tableModel.setValueAt("",r,6);
							tableModel.setCachedValue(false,r,6);
							
							if(context.getAverageDepth().isSet())
							{
								tableModel.setCachedValue( context.getAverageDepth().toString(),r,5);
								tableModel.setValueAt(context.getAverageDepth().toString(),r,5);
								}
							else
							{
								tableModel.setCachedValue(new String(),r,5);
								tableModel.setValueAt(new String(),r,5); 
							}
							// An unset average depth leaves column 5 empty, so this re-read then
							// writes the depth's toString() text into the model value only.
							if(((String) tableModel.getValueAt(r, 5)).length() < 1)
								tableModel.setValueAt( context.getAverageDepth().toString(),r,5); 
					}
				}
				else
				{
						tableModel.setCachedValue(Messages.getText("Global_SedimentSWATReach_None"),r,3); 
						tableModel.setValueAt(Messages.getText("Global_SedimentSWATReach_None"),r,3); 
				}
				if(((String) tableModel.getValueAt(r, 3)).length() < 1)
							tableModel.setValueAt( context.getDepositionOption().toString(), r, 3); 
											
					//Finish checking deposition options

				//Retrieve the rest of the options
				if(context.getFirstParameter().isSet())
				{
					tableModel.setCachedValue(context.getFirstParameter().toString(),r,7);
					tableModel.setValueAt(context.getFirstParameter().toString(), r, 7);
					}
				else
				{
					tableModel.setCachedValue(new String(),r,7); 
					tableModel.setValueAt(new String(),r, 7); 
					}
							if(((String) tableModel.getValueAt(r, 7)).length() < 1)
								tableModel.setValueAt(context.getFirstParameter().toString(),r,7); 
				if(context.getSecondParameter().isSet())
				{
					tableModel.setCachedValue( context.getSecondParameter().toString(),r,8);
					tableModel.setValueAt(context.getSecondParameter().toString(),r, 8); 
						}
					else
					{	
							tableModel.setCachedValue(new String(),r,8); 
							tableModel.setValueAt(new String(), r,8); 
						}
							if(((String) tableModel.getValueAt(r, 8)).length() < 1)
								tableModel.setValueAt(context.getSecondParameter().toString(),r,8);
				if(context.getThirdParameter().isSet())
				{
					tableModel.setCachedValue(context.getThirdParameter().toString(), r,9);
					tableModel.setValueAt(context.getThirdParameter().toString(),r,9);
						} 
					else
					{
							tableModel.setCachedValue(new String(), r,9); 
							tableModel.setValueAt(new String(),r,9);
						}
						if(((String) tableModel.getValueAt(r, 9)).length() < 1)
								tableModel.setValueAt(context.getThirdParameter().toString(),r,9);
								
								// Repaints once the whole row is written, then returns so no
								// further rows are scanned.
								owner.table.repaint();
								return;
													}
														}
        }
    }

}
