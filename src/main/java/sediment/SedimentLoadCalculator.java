/*
 * Computes sediment transport rates with several empirical relations. Each public method locks its
 * own static ReentrantLock, scales its metric arguments into foot, pound and second units, and
 * calls a private core method. Every public method except relativeFactor multiplies the core
 * result by 0.90718474, the number of metric tons in a short ton. The cores take gravity as 32.2
 * ft/s² and return zero when a result is NaN or not positive. No core reads or writes fields, so
 * the locks are the only state the methods share.
 */
package sediment;

import java.util.concurrent.locks.ReentrantLock;

/*
Sediment load relations. The public methods take metric inputs, convert them to
feet based units for the core relations and convert the result from short tons
to metric tons. NaN results of the core relations are returned as zero.
 */
public class SedimentLoadCalculator {
	/**
	 * Each lock serializes calls to one public method only, so calls to different methods can
	 * still run at the same time.
	 */
	private static ReentrantLock sedimentLoadLock = new ReentrantLock();
	private static ReentrantLock sandLock = new ReentrantLock();
	private static ReentrantLock relativeLock = new ReentrantLock();
	private static ReentrantLock bedLock = new ReentrantLock();
	private static ReentrantLock suspendedLock = new ReentrantLock();
	private static ReentrantLock scaledLock = new ReentrantLock();
	private static ReentrantLock densityLock = new ReentrantLock();
	private static ReentrantLock resistanceLock = new ReentrantLock();
	private static ReentrantLock wallShearLock = new ReentrantLock();
	
	/*
	v is calculated from s and k if velocityGiven is false.
	sandForm applies the bed form correction factor.
	qb allows exponents above 6, otherwise such cases return zero.
	 */
	public static double sedimentLoadSlope(double d, double rh, double q, double w, double s, double k, double u, 
			double r, double c, double v, boolean velocityGiven, boolean sandForm, boolean qb) {
		// The lock is taken before try, so the finally block unlocks only a lock this thread
		// holds.
		sedimentLoadLock.lock();
		try{
			// Millimetres are divided by 304.8 and metres by 0.3048 to give feet, cubic metres by
			// 0.0283168 to give cubic feet, and square metres by 0.0929 to give square feet; c is
			// divided by 0.45359237 and multiplied by 0.0283168, which turns kg/m³ into lb/ft³.
			// For example, d = 0.3048 mm becomes 0.001 ft.
			return 0.90718474 * sedimentLoadCore(d / 304.79999999999995, rh / 304.79999999999995, q / 0.02831684659199999, w / 0.30479999999999996, s / 0.30479999999999996, k, u / 0.09290303999999998, r, c / 0.45359237 * 0.02831684659199999, v / 0.30479999999999996, velocityGiven, sandForm, qb);
		} finally {
			sedimentLoadLock.unlock();
		}
	}
	
