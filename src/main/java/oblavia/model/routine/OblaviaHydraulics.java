package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.holder.IntValue;

/**
 * Geometry and Manning flow helpers for oblavia barrels; every routine returns its results through
 * the holder arguments rather than a return value.
 */
public class OblaviaHydraulics {

	//     Get area and top width as function of depth for arch pipe spans.
	public static void archSpanTables(double B, // in - span
										int ar_code, // in - shape code of span
										DoubleValue a, // inout - cross section area
										DoubleValue top, // inout - top width
										DoubleValue r) { // inout - hydraulic radius
		double ans = 0.0;         //temp1 - table check value
		DoubleValue temp2 = new DoubleValue(0.0);         //out - temp interpolated value
		IntValue index = new IntValue(0);      //temp - interpolation index

		// Spans must stay in ascending order for the interpolation search; each column index lines
		// up with the same index in ar_table1..3.
		double[] x_arch =     {
				0.0,     20.083,   20.667,   21.5,     22.25,    22.833,   22.917,
				23.0,    23.75,    24.333,   24.5,     25.167,   25.75,    25.917,
				26.5,    27.25,    27.416,   28.167,   29.416,   30.083,   30.25,
				31.0,    31.583,   31.667,   31.75,    32.333,   32.5,     33.083,
				33.833,  34.0,     34.583,   34.667,   35.333
		};

		double[] ar_table1 = {
				0,       152,      214,      215,      224,      284,      275,
				234,     244,      309,      288,      283,      334,      294,
				347,     360,      317,      348,      412,      466,      399,
				412,     496,      483,      469,      553,      484,      570,
				587,     513,      590,      528,      607
		};

		double[] ar_table2 = {
				0,       2.99,     3.78,     3.73,     3.8,      4.45,     4.34,
				3.86,    3.93,     4.6,      4.37,     4.25,     4.74,     4.31,
				4.81,    4.88,     4.44,     4.7,      5.2,      5.63,     5.02,
				5.08,    5.77,     5.65,     5.53,     6.18,     5.6,      6.25,
				6.33,    5.73,     6.28,     5.79,     6.35
		};

		double[] ar_table3 = {
				0,       3.888,    5.172,    4.994,    5.065,    6.207,    5.993,
				5.101,   5.172,    6.349,    5.886,    5.6,      6.456,    5.672,
				6.528,   6.599,    5.779,    6.171,    7.027,    7.705,    6.599,
				6.67,    7.847,    7.598,    7.348,    8.525,    7.419,    8.596,
				8.668,   7.562,    8.489,    7.598,    8.561
		};

//     check if B is within bounds
		if (B > x_arch[32]) {
			// A span outside the table range ends the whole process through System.exit; the
			// message table is filled first so the caller-visible text is set before exit.
			MessageTable.messages[0] = "Span of " + B + " is greater than the maximum span of " + x_arch[32];
			MessageTable.messages[1] = "C_ARCH_F";
			int errorCount = 0;
			String errorCode = "C_P";
			System.exit(0);
		}
		// The lower bound is x_arch[1], not x_arch[0], because entry 0 is a zero padding point and
		// not a real span.
		if (B < x_arch[1]) {
			MessageTable.messages[0] = "Span of " + B + " is less than minimum span of " + x_arch[1];
			MessageTable.messages[1] = "C_ARCH_F";
			int errorCount = 0;
			String errorCode = "C_P";
			System.exit(0);
		}
		//  Check for values by iteration
		ans = InterpolationSearch.interpolate(B, x_arch, ar_table1, 33, ar_code, temp2, index);
		a.setValue(ans);
		ans = InterpolationSearch.interpolate(B, x_arch, ar_table2, 33, ar_code, temp2, index);
		top.setValue(ans);
		ans = InterpolationSearch.interpolate(B, x_arch, ar_table3, 33, ar_code, temp2, index);
		r.setValue(ans);

	}      //  end arch_span_tables

