/*
 * Supplies a fixed twenty-grade sediment scale, from clay up to large boulders, to the shared
 * GradeScale base. Each grade's minimum equals the maximum of the grade before it, so the classes
 * cover 0.002 mm to 2048 mm without gaps or overlap.
 */
package hms.model.basin.sediment;

public class Agu20GradeScale extends GradeScale implements GradeScale2
{
	/**
	 * Define sediment grade constants to initialize the array of active
	 * grade descriptors.
	 */
	private static final GrainSize[] defaultGrades = {
		new GrainSize("Clay", "PE3_D_Clay", 4.0E-3, 2.0E-3, GrainType.CLAY),
		new GrainSize("VFSilt", "PE3_D_VFM", 8.0E-3, 4.0E-3, GrainType.SILT),
		new GrainSize("FSilt", "PE3_D_FM", 1.6E-2, 8.0E-3, GrainType.SILT),
		new GrainSize("MSilt", "PE3_D_MM", 3.1E-2, 1.6E-2, GrainType.SILT),
		new GrainSize("CSilt", "PE3_D_CM", 6.25E-2, 3.1E-2, GrainType.SILT),
		new GrainSize("VFSand", "PE3_D_VFS", 1.25E-1, 6.25E-2, GrainType.SAND),
		new GrainSize("FSand", "PE3_D_FS", 2.5E-1, 1.25E-1, GrainType.SAND),
		new GrainSize("MSand", "PE3_D_MS", 5.0E-1, 2.5E-1, GrainType.SAND),
		new GrainSize("CSand", "PE3_D_CS", 1.0, 5.0E-1, GrainType.SAND),
		new GrainSize("VCSand", "PE3_D_VCS", 2.0, 1.0, GrainType.SAND),
		new GrainSize("VFGravel", "PE3_D_VFG", 4.0, 2.0, GrainType.GRAVEL),
		new GrainSize("FGravel", "PE3_D_FG", 8.0, 4.0, GrainType.GRAVEL),
		new GrainSize("MGravel", "PE3_D_MG", 16.0, 8.0, GrainType.GRAVEL),
		new GrainSize("CGravel", "PE3_D_CG", 32.0, 16.0, GrainType.GRAVEL),
		new GrainSize("VCGravel", "PE3_D_VCG", 64.0, 32.0, GrainType.GRAVEL),
		new GrainSize("SmCobble", "PE3_D_SC", 128.0, 64.0, GrainType.COBBLE),
		new GrainSize("LgCobble", "PE3_D_LC", 256.0, 128.0, GrainType.COBBLE),
		new GrainSize("SmBoulder", "PE3_D_SB", 512.0, 256.0, GrainType.BOULDER),
		new GrainSize("MdBoulder", "PE3_D_MB", 1024.0, 512.0, GrainType.BOULDER),
		new GrainSize("LgBoulder", "PE3_D_LB", 2048.0, 1024.0, GrainType.BOULDER)
	};

	public Agu20GradeScale()
	{
		// Hands the static grade table to the base class. Each GrainSize computes its mean as the
		// square root of its minimum times its maximum; for example, VFSand gives sqrt(0.0625 ×
		// 0.125) ≈ 0.0884 mm.
		super(defaultGrades);
	}

	public Agu20GradeScale(final Agu20GradeScale attributes)
	{
		// Delegates copying to the base class's copy constructor.
		super(attributes);
	}

	/**
	 * Returns the grading scale value for this grade scale.
	 * @return the grade scale type.
	 */
	@Override
	public GradeScaleType getGradingScale()
	{
		// The getType, type and getScaleType defaults in GradeScale2 all resolve to this value.
		return GradeScaleType.AGU_20;
	}
}