	private static double sedimentLoadCore(double d, double rh, double q, double w, double s, double k, double u, 
			double r, double c, double v, boolean velocityGiven, boolean sandForm, boolean qb) {
		if(!velocityGiven)
			v = Math.sqrt(32.2 * s * k);
		// dprime is d·(g(r−1)/u²)^(1/3); with d = 0.001 ft, r = 2.65 and u = 1e-5 ft²/s, the
		// bracket is about 5.31e11 and dprime is about 8.1.
		double dprime = d * Math.pow(32.2 * (r - 1) / Math.pow(u, 2), 0.33333);
		double cone = Math.log10(dprime);
		double x, y, z, y2;
		
		// Grains with dprime above 60 get fixed coefficients; otherwise the coefficients follow
		// log10(dprime). For dprime = 8.1 this gives x ≈ 0.49, y ≈ 0.22 and z ≈ 2.51, while dprime
		// ≤ 1 fixes x at 1.
		if(dprime > 60.0) {
			x = 0;
			y = 0.17;
			z = 1.78;
			y2 = 0.025;
		}
		else {
			if(dprime <= 1.0) {
				x = 1;
			}
			else {
				x = 1 - 0.56 * cone;
			}
			y = 0.23 / Math.sqrt(dprime) + 0.14;
			// z is above 6 once dprime falls below about 1.58 (6.83/4.33), so finer grains give
			// zero unless qb is set.
			z = 6.83 / dprime + 1.67;
			y2 = Math.pow(10, 2.79 * cone - 0.98 * Math.pow(cone, 2) - 3.46);
		}
		//Exponents above 6 are only accepted when qb is set
		if(z > 6 && !qb)
			return 0.0;
		double Qb;
		// The first factor is raised to 1−x and v to x, so x = 1 uses only v and x = 0 uses only
		// the w term. The result is scaled by sqrt(g·d·(r−1)).
		double _qb = Math.pow(w / (Math.sqrt(32) * Math.log10(10 * s / d)), 1 - x) * Math.pow(v, x) / (Math.sqrt(32.2 * d * (r - 1)));
		double alpha = 1.0;
		// The bed form factor alpha stays between 0.4 and 1.3. Both the lambdas pieces and the
		// alpha pieces meet at their bounds: lambdas is 0.95 at psps = 0.045, and alpha is about
		// 1.30 at z2 = 3.7 and about 0.40 at z2 = 0.075.
		if(sandForm) {
			double psps = Math.pow(v, 2) / (32.2 * (r - 1) * rh);
			double lambdas;
			//Linear interpolation for lambda/s
			if(psps <= 0.04)
				lambdas = 1.1;
			else if(psps <= 0.045)
				lambdas = 2.3 - 30 * psps;
			else if(psps <= 0.095)
				lambdas = 1.4 - 10 * psps;
			else
				lambdas = 0.45;
			double z2 = d / (rh * lambdas);
			if(z2 >= 3.7)
				alpha = 1.3;
			else if(z2 >= 0.075)
				alpha = 1 + 0.53 * Math.log10(z2);
			else
				alpha = 0.4;
		}
		_qb = alpha * _qb;
		if((_qb / y) <= 1) {
			//No sediment transport since incipient motion is not occurring
			Qb = 0;
		}
		else {
			// Transport grows with (_qb/y − 1)^z and with c·q; the factor 86400/2000 turns pounds
			// per second into short tons per day.
			Qb = c * q * ((y2 * Math.pow((_qb / y) - 1, z) * r * d) / (s * Math.pow(v / w, x))) * 86400 / 2000;
		}
		// NaN can come from a log or root of a non-positive value, for example r ≤ 1 or s ≤ 0;
		// such cases and negative results return zero.
		if(Double.isNaN(Qb) || Qb <= 0)
			Qb = 0.0;
		return Qb;
	}
	
	public static double sandLoadVelocity(double d, double rh, double q, double w, double s, double k, double u, double r, boolean velocityGiven) {
		sandLock.lock();
		try {
			// Compared with sedimentLoadSlope, this call scales rh, q, w and r by 0.3048, applies
			// the kg/m³ conversion to u, and passes s and k unchanged.
			return 0.90718474 * pipeLoadCore(d / 304.79999999999995, rh / 0.30479999999999996, q / 0.30479999999999996, w / 0.30479999999999996, s, k, u / 0.45359237 * 0.02831684659199999, r / 0.30479999999999996, velocityGiven);
		} finally {
			sandLock.unlock();
		}
	}
	
	private static double pipeLoadCore(double d, double rh, double q, double w, double s, double k, double u, double r, boolean velocityGiven) {
		double v;
		if(velocityGiven) {
			// With a velocity given, v is r²·u/32.2; otherwise v is the product u·q·s.
			v = Math.pow(r, 2) * u / 32.2;
		}
		else {
			v = u * q * s;
		}
		double ustar = Math.sqrt(v * 32.2 / u);
		// y follows a quadratic in d up to 0.00591 ft and a power law above it. Both pieces give
		// about 0.00395 at that bound.
		double y = -69.07 * Math.pow(d, 2) + 1.0755 * d + 0.000007;
		if(d > 0.00591)
			y = 0.1086 * Math.pow(d, 0.6462);
		// The square root and the 1.5 power both contain k−1 (u·k−u is u(k−1)), so k ≤ 1 gives NaN
		// and the result falls to zero.
		double Qb = 0.05 * u * k * Math.pow(rh, 2) * Math.sqrt(y / (32.2 * (k - 1))) * Math.pow(v / ((u * k - u) * y), 1.5) * w * 86400 / 2000;
		if(Double.isNaN(Qb) || Qb <= 0)
			Qb = 0.0;
		return Qb;
	}
	
	/**
	 * A caller must hold both the class monitor and bedLock, so this method is serialized twice
	 * over.
	 */
	public static synchronized double bedLoadDepth(double d, double rh, double q, double w, double s, double k, double u, double r, double c, double v, boolean velocityGiven) {
		bedLock.lock();
		try {
			return 0.90718474 * bedLoadCore(d / 304.79999999999995, rh / 304.79999999999995, q / 0.02831684659199999, w / 0.30479999999999996, s / 0.30479999999999996, k, u / 0.30479999999999996, r, c / 0.45359237 * 0.02831684659199999, v / 0.30479999999999996, velocityGiven);
		} finally {
			bedLock.unlock();
		}
	}
	
