// Stand-in for wcds.hfp.model.BlendLocation (outside library, not served): a blending location of a forecast as passed to the forecast host.
package wcds.hfp.model;

public class BlendLocation {
    private String name;
    private String blendMethod;
    private double taperTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setBlendMethod(String method) {
        blendMethod = method;
    }

    /** Hours. */
    public void setTaperTime(double hours) {
        taperTime = hours;
    }
}
