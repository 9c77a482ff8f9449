package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Outside source defines crop coefficient via a time series.
 *
 */
public class CropCoefficientCanopy extends CropCoefficientMethod {

    /**
     * Holds one value per project interval. It is filled on first use and cleared by onUpdate.
     */
    private String gageName;
    private CropCoeffSeriesListener coefficientSeries;
    private double[] cachedValues;

    /**
     * Constructor
     *
     * @param canopy
     */
    public CropCoefficientCanopy(Canopy canopy) {
        super(canopy);

        gageName = "";
        coefficientSeries = null;
    }

    /**
     * Copy constructor
     *
     * @param other
     * @param canopy
     */
    public CropCoefficientCanopy(CropCoefficientCanopy other, Canopy canopy) {
        super(canopy);

        gageName = other.getGageName();
        this.coefficientSeries = null;

        // Attach a new listener to the other method's series, if any.
        if( gageName != null && gageName.length() > 0 ) {
            // With get set to true, this falls back to a registry lookup by name when the other
            // method has no listener.
            DataEntry srcEntry = other.getSeries(true);
            if( srcEntry != null ) {
                coefficientSeries = new CropCoeffSeriesListener(this, this,srcEntry);
            }
        }
    }

    /**
     * Releases the series listener.
     */
    @Override
    public void dispose() {
        if( this.coefficientSeries != null ) {
            coefficientSeries.detach();
            this.coefficientSeries = null;
        }

        super.dispose();
    }

    /**
     * @return CropCoefficientType.TIME_SERIES
     *
     * @see hms.model.basin.canopy.CropCoefficientMethod#getType()
     */
    @Override
    public CropCoefficientType getType() {
        return CropCoefficientType.TIME_SERIES;
    }

    /**
     * @param get a reference from the listener
     * @return DataEntry - time series of the coefficients - may be null
     */
    private DataEntry getSeries(boolean get) {
        DataEntry series = null;
        try {
            // A null listener lands in the catch. With get false the result stays null, and no
            // registry lookup is made.
            series = coefficientSeries.getOwner2();
        } catch( NullPointerException ex ) {
            if( get ) {
                series = ProjectDataRegistry.getGageData().findEntry( gageName, GageType.CROP_COEFFICIENT);
            }
        }
        return series;

    }

    /**
     * Accessor
     *
     * @return String cropCoefficientgageName
     */
    public String getGageName() {
        return gageName;
    }

    /**
     * Modifies the time series gage name.  This property is used with no user-provided static value.
     *
     * @param gageName String time series name
     */
    public void setGageName(String gageName) {
        // if the names aren't changing, do nothing
        if ((this.gageName != null) && (gageName != null)
                && (DataUtil.getComparator().equals(this.gageName, gageName))) {
            // An unchanged name returns early, so the listener is kept and subbasins are not
            // notified.
            return;
        }

        this.gageName = gageName;
        // Try to attach to the new object
        if (coefficientSeries != null) {
            // The old listener is always detached first. A name the registry does not know leaves
            // no listener at all.
            coefficientSeries.detach();
            coefficientSeries = null;
        }

        DataEntry entry = ProjectDataRegistry.getGageData().findEntry(this.gageName, GageType.CROP_COEFFICIENT);
        if( entry != null ) {
            coefficientSeries = new CropCoeffSeriesListener( this, this, entry);
        }

        // Children receive the new name even when no series was found.
        updateSubbasins(this.gageName);
    }