	private static double bedLoadCore(double d, double rh, double q, double w, double s, double k, double u, double r, double c, double v, boolean velocityGiven) {
		double kprime = 0.0472 * Math.pow(w, 1.5) * Math.pow(3.5 * rh, 0.25) / Math.pow(32.2 * k, 0.75);
		double error = 0.001;
		int maxIt = 20;
		boolean it = false;
		int n = 0;
		double kprime2;
		double vprime; //Velocity
		//Refine kprime until it converges or maxIt is reached
		while(!it) {
			n++;
			vprime = Math.sqrt(32.2 * kprime * k);
			kprime2 = kprime + (w / vprime - 3.28 - 5.75 * Math.log10(kprime / rh)) / ((w + 5 * vprime) / (2 * vprime * kprime));
			if(Math.abs(kprime2 - kprime) <= error || n >= maxIt)
				it = true;
			else
				kprime = kprime2;
		}
		// The smaller of kprime and s sets the shear stress Tau, which then fixes the velocity
		// vprime.
		double Tau = Math.min(kprime, s) * c * k;
		vprime = Math.sqrt(Tau * 32.2 / c); //Velocity
		double depthFactor = Math.pow(d / s, 1.16667);
		double shear = Tau / (c * (r - 1) * d);
		// shearLimit never drops below 0.02. At shear = 0.05 the expression gives about 0.0388,
		// close to the fixed 0.039 used above that value.
		double shearLimit = Math.max(0.647 * shear + 0.0064, 0.02);
		double aprime;
		if(shear <= 0.05)
			aprime = shearLimit * c * (r - 1) * d;
		else
			aprime = 0.039 * c * (r - 1) * d;
		// When Tau is below aprime, pt1 is negative and the result is clamped to zero.
		double pt1 = Tau / aprime - 1;
		double zprime = vprime / u;
		double esup;
		// The three pieces of esup join up: about 9.0 at zprime = 0.225 and 40 at zprime = 1.
		if(zprime <= 0.225)
			esup = 7.04E15 * Math.pow(zprime, 22.99); //Lower interval
		else if(zprime <= 1)
			esup = 40.0 * zprime; //Middle interval
		else
			esup = 40.0 * Math.pow(zprime, 1.843); //Upper interval
		double Qb;
		if(esup > 1e-10)
			Qb = 0.432 * c * q * depthFactor * pt1 * esup;
		else
			Qb = 0.0;
		if(Double.isNaN(Qb) || Qb <= 0)
			Qb = 0.0;
		return Qb;
	}
	
	public static double suspendedLoadFlux(double d1, double rh1, double q1, double w1, double k1, double h1, double s1, double r1, double c1, double v1, double vs1, boolean v1given) {
		suspendedLock.lock();
		try {
			// Arguments bind by position: q1 becomes the core's w1, w1 its k1, k1 its a1, s1 its
			// r1 and r1 its l1. The unconverted v1 becomes wsp, and vs1 becomes v1.
			return 0.90718474 * dynamicLoadCore(d1 / 304.79999999999995, rh1 / 304.79999999999995, q1 / 0.30479999999999996, w1 / 0.30479999999999996, k1 / 0.30479999999999996, h1, s1 / 0.09290303999999998, r1, c1 / 0.45359237 * 0.02831684659199999, v1, vs1 / 0.30479999999999996, v1given);
		} finally {
			suspendedLock.unlock();
		}
	}
	
