package hms.gui.basin;

import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Table row data object representing a single item in the EnsembleMembers List. 
 */
public class EnsembleTrace implements ElementView {
    private static final Logger LOG = Logger.getLogger(EnsembleTrace.class.getName());
    /**
     * The name of the object.
     */
    private String name;
    /**
     * The basin associated with the name.
     */
    private String basin;
    /**
     * The met associated with the name.
     */
    private String met;
 
    private final PropertyChangeSupport changeSupport;

    public EnsembleTrace(String name, String basin, String met) {
        this.name = name;
        this.basin = basin;
        this.met = met;
        
        // The support object reports this trace as the event source, so listeners can tell which
        // row changed.
        changeSupport = new PropertyChangeSupport(this);
    }

    
    /**
     * Return the name.
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     *  Set the name and notify listeners.
     */
    public void setName(String name) {
        // The old value is passed so PropertyChangeSupport can skip firing when old and new are
        // equal and non-null.
        String old = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", old, name);
    }

    
    /**
     * Return the basin.
     */
    public String getBasin() {
        return this.basin;
    }

    /**
     *  Set the basin and notify listeners.
     */
    public void setBasin(String basin) {
        String old = this.basin;
        this.basin = basin;
        changeSupport.firePropertyChange("basin", old, basin);
    }

    /**
     * Return the met.
     */
    public String getMet() {
        return this.met;
    }

    /**
     *  Set the met and notify listeners.
     */
    public void setMet(String met) {
        String old = this.met;
        this.met = met;
        changeSupport.firePropertyChange("met", old, met);
    }

    /**
     * Are both the name and basin not defined.
     */
    protected boolean isBlank() {
        // A row counts as blank when neither name nor basin has text; met is not checked, so a row
        // with only a met value is still blank.
        return ((name == null || name.isBlank()) && (basin == null || basin.isBlank()));
    }
    
    /**
     * Look up the basin information for this name.
     */
    @Override
    public BasinInfo getId() {
        // The lookup uses the name only; basin and met do not take part.
        return BasinLookup.of(name);
    }
   
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    
    @Override
    public void dispose() {
        // Edits here are held in the row object and only logged on dispose; nothing is written
        // back to the model.
        LOG.warning(() -> "This method should not be used to save values in the ensemble members framework");
    }
}
