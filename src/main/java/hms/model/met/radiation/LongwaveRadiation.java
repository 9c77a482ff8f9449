/*
 * Estimates longwave and cloud-affected surface radiation for one fixed latitude and longitude.
 * calcNetLongwave adds a clear-sky emissivity term, built from air temperature and humidity, to
 * per-layer cloud contributions. Where an effective cloud value is absent, it fills one in from
 * latitude- and season-dependent coefficients. calcLongwaveAt instead works from the cloud cover
 * stored by updateCloudCover, so that method must run first. It turns the time into a day of year
 * and decimal hour, gets a solar zenith angle, and when the sun is up runs a three-layer
 * polynomial regression over the coefficient tables, overwriting the clear-sky and cloudy
 * component fields on each call.
 */
package hms.model.met.radiation;

import hms.model.met.cloudcover.CloudLayerValues;
import hms.model.met.cloudcover.CloudLayer;

import java.time.LocalDateTime;

public class LongwaveRadiation {
	/**
	 * Fixed at construction. calcNetLongwave uses it to pick the latitude band and season and
	 * inside the cloud-correction cosine; calcLongwaveAt passes it to the zenith-angle
	 * calculation.
	 */
	private final double latitude;
	/**
	 * Passed to the zenith-angle calculation after being wrapped into the -180 to 180 range; the
	 * field itself is left unchanged.
	 */
	private final double longitude;

	/**
	 * Created lazily by updateCloudCover and reused on later updates. Only calcLongwaveAt reads
	 * it; calcNetLongwave uses its own cloud argument instead.
	 */
	private CloudLayerValues cloudCover;
	/**
	 * Surface reflectance that calcCloudyFlux reads when forming its denominator.
	 */
	private double reflectance;
	/**
	 * Clear-sky part of the last calcLongwaveAt result; set to 0 when the sun is at or below the
	 * horizon or the total is not positive.
	 */
	private double clearSkyFlux;
	/**
	 * Cloudy part from the last call, equal to the total minus the clear-sky part.
	 */
	private double cloudyFlux;

	/**
	 * Indexed as [season][latitude band][layer][coefficient]. Layer rows run low, middle, high,
	 * and each row holds c0..c3 of c0 - c1 * (1 - |cos(c2 * (lat - c3))|).
	 */
	private static final double[][][][] cloudCorrectionCoefficients = {
		{
			{
				{1.05, .6, 5.0, 25.0},
				{4.1, 0.3, 4.0, 25.0},
				{7.0, 1.5, 3.0, 30.0}
			},
			{
				{1.05, .6, 1.5, 25.0},
				{4.1, 2.0, 1.7, 25.0},
				{7.0, 1.5, 3.0, 30.0}
			}
		},

		{
			{
				{1.15, .45, 5.0, 25.0},
				{4.4, 0.3, 4.0, 25.0},
				{7.0, 1.5, 3.0, 30.0}
			},
			{
				{1.15, .6, 1.5, 25.0},
				{4.4, 1.2, 3.0, 25.0},
				{7.0, 1.5, 3.0, 30.0}
			}
		}
	};

	/**
	 * Rows of cubic coefficients in the cosine of the zenith angle. calcCloudyFlux picks the row
	 * by layer position (0 high, 1 middle, 2 low), as it also does for cloudyAbsorptionA.
	 */
	private static final double[][] cloudFreeAbsorptionA = {
		{.12395, -0.34765, .39478, -0.14627},
		{.15325, -0.39620, .42095, -0.14200},
		{.15946, -0.42185, .48800, -0.18492},
		{.27436, -0.43132, .26920, -0.00447}
	};

	/**
	 * Same cubic form, but calcCloudyFlux picks the row by layer source index minus one, as for
	 * cloudyAbsorptionB and cloudEmissionCoefficients. Source indexes 1 to 4 therefore map to rows
	 * 0 to 3.
	 */
	private static final double[][] cloudFreeAbsorptionB = {
		{.25674, -0.18077, -0.21961, .25272},
		{.42111, -0.04002, -0.51833, .40540},
		{.61394, -0.01469, -0.17400, .14215},
		{.69143, -0.14419, -0.05100, .06682}
	};