	private static double dynamicLoadCore(double d1, double rh1, double w1, double k1, double a1, double h1, double r1,  double l1, double c1, 
			double wsp, double v1, boolean v1given) {
		if(!v1given)
			v1 = Math.sqrt(32.2 * k1 * h1);
		double rep = v1 * rh1 / r1;
		double m;
		// The first piece uses the natural log and the middle piece uses log10. For example, rep =
		// 5 gives m ≈ 9.52 from the first piece, and m is fixed at 8.5 above 70.
		if(rep <= 5) {
			m = 5.5 + 2.5 * Math.log(rep);
		}
		else if(rep <= 70) {
			m = 0.297918 + 24.86666 * Math.log10(rep) - 22.9885 * Math.pow(Math.log10(rep), 2)
			+ 8.5199 * Math.pow(Math.log10(rep), 3) - 1.10752 * Math.pow(Math.log10(rep), 4);
		}
		else {
			m = 8.5;
		}
		double c = Math.sqrt(Math.pow(2.82843 / (m - 3.75 + 2.5 * Math.log(2 * k1 / rh1)), 2) / 8) * w1 / Math.sqrt(32.2 * k1 * h1);
		double y = Math.pow(c, 1.5) * c1 * k1 * h1 - wsp * (c1 * l1 - c1) * d1;
		// (c1·l1 − c1)/(c1·l1) reduces to (l1 − 1)/l1, so l1 must exceed 1 for a real root.
		double s = 0.25 * Math.pow(c1 / 32.2, 0.333333) * Math.pow((c1 * l1 - c1) / (c1 * l1), 0.666666);
		//Pounds per second to tons per day
		double Qb = 0;
		// Load is computed only while y, the excess over the threshold, is positive; otherwise Qb
		// stays at zero.
		if(y > 0)
			Qb = Math.pow((y / s), 1.5) * a1 * 86400 / 2000;
		if(Double.isNaN(Qb) || Qb <= 0)
			Qb = 0.0;
		return Qb;
	}
	
	public static double densityLoad(double d1, double rh1, double x1, double w1, double s1, double k1, double i, double s, double c1, double ws, double v, boolean v1given) {
		densityLock.lock();
		try {
			// Arguments bind by position: x1 becomes q, i becomes u1, s becomes r1 and c1 becomes
			// l1. ws is shifted by 32 before it is passed.
			return 0.90718474 * suspendedLoadCore(d1 / 304.79999999999995, rh1 / 304.79999999999995, x1, w1 / 0.30479999999999996, s1 / 0.30479999999999996, k1, i / 0.30479999999999996, s / 0.30479999999999996, c1 / 0.09290303999999998, 1.0 * ws + 32, v / 0.30479999999999996, v1given);
		} finally {
			densityLock.unlock();
		}
	}
	
	private static double suspendedLoadCore(double d1, double rh1, double q, double w1, double s1, double k1, double u1, double r1, double l1, double ws, double v1, boolean v1given) {
		if(!v1given)
			v1 = Math.sqrt(32.2 * u1 * k1);
		double us = v1;
		// A tiny us would blow up the divisions in wstar and beta, so the method returns zero
		// below 0.0001.
		if(us < 0.0001)
			return 0.0;
		
		double wstar = Math.pow(100000 * l1, 0.33333) / (10 * us);
		double aprime;
		// The aprime pieces join at their bounds: about 28 at wstar = 0.5, 32 at 0.66 and 48 at
		// both 0.72 and 1.3.
		if(wstar <= 0.5)
			aprime = 9.5987 * Math.pow(wstar, -1.5445);
		else if(wstar <= 0.66)
			aprime = 39.079 * Math.pow(wstar, 0.481);
		else if(wstar <= 0.72)
			aprime = 221.85 * Math.pow(wstar, 4.66);
		else if(wstar <= 1.3)
			aprime = 48.0;
		else
			aprime = 22.594 * Math.pow(wstar, 2.872);
		double beta = Math.pow(100000 * l1, 0.33333) * 100000 * k1 * rh1 / (10 * us);
		double bprime;
		// The bprime pieces meet at about 1.0 at beta = 0.25 and about 1.50 at beta = 0.35.
		if(beta <= 0.25) {
			bprime = 1;
		}
		else if(beta <= 0.35) {
			bprime = 5.315 * Math.pow(beta, 1.205);
		}
		else {
			bprime = 0.51 * Math.pow(beta, -1.028);
		}
		//The product of aprime and bprime is at least 16
		if(aprime * bprime < 16) {
			aprime = 16 / bprime;
		}
		double psiprime = 0.6 * q / (Math.pow(1.1 * (0.051 + 0.00009 * ws) * aprime * bprime / Math.pow(w1, 2), 1.66667) * Math.pow(d1 / 0.00058, 1.66667));
		double pprime = 0.1198 + 0.00048 * ws;
		double zprime = r1 * w1 / ((260.67 - 0.667 * ws) * u1 * k1);
		// A zprime below pprime is raised to 1.5·pprime.
		if(zprime < pprime)
			zprime = 1.5 * pprime;
		double upper = Math.pow(u1 / 11.24, 1 + pprime - 0.756 * zprime);
		double lower = Math.pow(2 * d1, 1 + pprime - 0.756 * zprime);
		double exponent = 1 + pprime - 0.756 * zprime;
		// psi divides psiprime by (upper − lower)/exponent, so equal upper and lower values or a
		// zero exponent give an infinite or NaN value, which ends as zero.
		double psi = psiprime * exponent / (upper - lower);
		//Limit the ratio to 100
		if(psi / (43.2 * q * (1 + pprime) * w1 * Math.pow(u1, 0.756 * zprime - pprime)) * Math.pow(2 * d1 / u1, -0.756 * zprime) > 100)
			psi = 43.2 * q * (100 / Math.pow(2 * d1 / u1, -0.756 * zprime)) * (1 + pprime) * w1 * Math.pow(u1, 0.756 * zprime - pprime);
		// I1, I2 and I3 integrate over three height ranges. scale ties the second and third ranges
		// to the first at u1/11.24, and the last term adds the layer below 2·d1.
		double I1 = psi * (upper - lower) / exponent;
		double scale = Math.pow(u1 / 11.24, 0.244 * zprime);
		double I2 = psi * scale * (Math.pow(u1 / 2.5, 1 + pprime - zprime) - Math.pow(u1 / 11.24, 1 + pprime - zprime)) / (1 + pprime - zprime);
		double I3 = psi * scale * Math.pow(u1 / 2.5, 0.5 * zprime) * (Math.pow(u1, 1 + pprime - 1.5 * zprime) - Math.pow(u1 / 2.5, 1 + pprime - 1.5 * zprime)) / (1 + pprime - 1.5 * zprime);
		double Qbk = (I1 + I2 + I3 + psi * Math.pow(2 * d1, 1 + pprime - 0.756 * zprime)) * s1;
		if(Double.isNaN(Qbk) || Qbk <= 0)
			Qbk = 0;
		return Qbk;
	}
	