		//  Calculate partial and full-flow areas for Arch span barrels.
	public static void partialArchFlow(double y, // in - depth
										double b, // in - barrel height
										double rise, // in - barrel rise
										double n, // in - manning's value
										DoubleValue a, // inout - area of flow acrosssection
										DoubleValue top, // inout - width of top of flow profile
										DoubleValue r, // inout - hydraulic radius
										DoubleValue q, // inout - flowrate per barrel
										DoubleValue yc, // out - centroid depth
										DoubleValue betam) { // out - specified channel width for mannings
		DoubleValue yl = new DoubleValue(0.0);               //temp - lower Y interpolated value
		DoubleValue yu = new DoubleValue(0.0);               //temp - upper Y interpolated value
		double w_ratio = 0.0;       //temp - width ratio
		double c_ratio = 0.0;       //out - centroid ratio of depth/top width
		DoubleValue which = new DoubleValue(0.0);             //out - location where value is found

		double[] a_table1 = {
				0.0,     0.1,     0.2,     0.3,     0.4,
				0.5,     0.6,     0.7,     0.8,     0.9,
				1.0
		};
		double[] a_table2 = {
				0.0,  0.12,    0.25,    0.37,    0.48,
				0.59, 0.7,     0.8,     0.88,    0.96,
				1.0
		};
		double[] r_table = {
				0.0,  0.27,    0.51,    0.72,    0.9,
				1.05, 1.17,    1.23,    1.24,    1.19,
				1.0
		};
		double[] c_table = {
				0.0,    0.117,  0.238,  0.35,    0.457,  0.568,
				0.68,   0.783,  0.871,  0.959,  1.0
		};

		int ar_code = 2;
		DoubleValue at = new DoubleValue(0.0);             //local access - Arch span total area
		DoubleValue rt = new DoubleValue(0.0);             //local access - Arch span hydraulic radius
		DoubleValue c_top = new DoubleValue(0.0);          //local access - Arch span centriod depth

        /*-----------------------------------------------------------------------*/
        /*---    get total area & hydraulic radius for barrel                 ---*/
		/*---     - top corresponds to the specified rise                      --*/
		/*-----------------------------------------------------------------------*/
		// get total area @ barrel
		archSpanTables(rise, ar_code, at, rt, c_top);

//     Set area to 0 if depth less than zero or calculate other variables
		if (y <= 0.0) {
			a.setValue(0.0);
			r.setValue(0.0);
			top.setValue(0.0);
			yc.setValue(0.0);
			q.setValue(0.0);

			// With no depth, top is still set to a finite-difference slope of the area curve
			// between ratios 0.1 and 0.101, so a dry barrel reports a nonzero surface width.
			double t1 = 0.1;
			yl.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t1, which));
			double t2 = 0.101;
			yu.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t2, which));
			// Example: if the area ratio rises 0.0012 over the 0.001 step, top = at * 0.0012 / (b
			// * 0.001) = 1.2 * at / b.
			top.setValue(at.getValue() * (yu.getValue() - yl.getValue()) / (b * (t2 - t1)));
			return;

		} else if (y >= b) {  //     Standard full-depth calculations
			//     calculate area, flag dealing with both spans and
			//     rises that may be not irregularly shaped
			a.setValue(at.getValue());
			// A full barrel has no free surface, so the top width is zero.
			top.setValue(0.0);
			r.setValue(rt.getValue());
			yc.setValue(c_top.getValue());
			// 1.48592 is the Manning constant for US customary units; q = 1.48592 / n * A *
			// R^(2/3), so n must be nonzero.
			q.setValue(1.48592 / n * a.getValue() * Math.pow(r.getValue(), (2.0 / 3.0)));
			betam.setValue((y / b > 0.6) ? rise : top.getValue());
			return;

		} else {      // Standard calculations

			//      Calculate normalized variables

			double temp1 = y / b;

			//     Calculate area - "0." and "1." in table flag sides o area curve
			a.setValue(at.getValue() * LinearLookup.interpolate(a_table1, a_table2, 11, temp1, which));

			//     interpolate projected width from the area slope
			double t1 = 0.001;              // heuristic value

			// This test cannot be true here, because the enclosing branch already has 0 < y < b.
			if (y == 0.0 || y >= b) {
				top.setValue(0.0);
			} else {
				// The step is clamped to the table range [0, 1] so both lookups stay inside the
				// tables near the ends.
				double t1r = Math.min(temp1 + t1, 1.0);

				yl.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t1r, which));
				t1 = Math.max(temp1 - t1, 0.0);
				yu.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t1, which));

				// yl is taken at the larger ratio and yu at the smaller, and the denominator is
				// negated to match, so the quotient is still dA/dy as a positive width.
				top.setValue(at.getValue() * (yu.getValue() - yl.getValue()) / (b * (t1 - t1r)));
			}

			//  Calculate hydraulic radius & centroid depth
			r.setValue(rt.getValue() * LinearLookup.interpolate(a_table1, r_table, 11, temp1, which));

			// c_table maps depth ratio to the fraction of the full-barrel centroid depth.
			c_ratio = LinearLookup.interpolate(a_table1, c_table, 11, temp1, which);
			yc.setValue(c_ratio * c_top.getValue());

			// calculate flowrate

			q.setValue(1.48592 / n * a.getValue() * Math.pow(r.getValue(), 2.0 / 3.0));

		}

		//     Calculate specified width for calculating mannings friction slope

		betam.setValue((y / b > 0.6) ? rise : top.getValue());

	} //   end partial_arch_flow

