package hms.model.basin.canopy;

import hms.util.ParsedLine;
import hms.model.Parameter;

import java.io.PrintWriter;
import java.util.List;

/**
 * Defines an interception capacity method that represents no interception capacity.
 *
 */
public class NullInterceptionCapacity extends InterceptionCapacityMethod {
    /**
     * Constructor - saves the owner reference.
     *
     * @param owner The method's owner.
     */
    public NullInterceptionCapacity(Canopy owner) {
        super(owner);
    }

    public NullInterceptionCapacity(NullInterceptionCapacity method, Canopy owner) {
        // The source method is ignored because this method has no state to copy.
        super(owner);
    }

    /**
     * Returns the type of this method.
     *
     * @return The type of this method.
     */
    @Override
    public InterceptionCapacityType getType() {
        return InterceptionCapacityType.NONE;
    }

    /**
     * This method has no capacity, so zero is returned.
     *
     * @return zero.
     */
    @Override
    protected double getValue() {
        // Zero capacity means nothing is intercepted under this method.
        return 0.0;
    }

    /**
     * Unused method.
     *
     * @param storagePercent The interception storage percent value to set.
     */
    @Override
    public void setStoragePercent(int storagePercent) {
        //do nothing here
    }

    @Override
    public int getParameterCount() {
        // Reports no parameters, so there is nothing to edit or load.
        return 0;
    }

    /**
     * Copies the contents of the specified Null method to this object.
     *
     * @param method The InterceptionCapacityMethod object from which parameters should be copied.
     */
    @Override
    public void copyFrom(InterceptionCapacityMethod method) {
        //do nothing here
    }

    /**
     * Unused method.
     */
    @Override
    protected void update() {
        //do nothing here
    }

    @Override
    protected void notifyParameter(Parameter<?> parameter) {

    }

    /**
     * Loads parameter values for the method.
     *
     * @param parameterList The parsed lines which represent the data to look for.
     */
    @Override
    public void loadParameters(List<ParsedLine> parameterList) {
        // do nothing here
    }

    /**
     * Writes out a description block for the method to a parameter file.
     *
     * @param destination The destination for the output operation.
     */
    @Override
    public void writeDescription(PrintWriter destination) {
        super.writeDescription(destination);
    }
}
