package hms.model.basin.sediment;

import hms.model.basin.BasinModel;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Root of hierarchy used by the Erosion method to perform erosion calculations
 *
 *
 * @see DepositionContext
 */
public abstract class ErosionMethod
{
    /**
     * Owner of this object
     */
    DepositionContext owner = null;

    /**
     * Constructor
     */
    public ErosionMethod()
    {
    }


    /**
     * Returns the limit method whose name printTo writes into the summary.
     */
    public abstract ErosionLimit getLimitMethod();

    /** The limit method, as the editors read it; see getLimitMethod. */
    public ErosionLimit getMethodType() {
        return getLimitMethod();
    }

    public abstract int getIterationCount();

    public abstract void setIterationCount(int count);

    /**
     * Parsed parameter records for this method; implementations decide which records they read.
     */
    public abstract void setInputs(List<ParsedLine> records);

    /**
     * Erosion calculation
     *
     * @param inflow Inflow to the element
     * @param prov Erodable material of the element
     * @return Computed erosion
     */
    public abstract double computeErosion(double prec, double inflow, double prov);

    /**
     * Reset the data
     */
    public void reset()
    {
    }

    /**
     * Writes one indented line naming the limit method, using its string form.
     */
    public void printTo(PrintWriter pw)
    {
        pw.println("     Erosion Limit Method: " + getLimitMethod());
    }

    /**
     * Get the owner of this object
     *
     * @return the owner
     */
    protected DepositionContext getOwner()
    {
        return owner;
    }

    /**
     * Set the owner of this object
     *
     * @param owner the owner to set
     */
    protected void setOwner(final DepositionContext owner)
    {
        this.owner = owner;
    }

    /**
     * Get the basin this erosion method is associated with.
     *
     * @return the basin this erosion method is associated with.
     */
    protected BasinModel getBasin()
    {
        // Requires the owner to be set first; with a null owner this throws a
        // NullPointerException.
        return getOwner().getBasin();
    }
}
