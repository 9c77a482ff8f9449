package hms.geo.maricopa;

import hms.basin.network.SubbasinRowBuilder2;

/**
 * One subbasin's Maricopa Clark characteristics computed from the river network: the centroid
 * length, the slope (converted by the polynomial fit for slopes above 200 ft/mi) and the
 * resistance coefficient Kb, weighted by the reach portions inside the subbasin.
 */
public class SubbasinCharacteristic {

    private final String name;
    private final String length;
    private final String slope;
    private final String kb;

    public SubbasinCharacteristic(String name, String length, String slope, String kb) {
        this.name = name;
        this.length = length;
        this.slope = slope;
        this.kb = kb;
    }

    public static SubbasinRowBuilder2 builder() {
        return new SubbasinRowBuilder2();
    }

    public String getName() {
        return name;
    }

    public String getLength() {
        return length;
    }

    public String getSlope() {
        return slope;
    }

    public String getKb() {
        return kb;
    }
}