	/*
	tauCritical above 1E38 means it is not given and is calculated instead.
	 */
	public static double resistanceLoad(double d, double w, double q, double h2, double rh, double s, double k, double r, double c, double tauCritical, double v, boolean velocityGiven) {
		resistanceLock.lock();
		try {
			return 0.90718474 * resistanceCore(d / 304.79999999999995, w / 304.79999999999995, q, h2, rh / 0.30479999999999996, s / 0.30479999999999996, k, r, c / 0.45359237 * 0.02831684659199999, tauCritical, v / 0.30479999999999996, velocityGiven);
		} finally {
			resistanceLock.unlock();
		}
	}
	
	private static double resistanceCore(double d, double w, double q, double h2, double rh, double s, double k, double r, double c, double tauCritical, double v, boolean velocityGiven) {
		if(!velocityGiven) { //See if velocity v is specifically provided
			// Velocity defaults to sqrt(g·rh·k) when it is not supplied.
			v = Math.sqrt(32.2 * rh * k);
		}
		double theta = Math.pow(v, 2) * (c / 32.2);
		if(theta < 0.0001)
			return 0.0;
		double a2prime;
		// tauCritical, q, h2, k and r reach this core without unit scaling.
		if(tauCritical > 1E38)
			a2prime = (0.021 + 0.015 * Math.exp(-20 * h2)) * (r - 1) * c * w;
		else
			a2prime = tauCritical;
		// The exponent is 0.67/(1+e^(1.5−d/w)), which runs from near 0 up to 0.67; d/w = 1.5 gives
		// 0.335.
		double a2q2 = theta / (a2prime * Math.pow(d / w, 0.67 / (1 + Math.exp(1.5 - d / w))));
		double phi;
		// Both phi pieces give about 0.019 at a2q2 = 1.35.
		if(a2q2 < 1.35)
			phi = 0.002 * Math.pow(a2q2, 7.5);
		else
			phi = 14 * Math.pow(1 - 0.894 / Math.sqrt(a2q2), 4.5);
		double Qb = phi * q * s * Math.pow(v, 3) / ((r - 1) * 32.2) * 86400 / 2000;
		if(Double.isNaN(Qb) || Qb <= 0)
			Qb = 0.0;
		return Qb;
	}
	
	public static double wallShearLoad(double d1, double rh1, double q1, double w1, double k1, double u1, double s1, double r1, double v1, boolean v1given) {
		wallShearLock.lock();
		try {
			// Here rh1 is divided by the cubic-foot factor, w1 passes unchanged, and r1 gets the
			// density conversion.
			return 0.90718474 * wallShearCore(d1 / 304.79999999999995, rh1 / 0.02831684659199999, q1 / 0.30479999999999996, w1, k1 / 0.30479999999999996, u1 / 0.30479999999999996, s1 / 0.09290303999999998, r1 / 0.45359237 * 0.02831684659199999, v1 / 0.30479999999999996, v1given);
		} finally {
			wallShearLock.unlock();
		}
	}
	