    /**
     * Computes crop coefficient for a time step from the time series.
     * All subbasins share the same value.
     *
     * @param step hms.model.TimeStep The time step to retrieve a rate for.
     */
    @Override
    public double computeRate(TimeStep step) {
        // Read the values for the project and use step to get the value from the array
        Project2 project = getProject();
        LocalDateTime projectStart = project.getStartTime().getLocalDateTime();
        LocalDateTime projectEnd   = project.getEndTime().getLocalDateTime();
        int interval = project.getInterval();

        // Step indices start at 1, so step 1 reads element 0. An index past the cache rereads the
        // whole project period.
        int index = step.getIndex() - 1;
        if (cachedValues == null || index >= cachedValues.length) {
            cachedValues = readValues( projectStart,projectEnd,interval);
        }
        return cachedValues[index];

    }
    private double[] readValues(LocalDateTime projectStart, LocalDateTime projectEnd, int interval) {
        DataEntry seriesRef = getSeries(true);
        if( seriesRef == null ) {
            Object[] fields = {  this.gageName, getBasinName() };
            reportMessage(45050,fields,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
            throw new ModelException2(HmsModelData.getMessage(45050,fields));
        }
        doubleArrayContainer valuesContainer = new doubleArrayContainer();
        // The container carries one extra leading value.
        seriesRef.getView().readValuesArray(projectStart, projectEnd, interval, 2, 1 , valuesContainer);
        // The doubleArrayContainer has an extra value at 0 - so skip that
        double[] values = new double[valuesContainer.length -1];
        // A container of length 25 yields 24 coefficients.
        System.arraycopy(valuesContainer.array,1,values,0,valuesContainer.length -1);

        // Scan for missings
        int missingCount = 0;
        for( double val : values ) {
            // The missing marker is compared exactly. A single missing value aborts the run with
            // an error.
            if( val == -3.4028234663852886E38 ) missingCount++;
        }
        if( missingCount > 0 ) {
            Object[] fields = {  Integer.toString(missingCount), Integer.toString(values.length), getBasinName() };
            reportMessage(45054,fields,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
            throw new ModelException2(HmsModelData.getMessage(45054,fields));
        }

        return values;
    }

    /**
     * Not used by the time series method.
     *
     * @param option int The provided crop coefficient.
     */
    @Override
    public synchronized void setOption(int option) {
    }

    /**
     * Validates method parameter for the ModelCanopy.
     *
     * @return int The number of validation errors.
     */
    @Override
    public int getStatus() {
        int num = 0;
        Object[] args = new Object[] {getBasinName()};
        String name = getGageName();

        if( name != null && name.length() != 0) {
            DataEntry entry = getSeries(true);
            if( entry == null) {
                num++;
                reportMessage(45052, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                // The entry's index is added to the error count as it stands.
                int docCount = entry.getIndex();
                if (docCount > 0) {
                    reportMessage(45053, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    num += docCount;
                }
            }
        } else {
            num++;
            reportMessage( 45051, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return num;
    }

    /**
     * Copies an instance of this method from another.
     *
     * @param from CropCoefficientMethod The other crop coefficient method.
     */
    @Override
    public synchronized void copyFrom(CropCoefficientMethod from) {
        if (from instanceof CropCoefficientCanopy) {
            CropCoefficientCanopy method = (CropCoefficientCanopy) from;

            setGageName(method.getGageName());
        }
    }

    /**
     * Clears the cached coefficient values.
     *
     * @see hms.model.basin.canopy.CropCoefficientMethod#onUpdate()
     */
    @Override
    protected void onUpdate() {
        cachedValues = null;
    }

    /**
     * Set property values.
     *
     * @param lines List All the lines to be read by this parameter.
     */
    @Override
    public void applyRecords(List<ParsedLine> lines) {
        for (ParsedLine line : lines) {
            // Lines already used are skipped. The loop stops at the first gage-name line or at
            // EndCanopy.
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("CropCoefficientGageName")) {
                setGageName(line.value);
                line.used = true;
                break;
            } else if (line.key.equalsIgnoreCase("EndCanopy")) {
                break;
            }
        }
    }

    /**
     * Write the data in this object to the file
     *
     * @param aWriter
     */
    @Override
    public synchronized void writeSummary(PrintWriter aWriter) {
        super.writeSummary(aWriter);

        aWriter.println("     Crop Coefficient Gage Name: " + getGageName());
    }

    /**
     * Updates all the subbasins with their gage name when changed.
     *
     * @param aValue String The new value
     */
    private void updateSubbasins(String aValue) {

        // Notify parent to clear.
        getBasin().notifyListeners();

        // Gather children and update them.
        copyChildren().stream().filter(CoefficientSubbasinLink.class::isInstance) //
            .map(CoefficientSubbasinLink.class::cast) //
            .forEach(link -> link.setGageName(aValue));
    }
    
    /**
     * @see hms.model.basin.canopy.CropCoefficientMethod#updateBasin()
     */
    @Override
    protected void updateBasin() {
        super.updateBasin();
        
    	copyChildren().stream().filter(CoefficientSubbasinLink.class::isInstance) //
		    .map(CoefficientSubbasinLink.class::cast) //
		    .forEach(CoefficientSubbasinLink::update);
    }

    @Override
    public void handleData(DataSource2 obj) {
        super.handleData(obj);
        String name = getGageName();
        if (name != null && name.length() > 0) {
            GageReference ref;
            try {
                // Passing false avoids the registry lookup, so only a listener-held entry is
                // attached to the reference.
                DataEntry entry = getSeries(false);
                if( entry != null ) {
                    ref = new GageReference(obj, name, GageType.CROP_COEFFICIENT, entry);

                } else {
                    ref = new GageReference(obj, name, GageType.CROP_COEFFICIENT);
                }
            } catch( NullPointerException ex ) {
                ref = new GageReference(obj, name, GageType.CROP_COEFFICIENT);
            }

            obj.addReference(ref);
        }
    }

    /**
     * Read in a pair of names instead of the long form reference.
     *
     * @param basin    The log form reference.
     * @param gage     The name of the series entered in the project.
     * @param gageType The type of series to import.
     * @return 1 if this object changed.
     */
    @Override
    public int readSeriesPair(String basin, String gage, GageType gageType) {
        int result = super.readSeriesPair(basin, gage, gageType);

        // Only a crop-coefficient pair whose first name equals the current gage name renames it.
        if ((gageType.equals(GageType.CROP_COEFFICIENT))
                && (DataUtil.getComparator().equals(basin, getGageName()))) {
            setGageName(gage);
            result++;
        }

        return result;
    }

    /**
     * If missing gage remove it.
     */
    @Override
    public int readSeries(String gageName, GageType gageType) {
        int num = super.readSeries(gageName, gageType);

        // A matching crop-coefficient gage is cleared to an empty name.
        if ((gageType.equals(GageType.CROP_COEFFICIENT)) && (DataUtil.getComparator().equals(gageName, getGageName()))) {
            setGageName("");
            num++;
        }

        return num;
    }

    /**
     * Sets the property coefficient for each basin from the series gage
     *
     * @param step     hms.model.TimeStep  The computation time step being executed.
     */
    @Override
    public void applyRate(hms.model.TimeStep step) {
        Subbasin sub = getBasin().getSubbasin();
        if( sub.getGridCells() != null ) {
            // Every basin receives the same value. Each canopy element must be a SimpleCanopy, or
            // the cast throws.
            double value = computeRate(step);
            for( BasinBase base : sub.getSubbasinList() ) {
                SimpleCanopy element = (SimpleCanopy) base.getPrecipMethod().getDiscretization();
                element.setCropCoefficient( new HecDouble(value));
            }
        }
    }

}