//      Calculate section properties (area,width,hyd radius) for partially full
//     box spans for oblavia calculations
	public static void boxSpanTables(double B, // in - span
										int ar_code, // in - shape code of span
										DoubleValue a, // inout - cross section area
										DoubleValue top, // inout - top width
										DoubleValue r) { // inout - hydraulic radius

		// Box spans use their own 27-point table; values must stay ascending and match
		// ar_table1..3 index for index.
		double[] x_arch = {
				0.0,  19.416,            20.083,            21.5,
				22.25,            23.0,            23.75,            24.5,
				25.167,            25.917,            27.25,            28.083,
				28.75,            28.833,            30.25,            30.917,
				31.0,            31.583,            31.75,            32.333,
				33.083,            33.167,            34.416,            34.583,
				35.333,            37.917,            38.667
		};

		double[] ar_table1 = {
				0.0,  105.0,             120.0,             133.0,
				140.0,             147.0,             154.0,             161.0,
				168.0,             176.0,             217.0,             212.0,
				234.0,             220.0,             237.0,             261.0,
				246.0,             309.0,             255.0,             319.0,
				330.0,             289.0,             367.0,             308.0,
				318.0,             477.0,             490.0
		};

		double[] ar_table2 = {
				0.0,  2.3,               2.51,              2.62,
				2.67,             2.72,              2.77,              2.82,
				2.86,             2.91,              3.34,              3.23,
				3.44,             3.28,              3.38,              3.59,
				3.43,             4.06,              3.47,              4.11,
				4.17,             3.74,              4.42,              3.84,
				3.89,             5.13,              5.19
		};

		double[] ar_table3 = {
				0.0,  2.788,             3.098,             3.201,
				3.27,             3.304,             3.373,             3.408,
				3.477,             3.545,             4.13,              3.924,
				4.234,             3.993,             4.096,             4.406,
				4.165,             4.991,             4.199,             5.06,
				5.129,             4.578,             5.473,             4.681,
				4.716,             6.436,             6.505
		};

		//     check if B is within bounds
		if (B > x_arch[26]) {
			MessageTable.messages[0] = "Span of " + B + " is greater than maximum span of " + x_arch[26];
			MessageTable.messages[1] = "C_ARCL_F";
			int errorCount = 0;
			String errorCode = "C_P";
			System.exit(0);
		}

		//  Check for values by iteration

		DoubleValue temp2 = new DoubleValue(0.0);         //out - temp interpolated value
		IntValue index = new IntValue(0);      //temp - interpolation index

		double ans = InterpolationSearch.interpolate(B, x_arch, ar_table1, 27, ar_code, temp2, index);
		a.setValue(ans);
		ans = InterpolationSearch.interpolate(B, x_arch, ar_table2, 27, ar_code, temp2, index);
		top.setValue(ans);
		ans = InterpolationSearch.interpolate(B, x_arch, ar_table3, 27, ar_code, temp2, index);
		r.setValue(ans);
	} //  end box_span_table

		// Calculate partial and full-flow areas for box culverts.
	public static void partialBoxFlow(double y, // in - depth
										double B, // in - barrel height
										double rise, // in - barrel rise
										double n, // in - manning's value
										DoubleValue a, // inout - area of flow acrosssection
										DoubleValue top, // inout - width of top of flow profile
										DoubleValue r, // inout - hydraulic radius
										DoubleValue q, // inout - flowrate per barrel
										DoubleValue yc, // inout - centroid depth
										DoubleValue betam) {// inout - specified channel width for mannings
		double[] a_table1 = {
				0.0,  0.1,               0.2,               0.3,
				0.4,               0.5,               0.6,               0.7,
				0.8,               0.9,               1.0
		};

		double[] a_table2 = {
				0.0,  0.12,              0.24,              0.37,
				0.5,               0.63,              0.74,              0.83,
				0.91,              0.96,              1.0
		};

		double[] r_table = {
				0.0,  0.22,              0.5,               0.73,
				0.91,              1.05,              1.14,              1.2,
				1.23,              1.2,               1.0
		};

		double[] c_table = {
				0.0,  0.121,             0.242,             0.37,
				0.494,             0.616,             0.721,             0.812,
				0.898,             0.953,             1.0
		};

		int ar_code = 2;
		double w_ratio = 0.0;       //temp - width ratio
		double c_ratio = 0.0;       //out - centroid ratio of depth/top width
		DoubleValue area_ratio = new DoubleValue(0.0);    //temp - interpolated area ratio
		DoubleValue yl = new DoubleValue(0.0);            //temp - lower Y interpolated value
		DoubleValue yu = new DoubleValue(0.0);            //temp - upper Y interpolated value
		DoubleValue which = new DoubleValue(0.0);         //out - location where value is found
		DoubleValue c_top = new DoubleValue(0.0);         //local access - Circle span centriod depth
		DoubleValue at = new DoubleValue(0.0);            //local access - Box total area
		DoubleValue rt = new DoubleValue(0.0);            //local access - Box hydraulic radius

        /*-----------------------------------------------------------------------*/
        /*---    get total area & hydraulic radius for barrel                 ---*/
		/*---     - top corresponds to the specified rise                      --*/
		/*-----------------------------------------------------------------------*/
//     get total area @ barrel
		boxSpanTables(rise, ar_code, at, rt, c_top);

//     Set area to 0 if depth less than zero or calculate other variables
		if (y <= 0.0) {
			a.setValue(0.0);
			top.setValue(0.0);
			r.setValue(0.0);
			yc.setValue(0.0);
			q.setValue(0.0);
			double t1 = 0.1;
			yl.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t1, which));
			double t2 = 0.101;
			yu.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t2, which));
			// Like the arch case, a dry box still reports the area-curve slope near ratio 0.1 as
			// its top width.
			top.setValue(at.getValue() * (yu.getValue() - yl.getValue()) / (B * (t2 - t1)));
			return;
		} else if (y >= B) { //     Standard full-depth calculations
			//     calculate area, flag dealing with both spans and
			//     rises that may be not irregularly shaped **********
			a.setValue(at.getValue());
			top.setValue(0.0);
			r.setValue(rt.getValue());
			yc.setValue(c_top.getValue());
			q.setValue(1.48592 / n * a.getValue() * Math.pow(r.getValue(), 2.0 / 3.0));
			betam.setValue((y / B > 0.32) ? rise : top.getValue());
			return;
		} else {      //  Standard calculations
			//      Calculate normalized variables
			double temp1 = y / B;

			area_ratio.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, temp1, which));
			//     interpolate area top flags sides of area curve
			a.setValue(at.getValue() * area_ratio.getValue());

			//     interpolate projected width
			double t1 = 0.001;              // heuristic value
			if (y == 0.0 || y >= B) {
				top.setValue(0.0);
			} else {
				double t1r = Math.min(temp1 + t1, 1.0);
				//temp1 is the Y value in the table
				/*---          The  Y value will never be reset     ---*/
				/*---          do to changes in "which"             ---*/
				yl.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t1r, which));
				t1 = Math.max(temp1 - t1, 0.0);
				yu.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t1, which));
				// As in the arch case, yl is at the upper ratio, so both the difference and the
				// denominator are negative and their quotient is positive.
				top.setValue(at.getValue() * (yu.getValue() - yl.getValue()) / (B * (t1 - t1r)));
			}
			//  Calculate hydraulic radius & centroid depth
			r.setValue(rt.getValue() * LinearLookup.interpolate(a_table1, r_table, 11, temp1, which));
			c_ratio = LinearLookup.interpolate(a_table1, c_table, 11, temp1, which);
			yc.setValue(c_ratio * c_top.getValue());

			q.setValue(1.48592 / n * a.getValue() * Math.pow(r.getValue(), 2.0 / 3.0));

		}
		//     Calculate specified width for calculating mannings friction slope
		betam.setValue((y / B > 0.32) ? rise : top.getValue());
	}         //  end pipe_box_flow

		//  Calculate rectangular area variables
	public static void rectangularChannelFlow(double y, // in - depth
												double rise, // in - channel rise
												double B, // in - width channel
												double n, // in - manning's value
												DoubleValue a, // inout - area of flow acrosssection
												DoubleValue top, // inout - width of top of flow profile
												DoubleValue r, // inout - hydraulic radius
												DoubleValue q, // inout - flowrate per barrel
												DoubleValue yc, // out - centroid depth
												DoubleValue betam) {

		DoubleValue p = new DoubleValue(0.0);
		double depth;

		//     Set area to 0 if depth less than zero or calculate other variables

		if (y <= 0.0) {
			a.setValue(0.0);
			top.setValue(0.0);
			r.setValue(0.0);
			yc.setValue(0.0);
			p.setValue(0.0);
			q.setValue(0.0);
			// A dry rectangular channel still reports its full width B as top width, overwriting
			// the zero set above.
			top.setValue(B);
			return;
		} else {
			//        calculate wetted perimeter
			if (y >= rise) {
				depth = rise;
				// When y reaches the rise the section is closed, so the perimeter counts the top
				// as well: 2 * rise + 2 * B.
				p.setValue(2.0 * depth + 2.0 * B);
			} else {
				depth = y;
				// Open flow wets both walls and the floor. Example: B = 4, y = 1 gives p = 6, A =
				// 4, R = 0.667.
				p.setValue(2.0 * depth + B);
			}
			top.setValue(B);
			a.setValue(B * depth);
			r.setValue(a.getValue() / p.getValue());
			q.setValue(1.48592 / n * a.getValue() * Math.pow(r.getValue(), 2.0 / 3.0));
			yc.setValue(depth / 2.0);
		}
		// A rectangle always uses its width for the friction slope, full or not.
		betam.setValue(B);

	} //  end  rectangular_channel_flow

		//   Calculate geometric properties of circular channels for culverts and
		//   circular appendages.
	public static void circularPipeFlow(boolean symmetry, // in - flag for symmetrical cross-section
										double y, // in - flowing depth in barrel
										double diameter, // in - height of barrel
										double n, // in - manning's value
										DoubleValue a, // inout - area of flowing cross-section
										DoubleValue top, // inout - width of top of flow profile
										DoubleValue r, // inout - hydraulic radius
										DoubleValue q, // inout - flowrate per barrel
										DoubleValue yc, // inout - centroid depth
										DoubleValue betam) { // inout - specified channel width for mannings
		double pi = 3.141593;
		double yt = y;
		double b = diameter;
		double bh = diameter;
		DoubleValue p = new DoubleValue(0.0);
		double zz = 0.0;
		/*-----------------------------------------------------------------------*/
		/*                                                                       */
		/*---  get total area & hydraulic radius for barrel                   ---*/
		/*---   - top corresponds to the specified rise                       ---*/
		/*-----------------------------------------------------------------------*/
		//     DETERMINE SYMMETRICAL FLOW CHARACTERISTICS
		//     If pipe shape is symmetrical, the depth is shifted by one diameter
		//     and a circle of twice the diameter is used
		if (symmetry) {
			// In symmetric mode the depth is measured from the mid-height of a circle of twice the
			// diameter, and the lower half of that circle is later subtracted.
			yt = y + bh;
			bh = 2.0 * bh;
			b = bh;
		}
		//     Set area to 0 if depth less than zero or calculate other variables

		if (yt <= 0.0) {
			a.setValue(0.0);
			top.setValue(0.0);
			r.setValue(0.0);
			yc.setValue(0.0);
			p.setValue(0.0);
			if (symmetry) {
				// A dry symmetric section reports the doubled diameter as top width.
				top.setValue(bh);
			}
			q.setValue(0.0);
			betam.setValue(symmetry ? b : top.getValue());
			return;
		} else {
			double yy;
			if (yt > bh) {
				yy = bh;
			} else {
				yy = yt;
			}
			//     calculate area, top width and wetted perimeter
			//     zz is the intermediate value from the asin function
			zz = 0.5 * bh;
			// zz is the depth offset from the centre as a fraction of the radius, in [-1, 1]
			// because yy is clamped to bh; asin then gives the half-angle past horizontal.
			zz = (yy - zz) / zz;
			zz = Math.asin(zz);
			// Wetted arc length is radius times the wetted angle (2 * zz + pi). Example: half
			// full, zz = 0, p = pi * b / 2.
			p.setValue((2.0 * zz + pi) * b / 2.0);
			top.setValue(b * Math.cos(zz));
			// Area is the circular sector plus the signed triangle between the chord and the
			// centre.
			a.setValue(0.5 * (2.0 * zz + pi) * Math.pow(b / 2.0, 2) + 0.5 * top.getValue()
					* (yy - 0.5 * b));
			//     calculate centroid depth
			if (symmetry) {
				// Removes the lower half-circle area, and replaces its arc with the flat width b,
				// so only the region above the mid-height counts.
				a.setValue(a.getValue() - 0.5 * pi * Math.pow(b / 2.0, 2));
				p.setValue(p.getValue() - 0.5 * pi * b + 2.0 * b / 2.0);
				yc.setValue((Math.pow(bh, 3) - Math.pow(top.getValue(), 3)) / (12.0 * a.getValue()));
				// Halving bh here has no effect on the friction width below, because the symmetric
				// branch uses b.
				bh = 0.5 * bh;
			} else if (yt <= b) {
				// For a non-symmetric pipe yt <= b covers every depth up to full, so the later
				// branches are not reached when yt <= b.
				yc.setValue(b / 2.0 - (Math.pow(top.getValue(), 3)) / (12 * a.getValue()));
			} else if (yt >= bh) {
				yc.setValue(b / 2);
			} else {
				//     yt is in lid region
				//     t1 is full area minus partial area
				double t1 = pi * b * b / 4.0 - a.getValue();
				yc.setValue((pi * b * b * b / 8.0 - (Math.pow(top.getValue(), 3)) / 12.0 - t1 * b / 2.0)
						/ a.getValue());
			}
			//     calculate hydraulic radius
			r.setValue(a.getValue() / p.getValue());

			//     calculate flowrate
			q.setValue(1.48592 / n * a.getValue() * Math.pow(r.getValue(), 2.0 / 3.0));

		}
		if (symmetry) {
			betam.setValue(b);
		} else {
			// Below half depth the surface width is used for friction; at or above it the diameter
			// is used.
			betam.setValue(yt < b / 2.0 ? top.getValue() : bh);
		}
	}  //   end  circular_pipe_flow

		//   Calculate geometric properties of circular channels for culverts and
		//   circular appendages.
	public static void circularPipeSection(boolean symmetry, // in - flag for symmetrical cross-section
											double y, // in - flowing depth in basin
											double rise, // in - height of top section
											double j, // in - section width
											double n, // in - manning's value
											DoubleValue a, // inout - cross section area
											DoubleValue top, // inout - top width of flow
											DoubleValue r, // inout - hydraulic radius
											DoubleValue q, // inout - basin flow value
											DoubleValue yc, // inout - centroid depth
											DoubleValue betam) { // inout - basin width for friction slope

        /*---                                                 ---*/
		/*---           Initialization                        ---*/
		/*---                                                 ---*/
        /*--------------------------------------------------------*/
		double pi = 3.141593;
		DoubleValue p = new DoubleValue(0.0);
		double zz = 0.0;

        /*--------------------------------------------------------*/
		/*---                                                 ---*/
		/*---        Calculations for partial barrel            ---*/
		/*---                                                 ---*/
        /*--------------------------------------------------------*/
		if (symmetry) {  // symmetrical sections
			double bt = rise;
			double b = j / 2;
			/*   symmetrical sections have an intermediate value yt */
			if (y >= bt) { // full base area
				// In symmetric mode the full base is a half ellipse with semi-axes bt (vertical)
				// and b = j/2 (horizontal).
				a.setValue(pi * bt * b * 0.5);
				// The wetted perimeter is the quarter-arc counted twice plus the flat width 2 * b.
				p.setValue(2 * integrateArcWidth(0.0, pi / 2, bt, b) + 2 * b);
				top.setValue(0.0);
				r.setValue(a.getValue() / p.getValue());
				// The moment is taken over depth bt to 2 * bt and shifted by -bt, so yc is
				// measured from the section's flat side.
				yc.setValue(integrateArcMoment(bt, bt + bt, bt, b) / a.getValue() - bt);
			} else if (y <= 0.0) { // empty lid & base
				a.setValue(0.0);
				p.setValue(0.0);
				top.setValue(0.0);
				r.setValue(0.0);
				yc.setValue(0.0);
				// This check is always true inside the symmetric branch, so a dry symmetric
				// section reports its full width j.
				if (symmetry) {
					top.setValue(j);
				}
			} else { // muck around to get the Area of the lid -- Depth just above bt
				double yt = y;

				// Half-width of the ellipse at height yt from its centre; valid only while yt <
				// bt, which this branch guarantees.
				double a_temp = (b / bt) * Math.sqrt((bt * bt) - (yt * yt));
				top.setValue(2.0 * a_temp);
				// Area is the half ellipse minus the ellipse segment beyond depth yt; the asin
				// terms are the closed-form integral of the ellipse width.
				a.setValue(
						(pi * bt * b * 0.5) - (b / bt) * ((bt * bt) * Math.asin(1.0) -
								(yt) * Math.sqrt((bt * bt) - (yt * yt)) -
								(bt * bt) * Math.asin((yt) / bt)));
				// Only the arc from acos(yt / bt) to pi / 2 is wetted, plus the flat width 2 * b.
				p.setValue(2 * integrateArcWidth(Math.acos(yt / bt), pi / 2, bt, b) + 2 * b);
				r.setValue(a.getValue() / p.getValue());
				//     calculate the centroid of flow (z value)
				yc.setValue(integrateArcMoment(bt, bt + yt, bt, b) / a.getValue() - bt);
			}
		} else { // unique (unsymmetrical) sections
			// The non-symmetric section is a full ellipse of height rise, so bt is its vertical
			// semi-axis and full depth is 2 * bt.
			double bt = rise / 2.0;
			double b = j / 2.0;
			if (y >= 2 * bt) {  // full base area
				a.setValue(pi * bt * b);
				// The full perimeter is the quarter-arc length times four.
				p.setValue(4 * integrateArcWidth(0.0, pi / 2, bt, b));
				top.setValue(0.0);
				r.setValue(a.getValue() / p.getValue());
				yc.setValue(bt);
			} else if (y <= 0.0) { // empty lid & base
				a.setValue(0.0);
				p.setValue(0.0);
				top.setValue(0.0);
				r.setValue(0.0);
				yc.setValue(0.0);
			} else { // Depth into base
				double yb = y;

				// Half-width of the ellipse at depth yb measured from the bottom, that is at
				// offset bt - yb from the centre.
				double a_temp = (b / bt) * Math.sqrt((bt * bt) - ((bt - yb) * (bt - yb)));
				top.setValue(2 * a_temp);

				//     zz is the Height limit in the arc integration
				zz = bt - yb;
				a.setValue((b / bt) *
						((bt * bt) * Math.asin(1.0) -
								(zz) * Math.sqrt((bt * bt) - (zz * zz)) -
								(bt * bt) * Math.asin((zz) / bt)));
				// The wetted arc runs from the bottom to angle acos(zz / bt); it is doubled for
				// both sides.
				p.setValue(2 * integrateArcWidth(0.0, Math.acos(zz / bt), bt, b));
				r.setValue(a.getValue() / p.getValue());
				//     calculate the centroid of flow (z value)
				yc.setValue(integrateArcMoment(0.0, y, bt, b) / a.getValue());
			}
		}
		/*--------------------------------------------------------*/
		/*---                                                 ---*/
		/*---                                                 ---*/
		/*---          Common calculations for lid            ---*/
		/*---                                                 ---*/
		/*---                                                 ---*/
        /*--------------------------------------------------------*/
		//  calculate flowrate
		q.setValue(1.48592 / n * a.getValue() * Math.pow(r.getValue(), 2.0 / 3.0));

		/*---            Determine specified basin width           ---*/
		/*---                                                 ---*/
		if (symmetry) {
			betam.setValue(j);
		} else {
			// A non-symmetric section uses the surface width until the depth passes half the rise.
			betam.setValue(y > (0.5 * rise) ? j : top.getValue());
		}
	}    //   end circular_section

