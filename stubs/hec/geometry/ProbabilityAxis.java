// Stand-in for hec.geometry.ProbabilityAxis (outside library, not served): an axis of exceedance probabilities.
package hec.geometry;

public class ProbabilityAxis extends Axis {

    public ProbabilityAxis(String name) {
        super(name);
    }
}
