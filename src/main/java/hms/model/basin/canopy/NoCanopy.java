package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Canopy for a subbasin that has none: it holds no storage, adds no series, and passes rates
 * through unchanged.
 */
public class NoCanopy extends Canopy {

    private double value = 0.0;

    public NoCanopy(Subbasin basin) {
        super(basin);
        // No uptake method is selected until readRecord reads one from the keyword.
        setUptakeState(null);
        accumulator = new CanopyBase();
    }
    
    public NoCanopy(NoCanopy source, Subbasin basin) {
        super(source, basin);
        setUptakeState(null);
        accumulator = new CanopyBase();
    }
    
    @Override
    public void prepare() {  
    }
    
    @Override
    public CanopyMethod getMethod() {
        return CanopyMethod.NONE;
    }
    
    @Override
    public boolean isActive() {
        return false;
    }
       
    @Override
    public void reset() {
        accumulator = new CanopyBase();
    }
    
    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        return new ArrayList<HmsTimeSeries>();
    }
    
    @Override
    public List<SeriesType> getTimeSeriesTypes() {
        return new ArrayList<SeriesType>();
    }
    
    @Override
    public int getUptakeMethodIndex() {
        return super.getUptakeMethodIndex();
    }
      
    @Override
    public void copyFrom(Canopy parent) {
    }
    
    @Override
    public void setDigits(int option){
    }
    
    @Override
    public void readParameters(List<ParsedLine> records){
        super.readParameters(records);   
    }
    
    @Override
    public void saveState(TreeNode parent) {
    }

    @Override
    public void loadState(TreeNode parent) {
    }
    
    @Override
    public int writeState(PrintWriter out) {
        super.writeState(out);
        out.println("  End Canopy:");
        return 0;
    }    
    
    /**
     * Marks the method as selected only when the keyword names this method, then consumes lines up
     * to and including the first unused EndCanopy, leaving later lines for other readers.
     */
    @Override
    public int readState(String keyword, List<ParsedLine> lines) {
        setUptakeState(CanopyMethod.fromName(keyword));
        if (getUptakeState().equals(getMethod())) {
            setAllowUpdate(true);
        } else {
            setAllowUpdate(false);
        }

        // If no unused EndCanopy line exists, every line stays unused and the method still returns
        // 0.
        for (ParsedLine line : lines) { // for each line
            if (!line.used) {
                if(line.key.compareToIgnoreCase("EndCanopy") == 0){
                    line.used=true;
                    break;
                }
            }
        }
        
        return 0;
    }
    
    @Override
    public void resetParameters(){
        super.resetParameters();
    }
    
    /**
     * Warns only when s is set and a method has been recorded that is neither this one nor UNSPECIFIED;
     * storage is zeroed in every case.
     */
    @Override
    public void computeCanopyStorage(boolean s) {
        if (s && getUptakeState() != null && (!getUptakeState().equals(getMethod())) && (!getUptakeState().equals(CanopyMethod.UNSPECIFIED))) {
            Object[] subs = new Object[2];
            ErrorLevel logLevel = ErrorLevel.WARNING;
            ErrorDestination destination = ErrorDestination.DISPLAYLIST;
            subs[0] = getUptakeState().getDisplayName();
            subs[1] = getSubbasin().getName();
            reportMessage(40190, subs, logLevel, destination);
        }
        currentStorage = 0.0;
    }

    /**
     * With no canopy nothing limits the deficit, so the rate comes back unchanged.
     */
    @Override
    public double limitInfiltration(double deficitRate, double potetRate) {
        return deficitRate;
    }
    
    @Override
    public double limitOutflow(double availableRate, double maxUptake) {
        return availableRate;
    }
    
    /**
     * The met value is read for the owning element and step, stored, and returned as is.
     */
    @Override
    public double computeLoss(TimeStep timeStep){
        Element2 element = getHydrologicModel();
        double db = getMetSeries().getEvapMethod().getEtValue(element, timeStep);
        value = db;
        return db;
    }
    
    /**
     * Storage is always zero; As is ignored. Nothing is held and nothing evaporates: the water the
     * step brings (the solver's second argument, as SimpleCanopy's inflow) all passes on as
     * excess, and the step's potential ET (the third, as SimpleCanopy's) passes on whole, as the
     * ET left for the surface and soil, as a simple canopy with no capacity passes them.
     */
    @Override
    public int routeWater(double As, double Ep, double Ea) {
        double currStorage = 0.0;
        setExcess(Ep);
        setPotentialEt(Ea);
        currentStorage = currStorage;
        setStorageTotal(Ea);
        currentStorage = 0.0;
        return 0;
    }

    /**
     * Only the second argument is kept, as the ET left after the surface (no uptake: the canopy
     * takes none of it, as a simple canopy with no uptake); the storage argument is ignored.
     */
    @Override
    public int routeInflow(double currentStorage, double velocity) {
        setStorageTotal(velocity);
        return 0;
    }

    @Override
    public double getAccumulatedEt() {
        return 0.0;
    }

    @Override
    protected void propagateParameter(Parameter<?> param) {
        super.notifyParameter(param);
    }

    
    @Override
    public List<ModelParameter> getTimeSeriesKeys() {
        return new ArrayList<ModelParameter>();
    }
    
    @Override
    public List<ModelParameter> getOutputSeries() {
        return new ArrayList<ModelParameter>();
    }

    @Override
    public List<Parameter<?>> getInputSeries() {
        return new ArrayList<Parameter<?>>();
    }
    
    @Override
    public List<ModelParameter> getTimeSeriesParams() {
        return new ArrayList<ModelParameter>();
    }

    @Override
    public List<ModelParameter> getSubbasinSeries() {
        return new ArrayList<ModelParameter>();
    }
    
    @Override
    public ParameterOwner transform(ModelParameter key) {
        return null;
    }

    /**
     * Returns an empty record, since this method has no parameters to fill in.
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> param) {
        ParameterValue newRec;
        newRec = new ParameterValue();
        return newRec;
    }
    
    @Override
    public int setParameterValue(Parameter<?> param, HecDouble val) {
        return 0;
    }
}