//---------------------------------------------------------------------
//---------------------------------------------------------------------
//---------------------------------------------------------------------


	/*-----------------------------------------------------------------------*/
	/*---                                                                 ---*/
	/*---"    Get Area & Hydraulic Radius as Function of Depth in Pipe   ---*/
	/*---                                                                 ---*/
    /*---                                                                 ---*/
    /*-----------------------------------------------------------------------*/

	public static void pipeRiseTables(double rise, // in - pipe rise
										int pipe_type, // in - type of pipe
										int ar_code, // in - shape code of pipe
										DoubleValue a, // inout - cross section area of rise
										DoubleValue top, // inout - top width of rise
										DoubleValue r) { // inout - hydraulic radius of rise

        /*-----------------------------------------------------------------------*/
		/*---  Initialization                                                  --*/
        /*-----------------------------------------------------------------------*/
		double ans = 0.0;      //temp - table check integer
		DoubleValue temp2 = new DoubleValue(0.0);      //temp - table check float
		IntValue index = new IntValue(0);   //temp - interpolation index

		/*-----------------------------------------------------------------------*/
		/*---  arch pipes                                                      --*/
		/*-----------------------------------------------------------------------*/
		double[] x_arch = {
				0.0,    0.916,   1.083,   1.333,   1.5,     1.833,   2.25,
				2.583,  3.0,     3.333,   3.666,   4.583,   4.75,    4.916,
				5.083,  5.25,    5.416,   5.583,   5.75,    5.916,   6.083,
				6.25,   6.416,   6.583,   6.75,    6.916,   7.083,   7.25,
				7.416,  7.583,   7.75,    7.916,   8.083,   8.333,   8.416,
				8.583,  8.75,    8.916,   9.083,   9.25,    9.416,   9.583,
				9.833,  9.916,   10.083
		};

		double[] ar_table1 = {
				0.0,    1.1,     1.6,     2.2,     2.8,     4.4,     6.4,
				8.7,    11.4,    14.3,    17.6,    24.0,    25.3,    26.0,
				28.0,   30.0,    33.0,    35.0,    38.0,    40.0,    43.0,
				45.0,   48.0,    51.0,    54.0,    57.0,    60.0,    63.0,
				66.0,   70.0,    73.0,    77.0,    81.0,    85.0,    88.0,
				91.0,   95.0,    100.0,   103.0,   107.0,   111.0,   116.0,
				121.0,  125.0,   130.0
		};
		double[] ar_table2 = {
				0.0,    0.28,    0.34,    0.4,     0.446,   0.56,    0.679,
				0.791,  0.907,   1.012,   1.12,    1.342,   1.35,    1.39,
				1.45,   1.518,   1.55,    1.592,   1.67,    1.698,   1.77,
				1.81,   1.87,    1.93,    1.97,    2.01,    2.07,    2.11,
				2.17,   2.23,    2.26,    2.32,    2.38,    2.44,    2.48,
				2.52,   2.57,    2.63,    2.67,    2.71,    2.77,    2.83,
				2.89,   2.92,    2.98
		};

		double[] ar_table3 = {
				0.0,    0.409,   0.484,   0.596,   0.671,   0.819,   1.006,
				1.155,  1.341,   1.49,    1.639,   2.049,   2.123,   2.198,
				2.272,  2.347,   2.421,   2.496,   2.57,    2.645,   2.719,
				2.794,  2.868,   2.943,   3.017,   3.092,   3.166,   3.241,
				3.315,  3.39,    3.464,   3.539,   3.613,   3.725,   3.762,
				3.837,  3.912,   3.986,   4.06,    4.135,   4.209,   4.284,
				4.396,  4.433,   4.507
		};

        /*-----------------------------------------------------------------------*/
		/*---  arc pipes                                                       --*/
		/*-----------------------------------------------------------------------*/
		double[] x_arc = {
				0.0,    9.333,   9.5,     9.667,   9.833,   10.0,    10.167,
				10.333, 10.5,    10.667,  10.833,  11.0,    11.167,  11.333,
				11.5,   11.667,  11.833,  12.0,    12.167,  12.333,  12.5,
				12.667, 12.833,  13.0,    13.167
		};

		double[] ar_table5 = {
				0.0,    97.0,    102.0,   105.0,   109.0,   114.0,   118.0,
				123.0,  127.0,   132.0,   137.0,   142.0,   146.0,   151.0,
				157.0,  161.0,   167.0,   172.0,   177.0,   182.0,   188.0,
				194.0,  200.0,   205.0,   211.0
		};

		double[] ar_table6 = {
				0.0,    2.68,    2.74,    2.78,    2.83,    2.9,     2.94,
				2.98,   3.04,    3.1,     3.14,    3.2,     3.24,    3.3,
				3.36,   3.4,     3.45,    3.5,     3.56,    3.59,    3.65,
				3.71,   3.77,    3.81,    3.87
		};
		double[] ar_table7 = {
				0.0,    4.172,   4.247,   4.321,   4.396,   4.47,    4.545,
				4.619,  4.694,   4.768,   4.843,   4.917,   4.992,   5.066,
				5.141,  5.216,   5.29,    5.364,   5.439,   5.513,   5.588,
				5.663,  5.737,   5.811,   5.886
		};

        /*-----------------------------------------------------------------------*/
		/*---  Check if rise is within bounds                                  --*/
		/*-----------------------------------------------------------------------*/

		if (pipe_type != 36) {
			// Any pipe_type other than 36 uses the arch table; 36 selects the arc table with its
			// own range.
			if (rise > x_arch[44]) {
				MessageTable.messages[0] = "Rise of " + rise + " is greater than maximum rise of " + x_arch[44];
				MessageTable.messages[1] = "C_PIPE_F";
				int errorCount = 0;
				String errorCode = "C_P";
				System.exit(0);
			}
			// The three lookups share the index holders and rely on all arch tables having 45
			// entries in the same order as x_arch.
			ans = InterpolationSearch.interpolate(rise, x_arch, ar_table1, 45, ar_code, temp2, index);
			a.setValue(ans);
			ans = InterpolationSearch.interpolate(rise, x_arch, ar_table2, 45, ar_code, temp2, index);
			top.setValue(ans);
			ans = InterpolationSearch.interpolate(rise, x_arch, ar_table3, 45, ar_code, temp2, index);
			r.setValue(ans);
		} else {
			if (rise > x_arc[24]) {
				MessageTable.messages[0] = "Rise of " + rise + " is greater than maximum rise of " + x_arc[24];
				MessageTable.messages[1] = "C_PIPE_F";
				int errorCount = 0;
				String errorCode = "C_P";
				System.exit(0);
			}
			// The arc tables have 25 entries each and must stay parallel to x_arc.
			ans = InterpolationSearch.interpolate(rise, x_arc, ar_table5, 25, ar_code, temp2, index);
			a.setValue(ans);
			ans = InterpolationSearch.interpolate(rise, x_arc, ar_table6, 25, ar_code, temp2, index);
			top.setValue(ans);
			ans = InterpolationSearch.interpolate(rise, x_arc, ar_table7, 25, ar_code, temp2, index);
			r.setValue(ans);
		}
	} //end pipe_rise_tables

