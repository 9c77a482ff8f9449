package hms.gui.choice;

/** Combo-box for filtering by computation points, with prefixed item names. */
public class ComputationPointFilterComboBox extends PrefixedFilterComboBox
{
    public static final String COMPUTATION_POINT_PREFIX = hms.Messages.getText("Compute_ComputationPoint_Prefix");
    private static final String ALL_COMPUTATIONS_LABEL = hms.Messages.getText("Compute_All");

    /** Create scoped Computation Point combo box. */
    private ComputationPointFilterComboBox(String target)
    {
        // Items get the computation-point prefix, and the first item reads as the compute-all
        // label.
        super(target, ALL_COMPUTATIONS_LABEL, COMPUTATION_POINT_PREFIX);
    }

    /** Create new scoped combo box. */
    public static ComputationPointFilterComboBox forBasin(String basinName)
    {
        // The basin name is either a basin name or the all-basins label.
        return new ComputationPointFilterComboBox(basinName);
    }
}