	private static final double[][] cloudyAbsorptionA = {
		{.76977, .49407, -0.44647, .11558},
		{.69318, .68227, -0.64289, .17910},
		{.68679, .68679, -0.71463, .22339},
		{.55336, .61511, -0.29816, -0.06663}
	};

	private static final double[][] cloudyAbsorptionB = {
		{.63547, .35229, .08709, -0.22902},
		{.43562, .26094, .36428, -0.38556},
		{.23865, .20143, -0.01183, -0.07892},
		{.15785, .32410, -0.14458, .01457}
	};

	/**
	 * With c the zenith cosine and e the cloud value, each row k gives the blending weight (k0 +
	 * k1 c + k2 e + k3 c e + k4 c^2 + k5 e^2) * e, which is clamped afterwards.
	 */
	private static final double[][] cloudEmissionCoefficients = {
		{.675, -3.432, 1.929, .842, 2.693, -1.354},		// HIGH610		(1)
		{1.552, -1.957, -1.762, 2.067, .448, .932},		// MIDD675		(2)
		{1.429, -1.207, -2.008, .853, .324, 1.582},		// MIDD850		(3)
		{1.512, -1.176, -2.160, 1.420, -0.032, 1.422}	// MIDD610		(4)
	};

	public LongwaveRadiation(double lat, double lon) {
		latitude = lat;
		longitude = lon;
	}

	private CloudLayerValues getCloudCover() {
		return cloudCover;
	}

	/**
	 * Hard copy the input cloud cover data to a new CloudCover object. This way we can add missing cloud types.
	 */
	public void updateCloudCover(CloudLayerValues data) {
		if (cloudCover == null)
			cloudCover = new CloudLayerValues();

		this.cloudCover.copyFrom(data);

		// After the copy, a negative primary value is read as an absent layer: low defaults to
		// 0.53, middle and high to 0.
		if (cloudCover.getPrimaryValueForLayer(CloudLayer.LOW) < 0)
			cloudCover.setPrimaryValue(CloudLayer.LOW, 0.53);

		if (cloudCover.getPrimaryValueForLayer(CloudLayer.MIDDLE) < 0)
			cloudCover.setPrimaryValue(CloudLayer.MIDDLE, 0);

		if (cloudCover.getPrimaryValueForLayer(CloudLayer.HIGH) < 0)
			cloudCover.setPrimaryValue(CloudLayer.HIGH, 0);
	}

	private double getLatitude() {
		return this.latitude;
	}

	private double getLongitude() {
		return this.longitude;
	}