// Calculate partial and full-flow areas for Arch pipe rises.

	public static void partialPipeFlow(double y, // in - depth
										double rise, // in - pipe rise
										double n,  // in - manning's value
										int shape, // in - shape code of pipe
										DoubleValue a, // inout - area of flow acrosssection
										DoubleValue top, // inout - width of top of flow profile
										DoubleValue r, // inout - hydraulic radius
										DoubleValue q, // inout - flowrate per barrel
										DoubleValue yc, // inout - centroid depth
										DoubleValue betam) { // inout - specified channel width for mannings

		DoubleValue area_ratio = new DoubleValue(0.0);
		DoubleValue yl = new DoubleValue(0.0);
		DoubleValue yu = new DoubleValue(0.0);
		double w_ratio = 0.0;
		double c_ratio = 0.0;
		DoubleValue t1 = new DoubleValue(0.0);
		DoubleValue t2 = new DoubleValue(0.0);
		DoubleValue which = new DoubleValue(0.0);
		DoubleValue at = new DoubleValue(0.0);
		DoubleValue rt = new DoubleValue(0.0);
		DoubleValue c_top = new DoubleValue(0.0);

		/*-----------------------------------------------------------------------*/
		/*---                                                                 ---*/
		/*---    Code table values (normalized)                               ---*/
		/*---                                                                 ---*/
		/*-----------------------------------------------------------------------*/
		double[] a_table1 = {
				0.0,     0.1,     0.2,     0.3,     0.4,
				0.5,     0.6,     0.7,     0.8,     0.9,
				1.0
		};
		double[] a_table2 = {
				0.0,     0.08,    0.2,     0.33,    0.45,
				0.58,    0.69,    0.79,    0.88,    0.96,
				1.0
		};
		double[] r_table = {
				0.0,     0.22,    0.49,    0.71,    0.89,
				1.03,    1.13,    1.2,     1.23,    1.18,
				1.0
		};
		double[] c_table = {
				0,       0.122,   0.247,   0.37,    0.48,
				0.598,   0.698,   0.792,   0.882,   0.961,
				1.0
		};


		/*-----------------------------------------------------------------------*/
		/*---    get total area & hydraulic radius for barrel                 ---*/
		/*---     - top corresponds to the specified rise                     ---*/
		/*-----------------------------------------------------------------------*/
		int ar_code = 2;
		// get total area @ barrel
		pipeRiseTables(rise, shape, ar_code, at, rt, c_top);

        /*-----------------------------------------------------------------------*/
		/*---    Set area to 0 if depth less than zero                        ---*/
		/*-----------------------------------------------------------------------*/
		if (y <= 0.0) {
			a.setValue(0.0);
			r.setValue(0.0);
			top.setValue(0.0);
			yc.setValue(0.0);
			q.setValue(0.0);
			// Unlike the arch and box versions, a dry pipe leaves top at zero and also leaves
			// betam unset.
			return;

        /*-----------------------------------------------------------------------*/
			/*---                                                                 ---*/
			/*---  Calculate other variables                                      ---*/
			/*---                                                                 ---*/
        /*-----------------------------------------------------------------------*/
		} else if (y >= rise) {  //   Standard full-depth calculations
			a.setValue(at.getValue());
			r.setValue(rt.getValue());
			top.setValue(0.0);
			yc.setValue(c_top.getValue());
			q.setValue(1.48592 / n * a.getValue() * Math.pow(r.getValue(), (2.0 / 3.0)));
			betam.setValue(y / rise <= 0.3 ? top.getValue() : 0.8 * rise);
			return;
			/*-----------------------------------------------------------------------*/
			/*---                                                                 ---*/
			/*---                                                                 ---*/
			/*---    Standard calculations                                        ---*/
			/*---      designate which side of area curve to interpolate          ---*/
			/*---                                                                 ---*/
			/*---                                                                 ---*/
        /*-----------------------------------------------------------------------*/
		} else {

			//      Calculate normalized variables

			double temp1 = y / rise;

			/* "0" and "1" in table flag sides of area curve                     */

			area_ratio.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, temp1, which));
			a.setValue(at.getValue() * area_ratio.getValue());

			/*
			 * To calculate top, difference the area ratio at y / rise
			 * plus and minus 1.e-3
			 */

			double t = 0.001;         // heuristic value

			if (y == 0.0 || y >= rise) {
				top.setValue(0.0);
			} else {
				t1.setValue(Math.min(temp1 + t, 1.0));
				yl.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t1.getValue(), which));

				t2.setValue(Math.max(temp1 - t, 0.0));
				yu.setValue(LinearLookup.interpolate(a_table1, a_table2, 11, t2.getValue(), which));

				/* interpolate area diff */
				top.setValue(at.getValue() * (yu.getValue() - yl.getValue()) / (rise * (t2.getValue() - t1.getValue())));
			}

			/*  Calculate hydraulic radius & centroid depth
			 *  "0" & "1" in table flag sides of area curve
			 */

			r.setValue(rt.getValue() * LinearLookup.interpolate(a_table1, r_table, 11, temp1, which));

			c_ratio = LinearLookup.interpolate(a_table1, c_table, 11, temp1, which);

			yc.setValue(c_ratio *  c_top.getValue());

			// calculate flowrate

			q.setValue(1.48592 / n * a.getValue() * Math.pow(r.getValue(), 2.0 / 3.0));

		}

		// Up to 30% depth the surface width is used for friction; deeper flow uses 0.8 times the
		// rise.
		betam.setValue(y / rise <= 0.3 ? top.getValue() : 0.8 * rise);

	}  //   end partial_pipe_flow

