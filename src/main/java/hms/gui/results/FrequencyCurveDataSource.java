package hms.gui.results;

import hms.cache.SimulationResult;
import hms.cache.TimeSeriesBuffer;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.ParameterValue;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Wraps a simulation result of one element as a data source for the frequency
 * curve, with the descriptors built from it on creation.
 */
public class FrequencyCurveDataSource implements ElementView {
    
    /**
     * Used only by dispose().
     */
    private static final Logger LOGGER = Logger.getLogger(FrequencyCurveDataSource.class.getName());
    /** Used to publish events that represent value changes. */
    private final PropertyChangeSupport changeSupport;

    /** The actual element simulation result with storage */
    SimulationResult source;

    /** The name of the element who's data is provided. */
    private final String name;

    /** Plot descriptor populated on creation */
    private final String title;
    
    private final String label;
    
    /**
     * Not final: it stays null for series kinds other than outflow and stage.
     */
    private String altLabel;

    /**
     * The constructor takes the simulation result, a label and the series type.
     * 
     * @param data the simulation result of the element
     * @param label the label of this data source
     * @param type the type of the series
     */
    public FrequencyCurveDataSource(SimulationResult data, String label, SeriesType type) {
        this.source = data;
        // data must not be null; its element name becomes this source's name.
        this.name = data.getElementName();
        this.label = label;
        this.changeSupport = new PropertyChangeSupport(this);

        TimeSeriesBuffer buffer = data.getBuffer();
        
        // A single value object is reused. The title takes its text before the value is
        // overwritten for the alternative label.
        ParameterValue value = new ParameterValue();
        value.setValue(buffer.stdDev);
        value.setPrecision(ProjectDataRegistry.getSettings().getAreaPrecision());
        this.title = value.toString();
        
        // the alternative label is only set for outflow and stage series
        if (type.getType().equals(SeriesKind.OUTFLOW)){
            value.setValue(buffer.minimum);
            value.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
            this.altLabel = value.toString();
        } else if (type.getType().equals(SeriesKind.STAGE)){
            value.setValue(buffer.sumSquares);
            value.setPrecision(ProjectDataRegistry.getSettings().getStagePrecision());
            this.altLabel = value.toString();
        }
        
    }

    /** Return the name of the data source or element name. */
    @Override
    public String getName() {
        return name;
    }

    /** Gets the unique ID for this element. */
    @Override
    public BasinInfo getId() {
    	// The id is looked up from the name on every call.
    	return BasinLookup.of(this.name);
    }

    /** Get the title text built on creation */
    public String getTitleText(){
        return title;
    }
    
    /** Get the label */
    public String getLabel(){
        return label;
    }

    /** Get the alternative label, if any */
    public String getAltLabel(){
        return altLabel;
    }
    
    /** The summary table's names for the three values: area, exceedance probability, value. */
    public String getArea() {
        return getTitleText();
    }

    public String getAep() {
        return getLabel();
    }

    public String getValue() {
        return getAltLabel();
    }

    /** Adds a property change listener */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners are only stored here; nothing in this class fires events to them.
        changeSupport.addPropertyChangeListener(listener);
    }

    /** Removes a property change listener */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** Only logs a warning; nothing is saved from here */
    @Override
    public void dispose() {
        // Nothing is released or saved here, and registered listeners stay attached.
        LOGGER.warning(() -> "This method should not be used to save values in the frequency curve framework");
    }
}
