/*
 * Redraws a PlotController's plot panel from its data, choosing one of four layouts by the runtime
 * type of owner.data. Time-step patterns become one paired curve against elapsed time. Annual
 * patterns become two time series: the stored points as symbols, and a line padded out to the
 * start and end of the year. Table records and other data observers become one paired curve whose
 * ordinates go through owner.fillContainer. Each branch either builds or clears the panel, and
 * every path past the disposed check ends by revalidating, theming and repainting it.
 */
package hms.gui.basin;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

import hms.gui.ComponentLinker;
import hms.gui.color.SeriesColor;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataType;
import hms.model.data.TimeStepPatternData;

import java.util.Vector;

/*
    Basic task to support asynchronous plot drawing.
    */
class PlotUpdateTask
    implements Runnable
{
    /**
     * Controller whose data, plot panel, axis label builders, fillContainer helper and disposed
     * flag drive every step of run().
     */
    final PlotController owner;
    //
    PlotUpdateTask(PlotController owner) {
        this.owner = owner;
    }
    //
    @Override
    public void run() {
        // A disposed owner leaves the panel completely untouched, with no clear, theme or repaint.
        if (owner.disposed)
            return;
        //
        TimeSeriesContainer originalContainer = null;
        // These containers stay null unless a branch finds data to show, and a null container is
        // what sends a branch to clearPanel().
        TimeSeriesContainer interpolatedContainer = null;
        PairedDataContainer tsPairedContainer = null;
        // The instanceof tests run in this order, so data matching more than one type takes the
        // first branch that fits.
        if (owner.data instanceof TimeStepPatternData) {
            TimeStepPatternData tsData = (TimeStepPatternData)owner.data;
            HecDoubleArray dataValues = new HecDoubleArray();
            tsData.readValues(dataValues);
            //
            int lastValuesIndex = dataValues.lastDefined() + 1;
            //
            // check to see if all values are equal to zero....
            boolean nonZeroValuesExist = false;
            // lastDefined()+1 counts slots up to the last defined value; undefined slots before it
            // are skipped while searching for a non-zero value, and the loop stops at the first
            // one found.
            for (int i=0;i<lastValuesIndex;++i) {
                if (!dataValues.element(i).isDefined())
                    continue;
                if (dataValues.element(i).value() != 0) {
                    nonZeroValuesExist = true;
                    break;
                }
            }
            // ok, there are no values != 0, so undefine all values.
            if (!nonZeroValuesExist) {
                // An all-zero or empty pattern counts as no data: with lastValuesIndex at 0 the
                // branch clears the panel instead of drawing a flat line.
                dataValues.setUndefined();
                lastValuesIndex = 0;
            }
            //
            // -------------------------------------------------------------
            // now, copy the number of values we have, creating paired data 
            // that can be plotted.
            // -------------------------------------------------------------
            if (lastValuesIndex > 0) {
                // set up data container
                tsPairedContainer = new PairedDataContainer();
                tsPairedContainer.labelsUsed = false;
                tsPairedContainer.numberCurves = 1;
                // The curve has one ordinate per slot up to the last defined value, including
                // undefined slots before it.
                tsPairedContainer.numberOrdinates = lastValuesIndex;
                // Set X axis characteristics first
                tsPairedContainer.xtype = "Time";
                tsPairedContainer.xprecision = 1;
                tsPairedContainer.xunits = owner.buildXAxisLabel();
                // Set X axis data in minutes, or in hours for intervals of an hour or more
                double[] xs = new double[lastValuesIndex];
                // Example: interval 15 gives x = 0, 15, 30 minutes; interval 90 gives 0, 1.5, 3
                // hours, because dividing by 60. keeps the fraction.
                if (tsData.getInterval() < 60) {
                    for (int i=0; i<lastValuesIndex; i++) {
                        xs[i] = i * tsData.getInterval();
                    }
                }
                else {
                    for (int i=0; i<lastValuesIndex; i++) {
                        xs[i] = i * tsData.getInterval() / 60.;
                    }                    
                }
                tsPairedContainer.xOrdinates = xs;
                //
                // Now set y axis characteristics in data container
                tsPairedContainer.ytype = "Flow";
                // The y precision comes from the pattern values, while the x axis is fixed at one
                // decimal place.
                tsPairedContainer.yprecision = dataValues.precision();
                tsPairedContainer.yunits = owner.buildYAxisLabel();
                //
                // Now populate data container with y axis values
                double[][] yArray = new double[1][lastValuesIndex];
                for (int i=0; i<lastValuesIndex; i++) {
                    yArray[0][i] = dataValues.element(i).value();
                }
                tsPairedContainer.yOrdinates = yArray;
            }
            //
            // Finally, plot the data.
            if (tsPairedContainer != null) {
                // Turn this into paired data array
                PairedDataSet tsPairedDataset = new PairedDataSet(tsPairedContainer);
                // buildComponents takes the datasets and their line properties as parallel
                // Vectors, with one entry each here.
                Vector pgTsRecords = new Vector();
                pgTsRecords.add(tsPairedDataset);
                // Set up line properties of plot, line and symbols
                G2dLineProperties lp = new G2dLineProperties();
                lp.setDrawLine(true);
                lp.setDrawPoints(true);
                lp.setSymbolType (7);
                lp.setSymbolSize (4.0f);
                lp.setSymbolLineColor(SeriesColor.RED.themedColor());
                lp.setSymbolFillColor(SeriesColor.RED.themedColor());
                lp.setLineWidth(1.0f); 
                lp.setLineColor (SeriesColor.RED.themedColor());
                lp.setLinePattern (G2dLineProperties.SOLID_STYLE_PATTERN);
                lp.setInterpolateMissing (true);
                // Line step style 0 is used here, whereas the table branch and probability
                // distributions use style 1.
                lp.setLineStepStyle (0);
                Vector lineProperties = new Vector();
                lineProperties.add(lp);
                owner.plotPanel.buildComponents(pgTsRecords, lineProperties, false, false);   
            }
            else
                owner.plotPanel.clearPanel();
        }
        else if (owner.data instanceof AnnualPatternData) {
            // Annual patterns are read as parallel time and value arrays and shown as two time
            // series sharing one set of units.
            AnnualPatternData annualData = (AnnualPatternData)owner.data;
            //
            HecTimeArray dataTimes = new HecTimeArray();
            HecDoubleArray dataValues = new HecDoubleArray();
            annualData.readData(dataTimes, dataValues);
            // A pattern with no defined value skips both containers and ends in clearPanel().
            int lastValuesIndex = dataValues.lastDefined() + 1;
            if (lastValuesIndex > 0) {
                originalContainer = new TimeSeriesContainer();
                originalContainer.type = annualData.getTypeName();
                originalContainer.precision = annualData.getPrecision();
                originalContainer.units = owner.buildYAxisLabel();
                originalContainer.numberValues = lastValuesIndex;
                int[] times = dataTimes.getIntArray();
                double[] vals = dataValues.getDoubleArray();
                originalContainer.times = times;
                originalContainer.values = vals;
                // The original series holds only the stored points, without padding, and is drawn
                // as markers alone.
                originalContainer.fullName = "original points";
                //
                interpolatedContainer = new TimeSeriesContainer();
                interpolatedContainer.type = annualData.getTypeName();
                interpolatedContainer.precision = annualData.getPrecision();
                interpolatedContainer.units = owner.buildYAxisLabel();
                //
                int newLastValuesIndex = lastValuesIndex;
                boolean addStart = true;
                HecTime startTime = new HecTime("01JAN2000", "00:00");
                // Only an exact match with 01JAN2000 00:00 suppresses the padded start point.
                if (dataTimes.element(0).equalTo(startTime)) {
                    addStart = false;
                }
                else
                    newLastValuesIndex += 1;
                //
                boolean addEnd = true;
                HecTime endTime = new HecTime("31DEC2000", "24:00");
                // The end check uses the last defined time. Example: stored points on 15MAR and
                // 01JUL match neither boundary, so the padded series has 4 values: start, both
                // points, end.
                if (dataTimes.element(dataTimes.lastDefined()).equalTo(endTime))
                    addEnd = false;
                else
                    newLastValuesIndex += 1;
                //
                HecTimeArray times2 = new HecTimeArray(dataTimes);
                HecDoubleArray vals2 = new HecDoubleArray(dataValues);
                // Start padding is applied before end padding, so the end index numberElements()-1
                // is taken after the array has already grown at the front.
                if (addStart) {
                    // resize the arrays to new value
                    times2.resize(times2.numberElements() + 1, 0, 1);
                    vals2.resize(vals2.numberElements() + 1, 0, 1);
                    // set value at start date
                    times2.set(0, startTime);
                    // Padded values are computed from the pattern itself at the boundary time, in
                    // its own unit system, rather than copied from the nearest stored point.
                    vals2.set(0, annualData.valueAt(startTime, annualData.getUnitSystem()));
                }
                if (addEnd) {
                    // resize the arrays to new value
                    times2.resize(times2.numberElements() + 1, 0, 0);
                    vals2.resize(vals2.numberElements() + 1, 0, 0);
                    // set value at end date
                    times2.set(times2.numberElements() - 1, endTime);
                    vals2.set(vals2.numberElements() - 1, annualData.valueAt(endTime, annualData.getUnitSystem()));
                }
                //
                times = times2.getIntArray();
                vals = vals2.getDoubleArray();
                // numberValues matches the count built above, so it always equals the original
                // count plus the padding actually added.
                interpolatedContainer.numberValues = newLastValuesIndex;
                interpolatedContainer.times = times;
                interpolatedContainer.values = vals;
                interpolatedContainer.fullName = "interpolated points";
                //
            }
            //
            // Finally, plot the data.  If plot container isn't created, then create 
            // empty plot.
            if ((originalContainer != null) && (interpolatedContainer != null)) {
                // Turn this into timeseries data array
                TimeSeriesDataSet tsz0 = new TimeSeriesDataSet(originalContainer);
                // The dataset order, original then interpolated, must match the order of lp0 and
                // lp1 added below.
                TimeSeriesDataSet tsz1 = new TimeSeriesDataSet(interpolatedContainer);
                Vector pgTsRecords = new Vector();
                pgTsRecords.add(tsz0);
                pgTsRecords.add(tsz1);

                // Set up line properties        
                // first line properties - symbols only
                G2dLineProperties lp0 = new G2dLineProperties();
                // lp0 draws markers only, for the stored points, while lp1 draws a line only, so
                // the line spans the whole year but markers appear just where values were entered.
                lp0.setDrawLine(false);
                lp0.setDrawPoints(true);
                lp0.setSymbolType (7);
                lp0.setSymbolSize (4.0f);
                lp0.setSymbolLineColor(SeriesColor.RED.themedColor());
                lp0.setSymbolFillColor(SeriesColor.RED.themedColor());
                lp0.setInterpolateMissing(false);

                // second line properties - line only
                G2dLineProperties lp1 = new G2dLineProperties();
                lp1.setDrawLine(true);
                lp1.setDrawPoints(false);
                lp1.setLineWidth(1.0f); 
                lp1.setLineColor (SeriesColor.RED.themedColor());
                lp1.setLinePattern (G2dLineProperties.SOLID_STYLE_PATTERN);
                lp1.setInterpolateMissing(true);
                lp1.setLineStepStyle (0);

                // load the line properties
                Vector lineProperties = new Vector();
                lineProperties.add(lp0);
                lineProperties.add(lp1);
                // The X1 axis of the first viewport is adjusted only after buildComponents, once
                // the viewports exist.
                owner.plotPanel.buildComponents(pgTsRecords, lineProperties, false, false);  
                // Set number of levels of X axis labels after app is built 
                owner.plotPanel.getViewports()[0].getAxis("X1").setNumTicLabelLevels(1);
            }
            else
                owner.plotPanel.clearPanel();
        }
        else if (owner.data instanceof DataRecord) {
            // Table records plot column 1 as y against a 1-based row number as x.
            DataRecord table = (DataRecord)owner.data;
            String[] xvals = table.getColumn(1);
            double[] xs = new double[xvals.length];
            double[] ys = new double[xvals.length];
            for (int i=0; i<xvals.length; i++) {
                // Example: entries "2.5", null, "4" give points (1, 2.5), (2, 0), (3, 4), because
                // a null entry leaves the array's default 0.0.
                xs[i] = i+1;
                String entry = xvals[i];
                if (entry != null) {
                    try {
                        ys[i] = Double.parseDouble(entry); 
                    } catch (NumberFormatException e) {
                        // One unparsable entry clears the whole plot; the cleared panel is still
                        // revalidated, themed and repainted before the early return.
                        owner.plotPanel.clearPanel();
                        owner.plotPanel.revalidate();
                        ComponentLinker.applyTheme(owner.plotPanel);
                        owner.plotPanel.paintGfx();
                        return;
                    }
                }
            }
            
            // Every row becomes an ordinate, including null rows, so only an empty column reaches
            // clearPanel().
            int lastValuesIndex = xvals.length;
            HecDoubleArray xValues = new HecDoubleArray(xs);
            HecDoubleArray yValues = new HecDoubleArray(ys);
            // -------------------------------------------------------------
            // now, copy the number of values we have, creating paired data 
            // that can be plotted.
            // -------------------------------------------------------------
            if (lastValuesIndex > 0) {
                // set up data container
                tsPairedContainer = new PairedDataContainer();
                tsPairedContainer.labelsUsed = false;
                tsPairedContainer.numberCurves = 1;
                //
                // Set X axis characteristics first
                tsPairedContainer.xprecision = xValues.precision();
                tsPairedContainer.xunits = owner.buildXAxisLabel();
                //
                // Now set y axis characteristics in data container
                tsPairedContainer.yprecision = yValues.precision();
                tsPairedContainer.yunits = owner.buildYAxisLabel();
                //
                // Now populate data container with y axis values
                double[] xOrdinates = xValues.getDoubleArray();
                double[][] yOrdinates = new double[1][lastValuesIndex];
                for (int i=0; i<lastValuesIndex; i++) {
                    yOrdinates[0][i] = yValues.element(i).value();
                }
                owner.fillContainer(xOrdinates, yOrdinates, tsPairedContainer);
            }
            //
            // Finally, plot the data.
            if (tsPairedContainer != null) {
                // Turn this into paired data array
                PairedDataSet tsPairedDataset = new PairedDataSet(tsPairedContainer);
                Vector pgTsRecords = new Vector();
                pgTsRecords.add(tsPairedDataset);
                // Set up line properties of plot, line and symbols
                G2dLineProperties lp = new G2dLineProperties();
                lp.setDrawLine(true);
                lp.setDrawPoints(true);
                lp.setSymbolType (7);
                lp.setSymbolSize (4.0f);
                lp.setSymbolLineColor(SeriesColor.RED.themedColor());
                lp.setSymbolFillColor(SeriesColor.RED.themedColor());
                lp.setLineWidth(1.0f); 
                lp.setLineColor (SeriesColor.RED.themedColor());
                lp.setLinePattern (G2dLineProperties.SOLID_STYLE_PATTERN);
                lp.setInterpolateMissing (true);
                // Table data uses line step style 1 together with period step style 1.
                lp.setLineStepStyle (1);
                lp.setPeriodStepStyle(1);
                Vector lineProperties = new Vector();
                lineProperties.add(lp);
                owner.plotPanel.buildComponents(pgTsRecords, lineProperties, false, false);  
                // Label and tic font sizes are set after buildComponents, which creates the
                // components they apply to.
                owner.plotPanel.setLabelFontSizes(12, 8, 12, 16);
                owner.plotPanel.setTicFontSizes(12, 8, 12, 16);
            }
            else
                owner.plotPanel.clearPanel();
            //
        }
        else if (owner.data instanceof DataObserver) {
            // Any other paired data is read through the observer, which reports how many ordinates
            // it filled.
            DataObserver dataObs = (DataObserver)owner.data;
            //
            HecDoubleArray xVals = new HecDoubleArray();
            HecDoubleArray yVals = new HecDoubleArray();
            // A count of zero or less leaves the container null and clears the panel.
            int lastValuesIndex = dataObs.readOrdinates(xVals, yVals);
            if (lastValuesIndex > 0) {
                // set up data container
                tsPairedContainer = new PairedDataContainer();
                tsPairedContainer.labelsUsed = false;
                tsPairedContainer.numberCurves = 1;
                //
                // Set X axis characteristics first
                tsPairedContainer.xtype = dataObs.getPairedData().typeX();
                tsPairedContainer.xprecision = xVals.precision();
                tsPairedContainer.xunits = owner.buildXAxisLabel();
                //
                // Now set y axis characteristics in data container
                tsPairedContainer.ytype = dataObs.getPairedData().typeY();
                tsPairedContainer.yprecision = yVals.precision();
                tsPairedContainer.yunits = owner.buildYAxisLabel();
                //
                // Now populate data container with y axis values
                double[] xOrdinates = xVals.getDoubleArray();
                double[][] yOrdinates = new double[1][lastValuesIndex];
                for (int i=0; i<lastValuesIndex; i++) {
                    yOrdinates[0][i] = yVals.element(i).value();
                }
                owner.fillContainer(xOrdinates, yOrdinates, tsPairedContainer);
            }
            //
            // Finally, plot the data.
            if (tsPairedContainer != null) {
                // Turn this into paired data array
                PairedDataSet tsPairedDataset = new PairedDataSet(tsPairedContainer);
                Vector pgTsRecords = new Vector();
                pgTsRecords.add(tsPairedDataset);
                // Set up line properties of plot, line and symbols
                G2dLineProperties lp = new G2dLineProperties();
                lp.setDrawLine(true);
                lp.setDrawPoints(true);
                lp.setSymbolType (7);
                lp.setSymbolSize (4.0f);
                lp.setSymbolLineColor(SeriesColor.RED.themedColor());
                lp.setSymbolFillColor(SeriesColor.RED.themedColor());
                lp.setLineWidth(1.0f); 
                lp.setLineColor (SeriesColor.RED.themedColor());
                lp.setLinePattern (G2dLineProperties.SOLID_STYLE_PATTERN);
                lp.setInterpolateMissing (true);
                // Probability distributions use the same step styles as table data; every other
                // paired type uses line step style 0.
                if (owner.data.getType().equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
                    lp.setLineStepStyle (1);
                    lp.setPeriodStepStyle(1);
                }
                else {
                    lp.setLineStepStyle (0);
                }
                Vector lineProperties = new Vector();
                lineProperties.add(lp);
                owner.plotPanel.buildComponents(pgTsRecords, lineProperties, false, false);
                owner.plotPanel.setLabelFontSizes(12, 8, 12, 16);
                owner.plotPanel.setTicFontSizes(12, 8, 12, 16);
            }
            else
                owner.plotPanel.clearPanel();
        }
        //
        owner.plotPanel.revalidate();
        // Theming happens after revalidate and before paintGfx on every path, including cleared
        // panels and data matching none of the four types.
        ComponentLinker.applyTheme(owner.plotPanel);
        owner.plotPanel.paintGfx();
    }
}