/*-----------------------------------------------------------------------*/
/*---                                                                 ---*/
/*---                                                                 ---*/
/*---     Integrate over an arc for circular calculations             ---*/
/*---                                                                 ---*/
/*---     Arguments:  a      starting angle (constant)                ---*/
/*---                 b      ending angle (constant)                  ---*/
/*---                 r      radius of circle (constant)              ---*/
/*---                 h      stretch of circle in the direct. perp. t---*/
/*---                         r                                       ---*/
/*---                                                                 ---*/
/*---            x = r * cos(theta - pi / 2);   e-x axis vertical    ---*/
/*---            z = r * sin(theta - pi / 2);   e-z axis horizont.   ---*/
/*---                                                                 ---*/
/*---            y goes into the page at 'r';  out at 'rs'           ---*/
/*---                                                                 ---*/
/*---                         q = theta                               ---*/
/*---                                                                 ---*/
/*---     Output:    d_length is the arc length from a to b           ---*/
/*---                                                                 ---*/
/*---                                                                 ---*/
/*-----------------------------------------------------------------------*/
	private static double integrateArcWidth(double a,  // in - starting angle
											double b,  // in - ending angle
											double r,  // in - radius of circle
											double h  // in - stretch in prependicular direct. to r
	)
	{
/* gaussian constants for 5 points*/
		double x[] = {0.0, 0.53846931, -0.53846931, 0.90617985, -0.90617985};
		// Five-point Gauss–Legendre nodes and weights on [-1, 1]; x and w must stay paired by
		// index.
		double w[] = {0.56888889, 0.47862867, 0.47862867, 0.23692689, 0.23692689};

		double d_length;
		int intar;

		d_length = 0.0;

		if (a != b) {
			for (intar = 0; intar < 5; intar++) {
				// Maps each node from [-1, 1] onto the angle interval; the node order is reversed,
				// which is harmless because the nodes are symmetric.
				double arg = 0.5 * (x[intar] * (a - b) + a + b);
				// The integrand is the speed along an ellipse with semi-axes r and h, so the sum
				// is its arc length.
				d_length = d_length + Math.sqrt(Math.pow(r * Math.sin(arg), 2) +
						Math.pow(h * Math.cos(arg), 2)) * w[intar];
			}
		}

		// Scales by half the interval width to undo the change of variable; with a == b the result
		// is zero.
		d_length = 0.5 * d_length * (b - a);

		return d_length;

	} // end integrate_arc

	/*-----------------------------------------------------------------------*/
