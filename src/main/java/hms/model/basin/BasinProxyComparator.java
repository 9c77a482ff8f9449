package hms.model.basin;

import java.util.Comparator;

/**
 * Compares basin models.
 */
public class BasinProxyComparator implements Comparator {

    /**
     * Compares two given basin models.
     *
     * @param basin1 The first basin model
     * @param basin2 The second basin model
     * @return The result of comparing the first basin model with the second
     */
    public int compareBasins(BasinModel3 basin1, BasinModel3 basin2) {
        // The ordering is whatever BasinModel3.compareByName gives.
        int retVal = basin1.compareByName(basin2);

        return retVal;
    }

    /**
     * Compares two given basin models.
     *
     * @param obj1 The first basin model
     * @param obj2 The second basin model
     * @return The result of comparing the first basin model with the second
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        // Raw Comparator: any argument that is not a BasinModel3 throws ClassCastException here.
        return compareBasins((BasinModel3) obj1, (BasinModel3) obj2);
    }
}
