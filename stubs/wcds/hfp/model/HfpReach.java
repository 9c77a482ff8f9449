// Stand-in for wcds.hfp.model.HfpReach (outside library, not served): a reach as passed to the forecast host.
package wcds.hfp.model;

public class HfpReach extends HfpBasinElement {

    public HfpReach(String name) {
        super(name);
    }
}