/*---                                                                 ---*/
/*---                                                                 ---*/
/*---"   Integrate over an arc for geometry calculations               ---*/
/*---                                                                 ---*/
/*---    Arguments:  a      lower depth limit (constant)              ---*/
/*---                b      upper depth limit (constant)              ---*/
/*---                r      radius of circle (constant)                    ---*/
/*---                h      stretch of circle in the direction of r       ---*/
/*---                                                                 ---*/
/*---    x = r * cos(theta - pi / 2);   in axis vertical                ---*/
/*---    z = r * sin(theta - pi / 2);   in axis horizontal              ---*/
/*---                                                                 ---*/
/*---    y is in page at r; and out page at rs                        ---*/
/*---                                                                 ---*/
/*---    Output:    returns moment re center of circle with respect to y ---*/
/*---                                                                 ---*/
/*---                                                                 ---*/
/*-----------------------------------------------------------------------*/
		private static double integrateArcMoment(double a, // in - lower depth limit
												double b, // in - upper depth limit
												double r, // in - radius of circle
												double h // in - stretch in direct. of r
	)
	{
		/* gaussian constants for 5 points*/
		double x[] = {0.0, 0.53846931, -0.53846931, 0.90617985, -0.90617985};
		double w[] = {0.56888889, 0.47862867, 0.47862867, 0.23692689, 0.23692689};

		double tmr;
		int intar;

		tmr = 0.0;

		if (a != b) {
			for (intar = 0; intar < 5; intar++) {
				// Maps each node onto the depth interval [a, b]; depth is measured from the bottom
				// of the circle of radius r.
				double arg = 0.5 * (x[intar] * (b - a) + a + b);
				// 2 * h / r * sqrt(2 r y - y^2) is the ellipse width at depth y; multiplying by y
				// gives the first moment about the bottom. The argument to sqrt must stay within
				// [0, 2 r].
				tmr = tmr + 2. * h / r * Math.sqrt(2 * r * arg - arg * arg) * arg * w[intar];
			}
		}

		tmr = 0.5 * tmr * (b - a);

		return tmr;

	}//  end integrate_arclex

}