	/**
	 * Calculates the longwave radiation for the given day of year, cloud cover,
	 * air temperature and relative humidity (percent).
	 */
	public double calcNetLongwave(int juliandate, CloudLayerValues cloudCover, double ch, double cunits_sh) {
		double qlong;

		double stef = 5.669E-08;			// Stefan-Boltzmann constant
		double emiss_clear = clearSkyEmissivity(ch, cunits_sh);
		// Secondary values are the effective cloud values and primary values are the layer
		// fractions, both read from the argument rather than the stored field.
		double highlow = cloudCover.getSecondaryValueForLayer(CloudLayer.LOW);
		double hightop = cloudCover.getSecondaryValueForLayer(CloudLayer.MIDDLE);
		double highest = cloudCover.getSecondaryValueForLayer(CloudLayer.HIGH);
		double frctlow = cloudCover.getPrimaryValueForLayer(CloudLayer.LOW);
		double frcttop = cloudCover.getPrimaryValueForLayer(CloudLayer.MIDDLE);
		double frctest = cloudCover.getPrimaryValueForLayer(CloudLayer.HIGH);
		// Air temperature in Celsius; it is converted to kelvin in the flux term.
		double tair = ch;
		// A secondary value exactly equal to this sentinel, the negated largest float, counts as
		// missing.
		double IMISS = -3.4028234663852886E+38;
		/* -----------------------------------------------------------------------
                Select the coefficient set by latitude band and season.
		----------------------------------------------------------------------- */
		double latcloud = getLatitude();

		// Band 0 for latitude magnitudes under 25 and band 1 otherwise; for example, -30 gives
		// band 1.
		int nlat = 0;
		if (Math.abs(latcloud) >= 25) {
			nlat = 1;
		}

		// Season 0 covers days after 330 or before 65 north of the equator, and days 151 to 249
		// south of it. All other cases keep season 1, including latitude exactly 0. At lat 40 on
		// day 20 this gives nlat 1 and nseas 0.
		int nseas = 1;
		if (latcloud > 0) {
			if (juliandate > 330 || juliandate < 65) {
				nseas = 0;
			}
		}

		if (latcloud < 0) {
			if (juliandate > 150 && juliandate < 250) {
				nseas = 0;
			}
		}

		/* -----------------------------------------------------------------------
                The following statement adjusts the effective cloud cover for
                cases when the effective cloud cover information is not available.
		----------------------------------------------------------------------- */
		double gamlow;

		// A value is estimated only when it is missing and the layer has a positive fraction;
		// otherwise the secondary value is used as given. Example at lat 40, day 20, low row
		// {1.05, .6, 1.5, 25}: cos(22.5) is about -0.87, so gamlow is about 1.05 - .6 * 0.13,
		// roughly 0.97.
		if (highlow == IMISS && frctlow > 0.) {
			gamlow = cloudCorrectionCoefficients[nseas][nlat][0][0] - cloudCorrectionCoefficients[nseas][nlat][0][1]
					* (1. -
							Math.abs(Math.cos(cloudCorrectionCoefficients[nseas][nlat][0][2] * (latcloud
									- cloudCorrectionCoefficients[nseas][nlat][0][3]))
							));
		} else {
			gamlow = highlow;
		}

		double gamtop;

		if (hightop == IMISS && frcttop > 0.) {
			gamtop = cloudCorrectionCoefficients[nseas][nlat][1][0] - cloudCorrectionCoefficients[nseas][nlat][1][1]
					* (1. -
							Math.abs(Math.cos(cloudCorrectionCoefficients[nseas][nlat][1][2] * (latcloud
									- cloudCorrectionCoefficients[nseas][nlat][1][3]))
							));
		} else {
			gamtop = hightop;
		}

		double gamest;

		if (highest == IMISS && frctest > 0.) {
			gamest = cloudCorrectionCoefficients[nseas][nlat][2][0] - cloudCorrectionCoefficients[nseas][nlat][2][1]
					* (1. -
							Math.abs(Math.cos(cloudCorrectionCoefficients[nseas][nlat][2][2] * (latcloud
									- cloudCorrectionCoefficients[nseas][nlat][2][3]))
							));
		} else {
			gamest = highest;
		}

		/* -----------------------------------------------------------------------
                The following statements calculate the effective cloud cover fraction.
		----------------------------------------------------------------------- */
		double frcthm = frctest * (1. - frcttop) *
				(1. - frctlow);
		// Each upper layer counts only through the gaps below it. With low .5, middle .4 and high
		// .3, frctmd = .4 * .5 = .2 and frcthm = .3 * .6 * .5 = .09.
		double frctmd = frcttop * (1. - frctlow);

		// Layers whose weighted fraction is zero get an effective value of 0, so only covered
		// layers carry their gam into the sum.
		if (frctlow == 0.) {
			gamlow = 0.;
		}
		if (frctmd == 0.) {
			gamtop = 0.;
		}
		if (frcthm == 0.) {
			gamest = 0.;
		}
		
		/* -----------------------------------------------------------------------
                here use the effective cloud cover modified by the appropriate amounts
                of upper level clouds to calculate net longwave radiation.
		----------------------------------------------------------------------- */
		qlong = emiss_clear * stef * Math.pow(tair + 273.15, 4.)
				+ (frctlow * (94. - 5.8 * gamlow)
						+ frctmd * (94. - 5.8 * gamtop)
						+ frcthm * (94. - 5.8 * gamest));

		// The result is emissivity times sigma times the kelvin temperature to the fourth power,
		// plus fraction * (94 - 5.8 * gam) for each layer. For example, a layer with fraction .2
		// and gam 1 adds .2 * 88.2 = 17.64.
		return qlong;
	}

