package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.util.ParsedLine;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class representing interception capacity components for a canopy model of a subbasin element.
 *
 */
public abstract class InterceptionCapacityMethod {
    /**
     * The canopy that owns this method.
     */
    private Canopy owner;

    /**
     * A list used to store all of the MethodListener objects that listen for
     * changes to this method object.
     */
    private List<MethodListener> listeners;

    /**
     * Constructor.  Creates the InterceptionCapacityMethod object for the
     * specified canopy object.
     *
     * @param owner The Canopy object to which this method will belong or is
     * already assigned.
     */
    public InterceptionCapacityMethod(Canopy owner) {
        this.owner = owner;

        this.listeners = new ArrayList<>();
    }

    /**
     * Clean up before this object goes out of scope.
     */
    public void dispose() {
        // Listeners detach from a copy of the list, because detach removes each one from the live
        // list during the loop.
        if ((this.listeners != null) && (this.listeners.size() > 0)) {
            List<MethodListener> list = copyListeners();
            for (MethodListener l : list) {
                l.detach();
            }

            synchronized (this.listeners) {
                this.listeners.removeAll(list);
            }
        }

        // The owner is dropped last; calling reportError after dispose fails with a null owner.
        this.owner = null;
    }

    /**
     * Adds a MethodListener object to the list of listeners for this method
     * object.
     *
     * @param newListener The MethodListener object to add to the list
     * of listeners.
     */
    public void addListener(MethodListener newListener) {
        // The list itself is the lock, so adding, removing and copying never run at the same time.
        synchronized (this.listeners) {
            this.listeners.add(newListener);
        }
    }

    /**
     * Removes a MethodListener object from the listener list if it is there.
     *
     * @param aListener The MethodListener object to remove from the list
     * of listeners.
     */
    public void removeListener(MethodListener aListener) {
        synchronized (this.listeners) {
            this.listeners.remove(aListener);
        }
    }

    /**
     * Copies the list of listeners.
     *
     * @return A copy of the list of MethodListener objects currently stored in this object.
     */
    protected List<MethodListener> copyListeners() {
        synchronized (this.listeners) {
            // Returns a snapshot, so callers can loop over it while listeners are added or
            // removed.
            return new ArrayList<>(this.listeners);
        }
    }

    /**
     * Gets the model parent of this interception capacity.
     *
     * @return The methods model parent.
     */
    protected Canopy getOwner() {
        return owner;
    }

    /**
     * Gets the interception capacity type for this method.
     *
     * @return The method type.
     */
    public abstract InterceptionCapacityType getType();

    /**
     * Gets the method-specific 'value' for this parameter.
     *
     * @return A double containing the descriptive value for this method.
     */
    protected abstract double getValue();

    /**
     * Sets the percent storage in this method.
     *
     * @param storagePercent The storage percent to set.
     */
    public abstract void setStoragePercent(int storagePercent);

    /**
     * Gets the number of parameters in the interception capacity model.
     *
     * @return An integer containing the number of parameters.
     */
    public abstract int getParameterCount();

    /**
     * Copies the contents of the specified InterceptionCapacityMethod to
     * this one.
     *
     * @param source The source InterceptionCapacityMethod from which parameters should be copied.
     */
    public abstract void copyFrom(InterceptionCapacityMethod source);

    /**
     * Updates the method.
     */
    protected abstract void update();

    /**
     * Apply a parameter value and notify listeners.
     *
     * @param parameter The parameter to change.
     * @param value The new value.
     * @return 0 for no error.
     */
    protected int applyDoubleParameter(Parameter<ParameterValue> parameter, HecDouble value) {
        HecDouble internalValue = parameter.getValue().toHecDouble();

        // A value counts as changed when its precision differs even though the number is equal, so
        // both are compared before writing.
        if ((internalValue.precision() != value.precision()) || !internalValue.equals(value)) {
            int errorCode = 0;

            errorCode = parameter.getValue().setValue(value);
            // Listeners are notified even when setValue returns an error code; that code is then
            // returned.
            notifyParameter(parameter);

            return errorCode;
        }

        return 0;
    }

    /**
     * Apply a parameter value and notify listeners.
     *
     * @param parameter The parameter to change.
     * @param value The new value as text.
     * @return 0 for no error, -3 if the text is not a number.
     */
    protected int applyStringParameter(Parameter<ParameterValue> parameter, String value) {
        try {
            // setText returning false means nothing changed, so listeners are not notified.
            if (!parameter.setText(value)) {
                return 0;
            }
        } catch (NumberFormatException e) {
            // Text that is not a number returns -3 and leaves the parameter unchanged without
            // notifying.
            return -3;
        }

        notifyParameter(parameter);

        return 0;
    }

    protected void reportMessage(int code, Object[] values, ErrorLevel level, ErrorDestination destination) {
        getOwner().reportMessage(code, values, level, destination);
    }

    protected abstract void notifyParameter(Parameter<?> parameter);

    /**
     * Loads parameter values for the method.
     * The passed in list is checked for parameter values that are appropriate
     * for this method object.  Any parameter values that are found are loaded
     * and flagged as used.
     *
     * @param parameterArray The parsed lines which represent the data to look for.
     */
    public abstract void loadParameters(List<ParsedLine> parameterArray);

    /**
     * Writes a description block for the method out.
     * This method writes out all of the current parameter values for the
     * method.
     *
     * @param destination The destination for the output operation.
     */
    public synchronized void writeDescription(PrintWriter destination) {
        destination.println("     Interception Capacity Method: " + getType().toString());
    }

    /**
     * Configures a gage or other data source for use by this method.
     *
     * @param dataSource The data configuration to set up.
     */
    public void configureDataSet(DataSource2 dataSource){
        //do nothing here
    }

    /**
     * Notifies the method that the name of a gage has been changed.  This
     * allows the method to update any reference that it has stored to a
     * gage.
     *
     * @param oldName The old gage name.
     * @param newGage The new gage name.
     * @param gageType The gage type that was changed.
     * @return The number of changes made.
     */
    public int validateTextChange(String oldName, String newGage, GageType gageType) {
        //do nothing here
        return 0;
    }

    /**
     * Validates that the specified gage still exists.
     *
     * @param gageName The gage text to be evaluated.
     * @param gageType The gage type to check.
     * @return The number of changes made.
     */
    public int validateText(String gageName, GageType gageType) {
        //do nothing here
        return 0;
    }

    /**
     * Notifies the method that the name of a data object has been changed.
     *
     * @param oldName The old data name.
     * @param newName The new data object name.
     * @param dataType The data type that was changed.
     * @return The number of changes made.
     */
    public int validateDataTextChange(String oldName, String newName, DataType dataType) {
        //do nothing here
        return 0;
    }

    /**
     * Validates that the specified data still exists.
     *
     * @param name The data text to be evaluated.
     * @param dataType The data type to check.
     * @return The number of changes made.
     */
    public int validateDataText(String name, DataType dataType) {
        //do nothing here
        return 0;
    }

    /**
     * Forces the method to Apply time step units.
     *
     * @param timeStep The TimeStep to apply.
     */
    public void applyUnits(TimeStep timeStep) {
        // nothing here
    }

    protected void reportError(int messageKey, Object[] args, ErrorLevel errorLevel, ErrorDestination errorDestination) {
        // Errors go through the owning canopy, which needs a non null owner.
        getOwner().reportError(messageKey, args, errorLevel, errorDestination);
    }
}
