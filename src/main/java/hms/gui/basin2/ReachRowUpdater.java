/*
 * Runnable that rewrites one reach's row in the owner panel's table from the model. It looks up
 * the reach's basin element by name and finds the row whose first column matches that name. It
 * then writes each column into both the cached and the live value of a CachedTableModel, and
 * repaints the table. It does nothing if the owner is disposed, no element has that name, or no
 * row matches.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.gui.table.editor.CachedTableModel;
import hms.model.basin.BasinModel;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.basin.sediment.ReachParameterList;
import hms.model.data.DataUtil;

/**
 * Refreshes the table row of one reach from its current sediment parameters.
 */
class ReachRowUpdater implements Runnable{
	/**
	 * Used both as the basin-model element name and as the key matched against table column 0.
	 */
	final String reachName;
	/**
	 * Each run reads the owner's disposed flag, basinModel and table.
	 */
	final ReachPanel owner;
	
	ReachRowUpdater(ReachPanel owner, String reachName){
		this.owner = owner;
		this.reachName = reachName;
	}
	@Override
	public void run(){
   		// run can be reached after the owner is disposed; returning first keeps it from touching
   		// the model or table.
   		if(owner.disposed) return;
   		// getElement gives null when no element has this name, and then the table is left
   		// unchanged.
   		BasinModel old = (BasinModel)owner.basinModel.getElement(reachName);
		if (old != null){
			// The cast is needed for setCachedValue and setCellEditable, which plain table models
			// lack.
			CachedTableModel model = (CachedTableModel)owner.table.getModel();
			int rowCount = model.getRowCount();
			String value = "";
			for (int i=0; i<rowCount; i++){
				value = (String)model.getValueAt(i, 0);
				// A row matches when DataUtil.comparator() returns 0, not by String.equals.
				if (DataUtil.comparator().compare(value,reachName) == 0){
					
					DepositionContext context = old.getDepositionContext();
					// The cast gives indexed access to the six retention times shown in columns 1
					// to 6.
					ReachParameterList rpm = (ReachParameterList)context.getReachParameters();
					
					// A set value goes into both the cache and the visible cell; an unset one
					// writes an empty string to both.
					if (rpm.getRetentionTime(0).isSet()){
						model.setCachedValue(rpm.getRetentionTime(0).toString(), i, 1);
						model.setValueAt(rpm.getRetentionTime(0).toString(), i, 1);
					}
					else{
						model.setCachedValue(new String(), i, 1);
						model.setValueAt(new String(), i, 1);
					}
					// This runs only when the cell is still empty. It then shows the unset value's
					// toString() in the visible cell while the cache keeps the empty string.
					if (((String)model.getValueAt(i, 1)).length() < 1){
						model.setValueAt(rpm.getRetentionTime(0).toString(), i, 1);
					}
					
					// Retention time index n goes to column n + 1; for example getRetentionTime(3)
					// fills column 4.
					if (rpm.getRetentionTime(1).isSet()){
						model.setCachedValue(rpm.getRetentionTime(1).toString(), i, 2);
						model.setValueAt(rpm.getRetentionTime(1).toString(), i, 2);
					}
					else{
						model.setCachedValue(new String(), i, 2);
						model.setValueAt(new String(), i, 2);
					}
					if (((String)model.getValueAt(i, 2)).length() < 1){
						model.setValueAt(rpm.getRetentionTime(1).toString(), i, 2);
					}
					
					if (rpm.getRetentionTime(2).isSet()){
						model.setCachedValue(rpm.getRetentionTime(2).toString(), i, 3);
						model.setValueAt(rpm.getRetentionTime(2).toString(), i, 3);
					}				
					else{
						model.setCachedValue(new String(), i, 3);
						model.setValueAt(new String(), i, 3);
					}
					if (((String)model.getValueAt(i, 3)).length() < 1){
						model.setValueAt(rpm.getRetentionTime(2).toString(), i, 3);
					}
					
					if (rpm.getRetentionTime(3).isSet()){
						model.setCachedValue(rpm.getRetentionTime(3).toString(), i, 4);
						model.setValueAt(rpm.getRetentionTime(3).toString(), i, 4);
					}	
					else{
						model.setCachedValue(new String(), i, 4);
						model.setValueAt(new String(), i, 4);
					}
					if (((String)model.getValueAt(i, 4)).length() < 1){
						model.setValueAt(rpm.getRetentionTime(3).toString(), i, 4);
					}
					
					if (rpm.getRetentionTime(4).isSet()){
						model.setCachedValue(rpm.getRetentionTime(4).toString(), i, 5);
						model.setValueAt(rpm.getRetentionTime(4).toString(), i, 5);
					}
					else{
						model.setCachedValue(new String(), i, 5);
						model.setValueAt(new String(), i, 5);
					}
					if (((String)model.getValueAt(i, 5)).length() < 1){
						model.setValueAt(rpm.getRetentionTime(4).toString(), i, 5);
					}
					
					if (rpm.getRetentionTime(5).isSet()){
						model.setCachedValue(rpm.getRetentionTime(5).toString(), i, 6);
						model.setValueAt(rpm.getRetentionTime(5).toString(), i, 6);
					}		
					else{
						model.setCachedValue(new String(), i, 6);
						model.setValueAt(new String(), i, 6);
					}
					if (((String)model.getValueAt(i, 6)).length() < 1){
						model.setValueAt(rpm.getRetentionTime(5).toString(), i, 6);
					}
					
					// Column 7 shows the reach name, or the localized no-name text when the name
					// is null or empty.
					if (context.getReach().getName() != null && context.getReach().getName().length() > 0){
						model.setCachedValue(context.getReach().getName(), i, 7);
						model.setValueAt(context.getReach().getName(), i, 7);
					}
					else{
						model.setCachedValue(Messages.get("Global_SedimentLinResReach_TableNoName"), i, 7);
						model.setValueAt(Messages.get("Global_SedimentLinResReach_TableNoName"), i, 7);
					}		
					// Reached only when the text just written is empty, so it acts only if the
					// no-name message itself is empty.
					if (((String)model.getValueAt(i, 7)).length() < 1){
						model.setValueAt(context.getReach().getName().toString(), i, 7);
					}
					
					// Only CHARACTERISTIC_LENGTH gets its own label in column 8; every other
					// erosion limit shows the None label.
					if (context.getErosion().getLimitType().equals(ErosionLimit.CHARACTERISTIC_LENGTH)){
						model.setCachedValue(Messages.get("Global_SedimentLinResReach_LengthDepth"), i, 8);
						model.setValueAt(Messages.get("Global_SedimentLinResReach_LengthDepth"), i, 8);
					}
					else{
						model.setCachedValue(Messages.get("Global_SedimentLinResReach_None"), i, 8);
						model.setValueAt(Messages.get("Global_SedimentLinResReach_None"), i, 8);
					}		
					if (((String)model.getValueAt(i, 8)).length() < 1){
						model.setValueAt(context.getErosion().toString(), i, 8);
					}
					
					// Only FALL_VELOCITY fills columns 10 to 12. Column 10 names the source, and
					// exactly one of columns 11 (average) and 12 (time series name) is editable.
					if (context.getDeposition().getLimitType().equals(DepositionLimit.FALL_VELOCITY)){
						model.setCachedValue(Messages.get("Global_SedimentLinResReach_EffectiveDepth"), i, 9);
						model.setValueAt(Messages.get("Global_SedimentLinResReach_EffectiveDepth"), i, 9);
						// Time series: column 11 is blanked and locked. Column 12 is editable only
						// when the basin model permits saving, and it shows the series name or the
						// no-name text.
						if (context.isTimeSeries()){
							model.setCachedValue(Messages.get("Global_SedimentLinResReach_TimeSeries"), i, 10);
							model.setValueAt(Messages.get("Global_SedimentLinResReach_TimeSeries"), i, 10);
							model.setCachedValue("", i, 11);
							model.setValueAt("", i, 11);
							model.setCellEditable(false, i, 11);
							model.setCellEditable(owner.basinModel.savePermitted(), i, 12);
						
							if (context.getTimeSeriesName() != null &&
								context.getTimeSeriesName().length() > 0){
								model.setCachedValue(context.getTimeSeriesName(), i, 12);
								model.setValueAt(context.getTimeSeriesName(), i, 12);
							}
							else{
								model.setCachedValue(Messages.get("Global_SedimentLinResReach_TableNoName"), i, 12);
								model.setValueAt(Messages.get("Global_SedimentLinResReach_TableNoName"), i, 12);
							}	
							if (((String)model.getValueAt(i, 12)).length() < 1){
								model.setValueAt(context.getTimeSeriesName().toString(), i, 12);
							}
						}
						else{
							// Average: column 12 is blanked and locked. Column 11 is editable only
							// when saving is permitted, and it shows the average or blank.
							model.setCachedValue(Messages.get("Global_SedimentLinResReach_Average"), i, 10);	
							model.setValueAt(Messages.get("Global_SedimentLinResReach_Average"), i, 10);
							model.setCachedValue("", i, 12);
							model.setValueAt("", i, 12);
							model.setCellEditable(false, i, 12);
							model.setCellEditable(owner.basinModel.savePermitted(), i, 11);
							if (context.getAverage().isSet()){
								model.setCachedValue(context.getAverage().toString(), i, 11);
								model.setValueAt(context.getAverage().toString(), i, 11);
							}
							else{
								model.setCachedValue(new String(), i, 11);
								model.setValueAt(new String(), i, 11);
							}
							
							if (((String)model.getValueAt(i, 11)).length() < 1){
								model.setValueAt(context.getAverage().toString(), i, 11);
							}
						}
					}
					else{
						// Other deposition limits write only column 9, so columns 10 to 12 keep
						// their earlier text and editability.
						model.setCachedValue(Messages.get("Global_SedimentLinResReach_None"), i, 9);	
						model.setValueAt(Messages.get("Global_SedimentLinResReach_None"), i, 9);
					}
					if (((String)model.getValueAt(i, 9)).length() < 1){
							model.setValueAt(context.getDeposition().toString(), i, 9);
					}
					
					// Columns 13 to 15 hold the first, second and third extra values, following
					// the same set, empty and fallback pattern as the retention times.
					if (context.getFirstExtraValue().isSet()){
						model.setCachedValue(context.getFirstExtraValue().toString(), i, 13);
						model.setValueAt(context.getFirstExtraValue().toString(), i, 13);
					}
					else{
						model.setCachedValue(new String(), i, 13);
						model.setValueAt(new String(), i, 13);
					}
					if (((String)model.getValueAt(i, 13)).length() < 1){
						model.setValueAt(context.getFirstExtraValue().toString(), i, 13);
					}
					
					if (context.getSecondExtraValue().isSet()){
						model.setCachedValue(context.getSecondExtraValue().toString(), i, 14);
						model.setValueAt(context.getSecondExtraValue().toString(), i, 14);
					}
					else{
						model.setCachedValue(new String(), i, 14);	
						model.setValueAt(new String(), i, 14);
					}
					if (((String)model.getValueAt(i, 14)).length() < 1){
						model.setValueAt(context.getSecondExtraValue().toString(), i, 14);
					}
										
					if (context.getThirdExtraValue().isSet()){
						model.setCachedValue(context.getThirdExtraValue().toString(), i, 15);
						model.setValueAt(context.getThirdExtraValue().toString(), i, 15);
					}		
					else{
						model.setCachedValue(new String(), i, 15);	
						model.setValueAt(new String(), i, 15);
					}
					if (((String)model.getValueAt(i, 15)).length() < 1){
						model.setValueAt(context.getThirdExtraValue().toString(), i, 15);
					}
					
					// Repaint shows the new values at once. The break stops at the first matching
					// row, so any later row with an equal name is not updated.
					owner.table.repaint();
					break;
				}
			}
		}
	}
}