	/**
	 * This function calculates the clear sky emission coefficient.
	 */
	private double clearSkyEmissivity(double ch, double cunits_sh) {
		// Builds a saturation pressure from an exponential in kelvin temperature, then returns dni
		// times the seventh root of humidity percent * pressure * .01 / kelvin temperature. Zero
		// humidity gives 0.
		double epss = 461.;
		double epsw = 6.13;

		double ai = 3.166659;
		double bi = -0.00243;
		double dni = 1.24;

		// absolute air temperature
		double ti = 273.15 + ch;

		// psi1000tc = saturated partial pressure of water vapor at the air temperature;
		// the constant is 1 / 273.15
		double psi1000tc = epsw * Math.exp((ai + bi * ti) * Math.pow(10., 6.) / epss * (0.0036609921288669233 - 1. / ti));

		// ea24cm = emission coeff, i.e. atmosphere/surface radiation ratio.
		return dni * Math.pow((cunits_sh * psi1000tc * .01 / ti), 1. / 7.);
	}

	private double getReflectance() {
		return reflectance;
	}

	private void setClearSkyFlux(double clearSkyFlux) {
		this.clearSkyFlux = clearSkyFlux;
	}

	private void setCloudyFlux(double cloudyFlux) {
		this.cloudyFlux = cloudyFlux;
	}

	public double calcLongwaveAt(LocalDateTime time) {
		double fll;
		
		// Day of year plus a decimal hour; for example, 14:30 gives 14.5.
		int JD = time.getDayOfYear();
		double currentHour = time.getHour() + (double)time.getMinute() / 60.;
		// Set by updateCloudCover, which must have been called before any daytime call because
		// calcCloudyFlux reads from this value.
		CloudLayerValues clds = getCloudCover();

		double phi = getLatitude();
		double wlong = getLongitude();

		/* -----------------------------------------------------------------------
			Check to make sure that the longitude is +/- 180 deg.
		 ----------------------------------------------------------------------- */

		if (wlong <= -180.) {
			// Wraps into range: -190 becomes 170 and 200 becomes -160, while both -180 and 180 end
			// up as -180.
			wlong += 360.;
		}
		if (wlong >= 180.) {
			wlong -= 360.;
		}
		/* -----------------------------------------------------------------------
			Calculate the solar zenith angle
		----------------------------------------------------------------------- */
		double cosz = Sol.solarZenithAngle(JD, currentHour, phi, wlong);

		// The returned value is handled as an angle in degrees, since calcCloudyFlux converts it
		// to radians. At 90 or more the sun is at or below the horizon, so the result and both
		// stored components become 0 without reading cloud cover.
		if (cosz >= 90.) {
			fll = 0.;
			clearSkyFlux = 0.;
			cloudyFlux = 0.;
		} else {
			/* -----------------------------------------------------------------------
                calculate the surface flux under the current cloud cover
			----------------------------------------------------------------------- */
			fll = calcCloudyFlux(JD, cosz, clds);
		}

		return fll;
	}

