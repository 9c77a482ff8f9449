/*
 * Defines a fixed four-class scale of clay, silt, sand and gravel, reported as SIMPLE_4; in each
 * class after the first, the second number equals the first number of the class before it.
 */
package hms.model.basin.sediment;

public class Simple4GradeScale extends GradeScale implements GradeScale2 {
    private static final GrainSize[] SIZE_CLASSES = new GrainSize[]{
            new GrainSize("Clay", "PE3_D_Clay", 0.004, 0.002, GrainType.CLAY),
            new GrainSize("Silt", "PE3_D_Silt", 0.0625, 0.004, GrainType.SILT),
            new GrainSize("Sand", "PE3_D_Sand", 2.0, 0.0625, GrainType.SAND),
            new GrainSize("Gravel", "PE3_D_Gravel", 64.0, 2.0, GrainType.GRAVEL),
    };

    public Simple4GradeScale() {
        super(SIZE_CLASSES);
    }

    @Override
    public GradeScaleType getGradingScale() {
        return GradeScaleType.SIMPLE_4;
    }

    /**
     * Ignores copy, since every instance uses the same shared class table.
     */
    public Simple4GradeScale(Simple4GradeScale copy) {
        super(SIZE_CLASSES);
    }
}
