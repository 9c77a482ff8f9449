package hms.model.basin.canopy;

import hms.util.ParsedLine;
import hms.model.TimeStep;

import java.io.PrintWriter;
import java.util.List;

/**
 * Defines a crop coefficient method that applies no crop coefficient.
 *
 */
public class NullCanopyStorage extends CropCoefficientMethod {
    /**
     * Constructor - saves the owner reference.
     *
     * @param owner The method's owner.
     */
    public NullCanopyStorage(Canopy owner) {
        super(owner);
    }

    public NullCanopyStorage(NullCanopyStorage method, Canopy owner) {
        // The source method is ignored because this method has no state to copy.
        super(owner);
    }

    /**
     * Returns the type of this method.
     *
     * @return The type of this method.
     */
    @Override
    public CropCoefficientType getType() {
        return CropCoefficientType.NONE;
    }

    /**
     * This method returns no crop coefficient, which is equivalent to a crop coefficient of one.
     *
     * @param timeStep The current compute time step (unused).
     * @return 1.0.
     */
    @Override
    public double computeRate(TimeStep timeStep) {
        // A coefficient of one leaves any rate it multiplies unchanged.
        return 1.0;
    }

    /**
     * Empty method.
     *
     * @param option The set option (unused).
     */
    @Override
    public void setOption(int option) {
        //do nothing
    }

    /**
     * Empty method.
     *
     * @return 0 
     */
    @Override
    public int getStatus() {
        // Always returns status 0, since this method has nothing that can fail.
        return 0;
    }

    /**
     * Copy method used to transfer values from another object of this type.
     *
     * @param method The CropCoefficientMethod this method will be copied from.
     */
    @Override
    public void copyFrom(CropCoefficientMethod method) {
        //do nothing here
    }

    /**
     * Empty method.
     */
    @Override
    protected void onUpdate() {
        //do nothing here
    }

    @Override
    public void applyRecords(List<ParsedLine> records) {

    }

    /**
     * Writes the configuration data for the method.
     *
     * @param destination The destination for the output operation.
     */
    @Override
    public void writeSummary(PrintWriter destination) {
        super.writeSummary(destination);
    }

    @Override
    public void applyRate(TimeStep timeStep) {

    }
}
