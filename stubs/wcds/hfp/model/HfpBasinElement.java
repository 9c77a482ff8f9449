// Stand-in for wcds.hfp.model.HfpBasinElement (outside library, not served): a basin element as passed to the forecast host.
package wcds.hfp.model;

public class HfpBasinElement {
    private final String name;
    private boolean observedHydrographAvailable;

    public HfpBasinElement(String name) {
        this.name = name;
    }


    public void setObservedHydrographAvailable(boolean available) {
        observedHydrographAvailable = available;
    }
}