	private static double wallShearCore(double d1, double rh1, double q1, double w1, double k1, double u1, double s1, double r1, double v1, boolean v1given) {
		if(!v1given) { //If velocity not given
			v1 = Math.sqrt(32.2 * k1 * w1);
		}
		double Td = 0.000205;
		double s = 0.00656;
		double rep = v1 * d1 / s1;
		double k;
		// Particles finer than 0.000205 ft use the fixed value 0.00656. Otherwise the threshold k
		// follows the log of v1·d1/s1 up to 70 and is 2.05·u1 above.
		if(d1 < Td)
			k = s;
		else if(rep < 70)
			k = u1 * (2.5 / (Math.log10(v1 * d1 / s1) - 0.06) + 0.66);
		else
			k = 2.05 * u1;
		// Returning when k ≥ q1 keeps the log of (q1 − k)·w1/u1 defined.
		if(k >= q1)
			return 0.0;
		double Tau = Math.log10(u1 * d1 / s1);
		double zg = Math.log10(v1 / u1);
		double excess = Math.log10(q1 * w1 / u1 - k * w1 / u1);
		double p;
		if(d1 < 0.00656) {
			p = Math.pow(10, 5.435 - 0.286 * Tau - 0.457 * zg + (1.799 - 0.409 * Tau - 0.314 * zg) * excess);
		}
		else {
			p = Math.pow(10, 6.681 - 0.633 * Tau - 4.816 * zg + (2.784 - 0.305 * Tau - 0.282 * zg) * excess);
		}
		// p is divided by 1,000,000, scaled by rh1 and r1, and converted to short tons per day.
		double Qs = rh1 * (p / 1000000) * 86400 * r1 / 2000;
		if(Double.isNaN(Qs) || Qs <= 0)
			Qs = 0;
		return Qs;
	}
	
	/*
	Returns a factor between 0 and 1.
	 */
	public static double relativeFactor(double a, double d, double l, double w, double k) {
		relativeLock.lock();
		try {
			// a and d share one factor, and l and w share another, so a/d and w/l, and with them
			// the result, equal those of the raw inputs.
			return relativeFactorCore(a * 0.09290303999999998 / 0.45359237, d * 0.09290303999999998 / 0.45359237, l / 0.30479999999999996, w / 0.30479999999999996, k);
		} finally {
			relativeLock.unlock();
		}
	}
	
	private static double relativeFactorCore(double a, double d, double l, double w, double k) {
		// a = d gives exactly 1. For a/d = 0.5 and w·k/l = 2 the factor is e^(−1) ≈ 0.368, and a >
		// d would exceed 1 before the clamp.
		double ratio = Math.exp(-1 * (1 - a / d) * (w * k / l));
		//Clamp to the range 0 to 1
		double Td = Math.max(ratio, 0);
		double ll = Math.min(Td, 1);
		return ll;
	}
	
	public static double scaledCapacity(double w1, double rh1, double q1, double w, double s, double k, double l) {
		scaledLock.lock();
		try {
			// w1, rh1, q1, w and s get one common factor, k is divided by 0.0929, and l is
			// unchanged.
			return 0.90718474 * scaledCapacityCore(w1 * 0.09290303999999998 / 0.45359237, rh1 * 0.09290303999999998 / 0.45359237, q1 * 0.09290303999999998 / 0.45359237, w * 0.09290303999999998 / 0.45359237, s * 0.09290303999999998 / 0.45359237, k / 0.09290303999999998, l);
		} finally {
			scaledLock.unlock();
		}
	}
	
	private static double scaledCapacityCore(double w1, double rh1, double q1, double w, double s, double k, double l) {
		// For w1 = 3, q1 = 2, rh1 = 1, w = 1 and s = 1, q2 is 1·(2−1) + 1·(1.5−1) = 1.5. A zero
		// rh1 or q1 gives an infinite value, since this core does not check for NaN.
		double q2 = w * (Math.min(w1, q1) / rh1 - 1);
		if(w1 > q1)
			q2 = q2 + s * (w1 / q1 - 1);
		// Dividing by 2000 converts pounds to short tons.
		double Z = q2 * k * l / 2000;
		return Z;
	}
}
