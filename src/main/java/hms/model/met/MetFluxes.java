package hms.model.met;

/**
 * The turbulent fluxes between a surface and the air above it for one step. The two heat fluxes
 * are in W/m2 and positive from the surface to the air; the vapor flux is the water depth rate
 * (m/s) that the latent heat flux carries away, positive for evaporation or sublimation.
 */
public final class MetFluxes
{
	private final double sensible;
	private final double latent;
	private final double meltEnergy;

	public MetFluxes(double sensible, double latent, double meltEnergy)
	{
		this.sensible = sensible;
		this.latent = latent;
		this.meltEnergy = meltEnergy;
	}

	/** Sensible heat flux, W/m2, positive from the surface to the air. */
	public double getSensible()
	{
		return sensible;
	}

	/** Latent heat flux, W/m2, positive from the surface to the air. */
	public double getLatent()
	{
		return latent;
	}

	/** Water lost to (positive) or gained from (negative) the air, in m/s of liquid water. */
	public double getMeltEnergy()
	{
		return meltEnergy;
	}
}