	private double calcCloudyFlux(int JD, double coszi, CloudLayerValues clds) {
		// These arrays follow layer order 0 high, 1 middle, 2 low.
		double[] eps = new double[3];
		double[] epscld = new double[3];
		double delta;
		
		int[] nl = new int[3];
		
		// Fo scales both the total and the clear-sky result.
		double Fo = Sol.extraterrestrialRadiation(JD, coszi);
		
		// degrees to radians
		double cosz = Math.cos(coszi * 0.017453292519943295);
		// Powers of the cosine are computed once and reused by every cubic fit.
		double cosz2 = cosz * cosz;
		double cosz3 = cosz2 * cosz;
		
		//	Set the cloud mask according the model parmaterizations
		nl[0] = clds.getLayerSourceForLayer(CloudLayer.HIGH).getIndex();
		nl[1] = clds.getLayerSourceForLayer(CloudLayer.MIDDLE).getIndex();
		nl[2] = clds.getLayerSourceForLayer(CloudLayer.LOW).getIndex();
		
		eps[0] = clds.getPrimaryValueForLayer(CloudLayer.HIGH);
		eps[1] = clds.getPrimaryValueForLayer(CloudLayer.MIDDLE);
		eps[2] = clds.getPrimaryValueForLayer(CloudLayer.LOW);

		double[] ClearA = new double[3];
		double[] ClearB = new double[3];

		for (int jj = 0; jj < 3; jj++) {
			double ClearRelA = 0.;
			double freecmB = 0.;
			double cloudyB = 0.;
			double freecmA = 0.;
			double cloudyA = 0.;
			
			//	Select the appropriate form of the empirical regression formula based 
			//	on the cloud type.
			int npln = nl[jj] - 1;
			double epcld = eps[jj];
			
			if (npln >= 0) {
				//	Calculate the frequency of occurrence for the three cloud types
				ClearRelA = (cloudEmissionCoefficients[npln][0] + cloudEmissionCoefficients[npln][1] * cosz
						+ cloudEmissionCoefficients[npln][2] * epcld
						+ cloudEmissionCoefficients[npln][3] * cosz * epcld
						+ cloudEmissionCoefficients[npln][4] * cosz2
						+ cloudEmissionCoefficients[npln][5] * epcld * epcld) * epcld;

				// Clamps applied after the polynomial: values under .05 force weight 0 and values
				// above .95 force weight 1. For example, 0.97 gives 1, so only the B-table fits
				// are used.
				if (epcld < .05) {
					ClearRelA = 0.;
				}
				if (epcld > .95) {
					ClearRelA = 1.;
				}

				//	Calculate the polynomial regression equations
				if (ClearRelA > 0.) {
					freecmB = cloudFreeAbsorptionB[npln][0] + cloudFreeAbsorptionB[npln][1] * cosz
							+ cloudFreeAbsorptionB[npln][2] * cosz2
							+ cloudFreeAbsorptionB[npln][3] * cosz3;
					cloudyB = cloudyAbsorptionB[npln][0] + cloudyAbsorptionB[npln][1] * cosz
							+ cloudyAbsorptionB[npln][2] * cosz2
							+ cloudyAbsorptionB[npln][3] * cosz3;
				}
			}

			// The A-table fits are needed only when the weight leaves them some share.
			if (ClearRelA < 1.) {
				freecmA = cloudFreeAbsorptionA[jj][0] + cloudFreeAbsorptionA[jj][1] * cosz
						+ cloudFreeAbsorptionA[jj][2] * cosz2
						+ cloudFreeAbsorptionA[jj][3] * cosz3;
				cloudyA = cloudyAbsorptionA[jj][0] + cloudyAbsorptionA[jj][1] * cosz
						+ cloudyAbsorptionA[jj][2] * cosz2
						+ cloudyAbsorptionA[jj][3] * cosz3;
			}

			// A linear blend by the weight; at .25, ClearA is .25 * freecmB + .75 * freecmA.
			ClearA[jj] = ClearRelA * freecmB + (1 - ClearRelA) * freecmA;
			ClearB[jj] = ClearRelA * cloudyB + (1 - ClearRelA) * cloudyA;
			epscld[jj] = ClearB[jj] - ClearA[jj];
			// The difference ClearB - ClearA is floored at 0 before it enters the clear-sky
			// product.
			if (epscld[jj] < 0.) {
				epscld[jj] = 0.;
			}
		}

		//	Calculate the surface albedo and reflectivity
		double Ro = getReflectance();
		// The Alpha terms pair adjacent layers, or the lowest layer with the surface reflectance.
		// delta combines them with the squared B values to form the denominator.
		double Alpha1 = 1. - ClearA[0] * ClearA[1];
		double Alpha2 = 1. - ClearA[1] * ClearA[2];
		double Alpha0 = 1. - ClearA[2] * Ro;
		delta = Alpha0 * (Alpha1 * Alpha2 - ClearA[0] * ClearA[2] * ClearB[1] * ClearB[1])
				- Alpha1 * ClearA[1] * Ro * ClearB[2] * ClearB[2] - ClearA[0] * Ro
				* ClearB[1] * ClearB[1] * ClearB[2] * ClearB[2];
		
		
		//	Determine the total shortwave radiation flux on the surface
		double fll = ClearB[0] * ClearB[1] * ClearB[2] * Fo / delta;
		
		//	Determine the clear sky shortwave radiation
		double fclr = fll;
		double fcld = 0.;
		// A non-positive total zeroes all three outputs. Otherwise the clear-sky part is the
		// product of the three epscld values times Fo, and the cloudy part is the remainder, so
		// the two sum to the total.
		if (fclr <= 0.) {
			fll = 0.;
			fclr = 0.;
			fcld = 0.;
		} else {
			fclr = epscld[0] * epscld[1] * epscld[2] * Fo;
			fcld = fll - fclr;
		}

		//	Return clear sky and cloudy sky components for outside use
		setClearSkyFlux(fclr);
		setCloudyFlux(fcld);
		
		
		
		
		return fll;
	}
}
