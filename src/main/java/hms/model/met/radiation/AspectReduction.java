/*
 * Maps an AspectReductionType to its implementation and declares the slope-and-aspect reduction it
 * computes. Only DUFFIE_AND_BECKMAN_1991 is accepted; UNDEFINED reaches the
 * IllegalArgumentException.
 */
package hms.model.met.radiation;

public interface AspectReduction {

    public static AspectReduction forType(AspectReductionType a) {

        if (a.equals(AspectReductionType.DUFFIE_AND_BECKMAN_1991)) {
            return new DuffieAndBeckmanAspectReduction();
        }

        throw new IllegalArgumentException("Unknown AspectReductionType");
    }

    public double aspectReduction(
            double slope,
            double aspect,
            double latitude,
            double hourAngle,
            double declination
    );

}
