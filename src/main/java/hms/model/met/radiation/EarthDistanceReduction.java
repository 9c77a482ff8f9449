/*
 * Returns the earth-distance reduction for an EarthDistanceReductionType, which takes a day of
 * year. Only BRAS_1990 is mapped, to BrasEarthDistanceReduction; every other value throws
 * IllegalArgumentException.
 */
package hms.model.met.radiation;

public interface EarthDistanceReduction {

    public static EarthDistanceReduction forType(EarthDistanceReductionType artt) {

        if (artt.equals(EarthDistanceReductionType.BRAS_1990)) {
            return new BrasEarthDistanceReduction();
        }

        throw new IllegalArgumentException("Unknown EarthDistanceReductionType");
    }

    public double earthDistanceFactor(double doy);

}
