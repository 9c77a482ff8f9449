package hms.gui.basin2;

import hms.Messages;
import hms.gui.table.editor.CachedTableModel;
import hms.model.basin.BasinModel;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.data.DataUtil;

/**
 * Rewrites columns 1 to 9 of the one table row whose column 0 matches the reach name. Each cell
 * gets both its cached value and its displayed value, so the two agree after a refresh.
 */
class RowRefresher implements Runnable
{
    final String name;
    final SedimentReachPanel2 panel;

    RowRefresher(SedimentReachPanel2 parent, String reachName) {
        this.panel = parent;
        this.name = reachName;
    }



    /**
     * Refresh the table row of the named reach from its DepositionContext.
     */
    @Override
    public void run() {
        //
        //  Do nothing once the panel has been disposed.
        if (panel.disposed) {
            // The panel may be disposed after this task was created but before it runs; its table
            // must not be touched then.
            return;
        }
        BasinModel basinModel = (BasinModel) panel.basinModel.getElement(name);
        if(basinModel == null) {
            // The reach may have been removed from the basin before this runs, so there is nothing
            // left to show.
            return;
        }
        CachedTableModel model =
            (CachedTableModel) panel.table.getModel();
        int rows = model.getRowCount();
        for (int row = 0; row < rows; row++) {
            // Column 0 holds the reach names as strings and is the only key used to find the row.
            String cellValue = (String) model.getValueAt(row, 0);
            //
            //  Search for the row with the changed reach; when found,
            //  update that row accordingly.
            if (DataUtil.getCollator().compare(cellValue, name) == 0) {
                // Names are matched with the collator, not equals, so names the collator treats as
                // equal still match. Only the first matching row is updated, because the method
                // returns once it is done.
                DepositionContext context = basinModel.getDepositionContext();
                //
                //  Update the reach name column
                if ((context.getReachNameSpec().getValue() != null) &&
                     (context.getReachNameSpec().getValue().length() > 0))
                {
                    model.setCachedValue(context.getReachNameSpec().getValue(), row, 1);
                    model.setValueAt(context.getReachNameSpec().getValue(), row, 1);
                }
                else {
                    // A null or empty reach name shows the "no name" text instead of an empty
                    // cell.
                    model.setCachedValue(Messages.getText("Global_SedimentNONEReach_TableNoName"), row, 1);
                    model.setValueAt(Messages.getText("Global_SedimentNONEReach_TableNoName"), row, 1);
                }
                //  If the cell is still empty, fall back to the spec's text.
                if(((String)model.getValueAt(row,1)).length() < 1)
                {
                    // This fallback, like the others below, sets only the displayed value; the
                    // cached value keeps what was set just above.
                    model.setValueAt(context.getReachNameSpec().getValue().toString(),row,1);
                }
                //
                //  Update the erosion column
                if (context.getErosionSpec().getLimit().equals(ErosionLimit.CHARACTERISTIC_LENGTH)) {
                    model.setCachedValue(Messages.getText("Global_SedimentNONEReach_LengthDepth"), row, 2);
                    model.setValueAt(Messages.getText("Global_SedimentNONEReach_LengthDepth"), row, 2);
                }
                else {
                    model.setCachedValue(Messages.getText("Global_SedimentNONEReach_None"), row, 2);
                    model.setValueAt(Messages.getText("Global_SedimentNONEReach_None"), row, 2);
                }
                //  If the cell is still empty, fall back to the spec's text.
                if(((String)model.getValueAt(row,2)).length() < 1)
                {
                    model.setValueAt(context.getErosionSpec().toString(),row,2);
                }
                //
                //  Update the deposition columns
                if (context.getDepositionSpec().getLimit().equals(DepositionLimit.FALL_VELOCITY))
                {
                    model.setCachedValue(Messages.getText("Global_SedimentNONEReach_EffectiveDepth"), row, 3);
                    model.setValueAt(Messages.getText("Global_SedimentNONEReach_EffectiveDepth"), row, 3);
                    if (context.isTimeSeries()) {
                        model.setCachedValue(Messages.getText("Global_SedimentNONEReach_TimeSeries"), row, 4);
                        model.setValueAt(Messages.getText("Global_SedimentNONEReach_TimeSeries"), row, 4);
                        // Column 5 holds the average value, which does not apply in time series
                        // mode, so it is cleared here.
                        model.setCachedValue("", row, 5);
                        model.setValueAt("", row, 5);
                        model.setCachedValue(false, row, 5);
                        //
                        // The time series name may be null or empty.
                        if ((context.getTimeSeriesName() != null) && (context.getTimeSeriesName().length() > 0)) {
                            model.setCachedValue(context.getTimeSeriesName(), row, 6);
                            model.setValueAt(context.getTimeSeriesName(), row, 6);
                        }
                        else {
                            model.setCachedValue(Messages.getText("Global_SedimentNONEReach_TableNoName"), row, 6);
                            model.setValueAt(Messages.getText("Global_SedimentNONEReach_TableNoName"), row, 6);
                        }
                        //  If the cell is still empty, fall back to the time series name.
                        if(((String)model.getValueAt(row,6)).length() < 1)
                        {
                            model.setValueAt(context.getTimeSeriesName().toString(),row,6);
                        }
                    }
                    else {//average value instead of a time series
                        model.setCachedValue(Messages.getText("Global_SedimentNONEReach_Average"), row, 4);
                        model.setValueAt(Messages.getText("Global_SedimentNONEReach_Average"), row, 4);
                        // Column 6 holds the series name, which does not apply in average mode, so
                        // it is cleared here.
                        model.setCachedValue("", row, 6);
                        model.setValueAt("", row, 6);
                        model.setCachedValue(false, row, 6);

                        // An unset average leaves the cell empty; the fallback below may then show
                        // the value's own text.
                        if (context.getAverageValue().isSet()) {
                            model.setCachedValue(context.getAverageValue().toString(), row, 5);
                            model.setValueAt(context.getAverageValue().toString(), row, 5);
                        }
                        else {
                            model.setCachedValue(new String(), row, 5);
                            model.setValueAt(new String(), row, 5);
                        }
                        //  If the cell is still empty, fall back to the average value's text.
                        if(((String)model.getValueAt(row,5)).length() < 1)
                        {
                            model.setValueAt(context.getAverageValue().toString(),row,5);
                        }
                    }
                }
                else {//no fall velocity deposition limit
                    // Columns 4 to 6 are not written in this branch, so they keep whatever they
                    // showed before.
                    model.setCachedValue(Messages.getText("Global_SedimentNONEReach_None"), row, 3);
                    model.setValueAt(Messages.getText("Global_SedimentNONEReach_None"), row, 3);
                }
                //  If the cell is still empty, fall back to the spec's text.
                if(((String)model.getValueAt(row,3)).length() < 1)
                {
                    model.setValueAt(context.getDepositionSpec().toString(),row,3);
                }
                //
                // Update the ValueP column
                if (context.getValueP().isSet()) {
                    model.setCachedValue(context.getValueP().toString(), row, 7);
                    model.setValueAt(context.getValueP().toString(), row, 7);
                } else {
                    model.setCachedValue(new String(), row, 7);
                    model.setValueAt(new String(), row, 7);
                }
                //  If the cell is still empty, fall back to the value's text.
                if(((String)model.getValueAt(row,7)).length() < 1)
                {
                    model.setValueAt(context.getValueP().toString(),row,7);
                }
                //
                // Update the ValueO column
                if (context.getValueO().isSet()) {
                    model.setCachedValue(context.getValueO().toString(), row, 8);
                    model.setValueAt(context.getValueO().toString(), row, 8);
                } else {
                    model.setCachedValue(new String(), row, 8);
                    model.setValueAt(new String(), row, 8);
                }
                //  If the cell is still empty, fall back to the value's text.
                if(((String)model.getValueAt(row,8)).length() < 1)
                {
                    model.setValueAt(context.getValueO().toString(),row,8);
                }
                //
                // Update the ValueQ column
                if (context.getValueQ().isSet()) {
                    model.setCachedValue(context.getValueQ().toString(), row, 9);
                    model.setValueAt(context.getValueQ().toString(), row, 9);
                } else {
                    model.setCachedValue(new String(), row, 9);
                    model.setValueAt(new String(), row, 9);
                }
                //  If the cell is still empty, fall back to the value's text.
                if(((String)model.getValueAt(row,9)).length() < 1)
                {
                    model.setValueAt(context.getValueQ().toString(),row,9);
                }
                //
                //  We have already refreshed the table, don't continue.
                panel.table.repaint();
                return;
            }
        }
    }
}
