/*
 * Builds an 8 by 4 by 23 table of doubles on every call, picks one column from the input's oblavia
 * code and one group slice from its group, and writes the chosen values back onto the same input
 * object. The code-to-column step folds ranges of codes onto shared columns, and code 52 also
 * rotates the group before the lookup. Five values go both to input.coefficients and to
 * input.geometry, and row 0 decides input.useFormOne. Nothing is kept between calls, because the
 * table is local and every result lives on the passed-in input, so input, input.coefficients and
 * input.geometry must all be non-null.
 */
package oblavia.model.routine;

import oblavia.model.data.OblaviaInput;

/**
 * Looks up the inlet coefficients for a oblavia from a fixed table.
 */
public class CoefficientLookup {
  
  /**
   * Picks the coefficient set for the input's group and oblavia code and
   * stores it on the input's coefficient object.
   */
  public static void applyCoefficients(OblaviaInput input) {
    // Table layout: [value row][group][column]
    double mech[][][] = new double[8][4][23]; // Storage
    
    // Column 0
    mech[0][0][0] = 1.0;
    // The table is a local array rebuilt on every call, so values can only be changed here. Row 0
    // is the flag that sets useFormOne. Rows 1 to 4 become K, M, C and Y, and row 6 becomes
    // slopeCorrection. The middle index is the group minus one, and the last index is the column
    // chosen from the oblavia code, minus one.
    mech[1][0][0] = 0.0098;
    // Each block of eight assignments fills rows 0 to 7 for one group of one column, so a group's
    // full coefficient set can be read down eight consecutive lines. Column 0 is reached by code
    // 1, the one code whose pick ends at 1.
    mech[2][0][0] = 2.0;
    mech[3][0][0] = 0.0398;
    mech[4][0][0] = 0.67;
    mech[5][0][0] = 0.5;
    mech[6][0][0] = -0.5;
    mech[7][0][0] = 0.625;
    // Group 2 of column 0 shares the flag, M and slope correction of group 1 but has a smaller K
    // and C. An input with code 1 and group 2 gets K 0.0078, M 2.0, C 0.0292, Y 0.74 and slope
    // correction -0.5.
    mech[0][1][0] = 1.0;
    mech[1][1][0] = 0.0078;
    mech[2][1][0] = 2.0;
    mech[3][1][0] = 0.0292;
    mech[4][1][0] = 0.74;
    mech[5][1][0] = 0.2;
    mech[6][1][0] = -0.5;
    mech[7][1][0] = 0.73;
    mech[0][2][0] = 1.0;
    mech[1][2][0] = 0.0045;
    mech[2][2][0] = 2.0;
    mech[3][2][0] = 0.0317;
    mech[4][2][0] = 0.69;
    mech[5][2][0] = 0.2;
    mech[6][2][0] = -0.5;
    mech[7][2][0] = 0.7;
    // Group 4 is zero in every row of column 0, so code 1 with group 4 sets K, M, C, Y and slope
    // correction to 0 and useFormOne to false.
    mech[0][3][0] = 0.0;
    mech[1][3][0] = 0.0;
    mech[2][3][0] = 0.0;
    mech[3][3][0] = 0.0;
    mech[4][3][0] = 0.0;
    mech[5][3][0] = 0.0;
    mech[6][3][0] = 0.0;
    mech[7][3][0] = 0.0;

    // Column 1
    mech[0][0][1] = 1.0;
    // Column 1 is reached by code 2. Group 2 here differs from its neighbours, with M 1.33 and a
    // positive slope correction of 0.7 instead of -0.5.
    mech[1][0][1] = 0.0078;
    mech[2][0][1] = 2.0;
    mech[3][0][1] = 0.0379;
    mech[4][0][1] = 0.69;
    mech[5][0][1] = 0.5;
    mech[6][0][1] = -0.5;
    mech[7][0][1] = 0.64;
    mech[0][1][1] = 1.0;
    mech[1][1][1] = 0.021;
    mech[2][1][1] = 1.33;
    mech[3][1][1] = 0.0463;
    mech[4][1][1] = 0.75;
    mech[5][1][1] = 0.7;
    mech[6][1][1] = 0.7;
    mech[7][1][1] = 0.58;
    mech[0][2][1] = 1.0;
    mech[1][2][1] = 0.034;
    mech[2][2][1] = 1.5;
    mech[3][2][1] = 0.0553;
    mech[4][2][1] = 0.54;
    mech[5][2][1] = 0.9;
    mech[6][2][1] = -0.5;
    mech[7][2][1] = 0.53;
    mech[0][3][1] = 0.0;
    mech[1][3][1] = 0.0;
    mech[2][3][1] = 0.0;
    mech[3][3][1] = 0.0;
    mech[4][3][1] = 0.0;
    mech[5][3][1] = 0.0;
    mech[6][3][1] = 0.0;
    mech[7][3][1] = 0.0;

    // Column 2
    mech[0][0][2] = 1.0;
    // Column 2 is reached by code 3. Groups 3 and 4 are zero in every row, so either group yields
    // zero coefficients and useFormOne false.
    mech[1][0][2] = 0.0018;
    mech[2][0][2] = 2.5;
    mech[3][0][2] = 0.03;
    mech[4][0][2] = 0.74;
    mech[5][0][2] = 0.2;
    mech[6][0][2] = -0.5;
    mech[7][0][2] = 0.72;
    mech[0][1][2] = 1.0;
    mech[1][1][2] = 0.0018;
    mech[2][1][2] = 2.5;
    mech[3][1][2] = 0.0243;
    mech[4][1][2] = 0.83;
    mech[5][1][2] = 0.2;
    mech[6][1][2] = -0.5;
    mech[7][1][2] = 0.8;
    mech[0][2][2] = 0.0;
    mech[1][2][2] = 0.0;
    mech[2][2][2] = 0.0;
    mech[3][2][2] = 0.0;
    mech[4][2][2] = 0.0;
    mech[5][2][2] = 0.0;
    mech[6][2][2] = 0.0;
    mech[7][2][2] = 0.0;
    mech[0][3][2] = 0.0;
    mech[1][3][2] = 0.0;
    mech[2][3][2] = 0.0;
    mech[3][3][2] = 0.0;
    mech[4][3][2] = 0.0;
    mech[5][3][2] = 0.0;
    mech[6][3][2] = 0.0;
    mech[7][3][2] = 0.0;

    // Column 3
    mech[0][0][3] = 1.0;
    // Column 3 is reached by code 4 and by code 8, because 8 minus 4 gives a pick of 4, the same
    // as code 4 itself.
    mech[1][0][3] = 0.026;
    mech[2][0][3] = 1.0;
    mech[3][0][3] = 0.0347;
    mech[4][0][3] = 0.86;
    mech[5][0][3] = 0.4;
    mech[6][0][3] = -0.5;
    mech[7][0][3] = 0.669;
    mech[0][1][3] = 1.0;
    mech[1][1][3] = 0.061;
    mech[2][1][3] = 0.75;
    mech[3][1][3] = 0.04;
    mech[4][1][3] = 0.8;
    mech[5][1][3] = 0.4;
    mech[6][1][3] = -0.5;
    mech[7][1][3] = 0.624;
    mech[0][2][3] = 1.0;
    mech[1][2][3] = 0.061;
    mech[2][2][3] = 0.75;
    mech[3][2][3] = 0.0423;
    mech[4][2][3] = 0.82;
    mech[5][2][3] = 0.7;
    mech[6][2][3] = -0.5;
    mech[7][2][3] = 1.0;
    mech[0][3][3] = 0.0;
    mech[1][3][3] = 0.0;
    mech[2][3][3] = 0.0;
    mech[3][3][3] = 0.0;
    mech[4][3][3] = 0.0;
    mech[5][3][3] = 0.0;
    mech[6][3][3] = 0.0;
    mech[7][3][3] = 0.0;

    // Column 4
    mech[0][0][4] = 0.0;
    // Column 4 is reached by codes 5 and 9. From here through column 8, row 0 is 0 for every
    // group, so these columns always set useFormOne to false and a slope correction of 0.
    mech[1][0][4] = 0.51;
    mech[2][0][4] = 0.667;
    mech[3][0][4] = 0.0309;
    mech[4][0][4] = 0.8;
    mech[5][0][4] = 0.2;
    mech[6][0][4] = 0.0;
    mech[7][0][4] = 1.0;
    mech[0][1][4] = 0.0;
    mech[1][1][4] = 0.486;
    mech[2][1][4] = 0.667;
    mech[3][1][4] = 0.0249;
    mech[4][1][4] = 0.83;
    mech[5][1][4] = 0.2;
    mech[6][1][4] = 0.0;
    mech[7][1][4] = 1.0;
    mech[0][2][4] = 0.0;
    mech[1][2][4] = 0.0;
    mech[2][2][4] = 0.0;
    mech[3][2][4] = 0.0;
    mech[4][2][4] = 0.0;
    mech[5][2][4] = 0.0;
    mech[6][2][4] = 0.0;
    mech[7][2][4] = 1.0;
    mech[0][3][4] = 0.0;
    mech[1][3][4] = 0.0;
    mech[2][3][4] = 0.0;
    mech[3][3][4] = 0.0;
    mech[4][3][4] = 0.0;
    mech[5][3][4] = 0.0;
    mech[6][3][4] = 0.0;
    mech[7][3][4] = 1.0;

    // Column 5
    mech[0][0][5] = 0.0;
    // Column 5 is reached by codes 6 and 10; group 3 has its own nonzero set here, unlike column
    // 4.
    mech[1][0][5] = 0.515;
    mech[2][0][5] = 0.667;
    mech[3][0][5] = 0.0375;
    mech[4][0][5] = 0.79;
    mech[5][0][5] = 0.5;
    mech[6][0][5] = 0.0;
    mech[7][0][5] = 1.0;
    mech[0][1][5] = 0.0;
    mech[1][1][5] = 0.495;
    mech[2][1][5] = 0.667;
    mech[3][1][5] = 0.0314;
    mech[4][1][5] = 0.82;
    mech[5][1][5] = 0.2;
    mech[6][1][5] = 0.0;
    mech[7][1][5] = 1.0;
    mech[0][2][5] = 0.0;
    mech[1][2][5] = 0.486;
    mech[2][2][5] = 0.667;
    mech[3][2][5] = 0.0252;
    mech[4][2][5] = 0.865;
    mech[5][2][5] = 0.2;
    mech[6][2][5] = 0.0;
    mech[7][2][5] = 1.0;
    mech[0][3][5] = 0.0;
    mech[1][3][5] = 0.0;
    mech[2][3][5] = 0.0;
    mech[3][3][5] = 0.0;
    mech[4][3][5] = 0.0;
    mech[5][3][5] = 0.0;
    mech[6][3][5] = 0.0;
    mech[7][3][5] = 1.0;

    // Column 6
    mech[0][0][6] = 0.0;
    // Column 6 is reached by codes 7 and 11. Unlike the other columns, group 4 here carries
    // nonzero K 0.498, M 0.667, C 0.0327 and Y 0.75.
    mech[1][0][6] = 0.545;
    mech[2][0][6] = 0.667;
    mech[3][0][6] = 0.04505;
    mech[4][0][6] = 0.68;
    mech[5][0][6] = 0.5;
    mech[6][0][6] = 0.0;
    mech[7][0][6] = 1.0;
    mech[0][1][6] = 0.0;
    mech[1][1][6] = 0.533;
    mech[2][1][6] = 0.667;
    mech[3][1][6] = 0.0425;
    mech[4][1][6] = 0.705;
    mech[5][1][6] = 0.5;
    mech[6][1][6] = 0.0;
    mech[7][1][6] = 1.0;
    mech[0][2][6] = 0.0;
    mech[1][2][6] = 0.522;
    mech[2][2][6] = 0.667;
    mech[3][2][6] = 0.0402;
    mech[4][2][6] = 0.73;
    mech[5][2][6] = 0.5;
    mech[6][2][6] = 0.0;
    mech[7][2][6] = 1.0;
    mech[0][3][6] = 0.0;
    mech[1][3][6] = 0.498;
    mech[2][3][6] = 0.667;
    mech[3][3][6] = 0.0327;
    mech[4][3][6] = 0.75;
    mech[5][3][6] = 0.2;
    mech[6][3][6] = 0.0;
    mech[7][3][6] = 1.0;

    // Column 7
    mech[0][0][7] = 0.0;
    // Column 7 is reached by code 12, since 12 minus 4 gives pick 8 and the decrement gives index
    // 7.
    mech[1][0][7] = 0.497;
    mech[2][0][7] = 0.667;
    mech[3][0][7] = 0.0339;
    mech[4][0][7] = 0.803;
    mech[5][0][7] = 0.4;
    mech[6][0][7] = 0.0;
    mech[7][0][7] = 1.0;
    mech[0][1][7] = 0.0;
    mech[1][1][7] = 0.493;
    mech[2][1][7] = 0.667;
    mech[3][1][7] = 0.0361;
    mech[4][1][7] = 0.806;
    mech[5][1][7] = 0.5;
    mech[6][1][7] = 0.0;
    mech[7][1][7] = 1.0;
    mech[0][2][7] = 0.0;
    mech[1][2][7] = 0.495;
    mech[2][2][7] = 0.667;
    mech[3][2][7] = 0.0386;
    mech[4][2][7] = 0.71;
    mech[5][2][7] = 0.5;
    mech[6][2][7] = 0.0;
    mech[7][2][7] = 1.0;
    mech[0][3][7] = 0.0;
    mech[1][3][7] = 0.0;
    mech[2][3][7] = 0.0;
    mech[3][3][7] = 0.0;
    mech[4][3][7] = 0.0;
    mech[5][3][7] = 0.0;
    mech[6][3][7] = 0.0;
    mech[7][3][7] = 1.0;

    // Column 8
    mech[0][0][8] = 0.0;
    // Column 8 is reached by code 13, the last code handled by the minus 4 branch before column 9.
    mech[1][0][8] = 0.497;
    mech[2][0][8] = 0.667;
    mech[3][0][8] = 0.0302;
    mech[4][0][8] = 0.835;
    mech[5][0][8] = 0.4;
    mech[6][0][8] = 0.0;
    mech[7][0][8] = 1.0;
    mech[0][1][8] = 0.0;
    mech[1][1][8] = 0.495;
    mech[2][1][8] = 0.667;
    mech[3][1][8] = 0.0252;
    mech[4][1][8] = 0.881;
    mech[5][1][8] = 0.4;
    mech[6][1][8] = 0.0;
    mech[7][1][8] = 1.0;
    mech[0][2][8] = 0.0;
    mech[1][2][8] = 0.493;
    mech[2][2][8] = 0.667;
    mech[3][2][8] = 0.0227;
    mech[4][2][8] = 0.897;
    mech[5][2][8] = 0.5;
    mech[6][2][8] = 0.0;
    mech[7][2][8] = 1.0;
    mech[0][3][8] = 0.0;
    mech[1][3][8] = 0.0;
    mech[2][3][8] = 0.0;
    mech[3][3][8] = 0.0;
    mech[4][3][8] = 0.0;
    mech[5][3][8] = 0.0;
    mech[6][3][8] = 0.0;
    mech[7][3][8] = 1.0;

    // Column 9
    mech[0][0][9] = 1.0;
    // Column 9 is reached by code 14 and by every code from 16 to 28, which all collapse to pick
    // 10. Group 2 with code 20 gets flag 1, K 0.0145, M 1.75, C 0.0419, Y 0.64 and slope
    // correction -0.5.
    mech[1][0][9] = 0.0083;
    mech[2][0][9] = 2.0;
    mech[3][0][9] = 0.0379;
    mech[4][0][9] = 0.69;
    mech[5][0][9] = 0.5;
    mech[6][0][9] = -0.5;
    mech[7][0][9] = 0.64;
    mech[0][1][9] = 1.0;
    mech[1][1][9] = 0.0145;
    mech[2][1][9] = 1.75;
    mech[3][1][9] = 0.0419;
    mech[4][1][9] = 0.64;
    mech[5][1][9] = 0.5;
    mech[6][1][9] = -0.5;
    mech[7][1][9] = 0.61;
    mech[0][2][9] = 1.0;
    mech[1][2][9] = 0.034;
    mech[2][2][9] = 1.5;
    mech[3][2][9] = 0.0496;
    mech[4][2][9] = 0.57;
    mech[5][2][9] = 0.5;
    mech[6][2][9] = -0.5;
    mech[7][2][9] = 0.56;
    mech[0][3][9] = 0.0;
    mech[1][3][9] = 0.0;
    mech[2][3][9] = 0.0;
    mech[3][3][9] = 0.0;
    mech[4][3][9] = 0.0;
    mech[5][3][9] = 0.0;
    mech[6][3][9] = 0.0;
    mech[7][3][9] = 1.0;

    // Column 10
    mech[0][0][10] = 1.0;
    // Column 10 is reached by codes 15 and 29.
    mech[1][0][10] = 0.01;
    mech[2][0][10] = 2.0;
    mech[3][0][10] = 0.0398;
    mech[4][0][10] = 0.67;
    mech[5][0][10] = 0.5;
    mech[6][0][10] = -0.5;
    mech[7][0][10] = 0.625;
    mech[0][1][10] = 1.0;
    mech[1][1][10] = 0.0018;
    mech[2][1][10] = 2.5;
    mech[3][1][10] = 0.0292;
    mech[4][1][10] = 0.74;
    mech[5][1][10] = 0.2;
    mech[6][1][10] = -0.5;
    mech[7][1][10] = 0.73;
    mech[0][2][10] = 1.0;
    mech[1][2][10] = 0.0045;
    mech[2][2][10] = 2.0;
    mech[3][2][10] = 0.0317;
    mech[4][2][10] = 0.69;
    mech[5][2][10] = 0.2;
    mech[6][2][10] = -0.5;
    mech[7][2][10] = 0.7;
    mech[0][3][10] = 0.0;
    mech[1][3][10] = 0.0;
    mech[2][3][10] = 0.0;
    mech[3][3][10] = 0.0;
    mech[4][3][10] = 0.0;
    mech[5][3][10] = 0.0;
    mech[6][3][10] = 0.0;
    mech[7][3][10] = 1.0;

    // Column 11
    mech[0][0][11] = 1.0;
    // Column 11 is reached by code 30. It matches column 10 in every value except group 3's K,
    // 0.0095 here against 0.0045 there.
    mech[1][0][11] = 0.01;
    mech[2][0][11] = 2.0;
    mech[3][0][11] = 0.0398;
    mech[4][0][11] = 0.67;
    mech[5][0][11] = 0.5;
    mech[6][0][11] = -0.5;
    mech[7][0][11] = 0.625;
    mech[0][1][11] = 1.0;
    mech[1][1][11] = 0.0018;
    mech[2][1][11] = 2.5;
    mech[3][1][11] = 0.0292;
    mech[4][1][11] = 0.74;
    mech[5][1][11] = 0.2;
    mech[6][1][11] = -0.5;
    mech[7][1][11] = 0.73;
    mech[0][2][11] = 1.0;
    mech[1][2][11] = 0.0095;
    mech[2][2][11] = 2.0;
    mech[3][2][11] = 0.0317;
    mech[4][2][11] = 0.69;
    mech[5][2][11] = 0.2;
    mech[6][2][11] = -0.5;
    mech[7][2][11] = 0.7;
    mech[0][3][11] = 0.0;
    mech[1][3][11] = 0.0;
    mech[2][3][11] = 0.0;
    mech[3][3][11] = 0.0;
    mech[4][3][11] = 0.0;
    mech[5][3][11] = 0.0;
    mech[6][3][11] = 0.0;
    mech[7][3][11] = 1.0;

    // Column 12
    mech[0][0][12] = 1.0;
    // Column 12 is reached by codes 31 and 34, one from the minus 18 branch and one from the minus
    // 21 branch.
    mech[1][0][12] = 0.0083;
    mech[2][0][12] = 2.0;
    mech[3][0][12] = 0.0379;
    mech[4][0][12] = 0.69;
    mech[5][0][12] = 0.5;
    mech[6][0][12] = -0.5;
    mech[7][0][12] = 0.64;
    mech[0][1][12] = 1.0;
    mech[1][1][12] = 0.03;
    mech[2][1][12] = 1.0;
    mech[3][1][12] = 0.0463;
    mech[4][1][12] = 0.75;
    mech[5][1][12] = 0.7;
    mech[6][1][12] = 0.7;
    mech[7][1][12] = 0.58;
    mech[0][2][12] = 1.0;
    mech[1][2][12] = 0.034;
    mech[2][2][12] = 1.5;
    mech[3][2][12] = 0.0496;
    mech[4][2][12] = 0.57;
    mech[5][2][12] = 0.9;
    mech[6][2][12] = -0.5;
    mech[7][2][12] = 0.56;
    mech[0][3][12] = 0.0;
    mech[1][3][12] = 0.0;
    mech[2][3][12] = 0.0;
    mech[3][3][12] = 0.0;
    mech[4][3][12] = 0.0;
    mech[5][3][12] = 0.0;
    mech[6][3][12] = 0.0;
    mech[7][3][12] = 1.0;

    // Column 13
    mech[0][0][13] = 1.0;
    // Column 13 is reached by codes 32 and 35.
    mech[1][0][13] = 0.03;
    mech[2][0][13] = 1.5;
    mech[3][0][13] = 0.0496;
    mech[4][0][13] = 0.57;
    mech[5][0][13] = 0.9;
    mech[6][0][13] = -0.5;
    mech[7][0][13] = 0.56;
    mech[0][1][13] = 1.0;
    mech[1][1][13] = 0.0088;
    mech[2][1][13] = 2.0;
    mech[3][1][13] = 0.0368;
    mech[4][1][13] = 0.68;
    mech[5][1][13] = 0.7;
    mech[6][1][13] = -0.5;
    mech[7][1][13] = 1.0;
    mech[0][2][13] = 1.0;
    mech[1][2][13] = 0.003;
    mech[2][2][13] = 2.0;
    mech[3][2][13] = 0.0269;
    mech[4][2][13] = 0.77;
    mech[5][2][13] = 0.2;
    mech[6][2][13] = -0.5;
    mech[7][2][13] = 1.0;
    mech[0][3][13] = 0.0;
    mech[1][3][13] = 0.0;
    mech[2][3][13] = 0.0;
    mech[3][3][13] = 0.0;
    mech[4][3][13] = 0.0;
    mech[5][3][13] = 0.0;
    mech[6][3][13] = 0.0;
    mech[7][3][13] = 1.0;

    // Column 14
    mech[0][0][14] = 1.0;
    // Column 14 is reached by codes 33 and 36. It matches column 13 except for group 3's slope
    // correction, 0.7 here against -0.5 there.
    mech[1][0][14] = 0.03;
    mech[2][0][14] = 1.5;
    mech[3][0][14] = 0.0496;
    mech[4][0][14] = 0.57;
    mech[5][0][14] = 0.9;
    mech[6][0][14] = -0.5;
    mech[7][0][14] = 0.56;
    mech[0][1][14] = 1.0;
    mech[1][1][14] = 0.0088;
    mech[2][1][14] = 2.0;
    mech[3][1][14] = 0.0368;
    mech[4][1][14] = 0.68;
    mech[5][1][14] = 0.7;
    mech[6][1][14] = -0.5;
    mech[7][1][14] = 1.0;
    mech[0][2][14] = 1.0;
    mech[1][2][14] = 0.003;
    mech[2][2][14] = 2.0;
    mech[3][2][14] = 0.0269;
    mech[4][2][14] = 0.77;
    mech[5][2][14] = 0.2;
    mech[6][2][14] = 0.7;
    mech[7][2][14] = 1.0;
    mech[0][3][14] = 0.0;
    mech[1][3][14] = 0.0;
    mech[2][3][14] = 0.0;
    mech[3][3][14] = 0.0;
    mech[4][3][14] = 0.0;
    mech[5][3][14] = 0.0;
    mech[6][3][14] = 0.0;
    mech[7][3][14] = 1.0;

    // Column 15
    mech[0][0][15] = 1.0;
    // Column 15 is reached by code 37 and by all codes from 41 to 54, including code 52, which
    // reads it with a rotated group. Code 52 with group 1 reads group 2 here: K 0.03, M 1.0, C
    // 0.0463, Y 0.75, slope correction 0.7.
    mech[1][0][15] = 0.0083;
    mech[2][0][15] = 2.0;
    mech[3][0][15] = 0.0379;
    mech[4][0][15] = 0.69;
    mech[5][0][15] = 0.9;
    mech[6][0][15] = -0.5;
    mech[7][0][15] = 0.64;
    mech[0][1][15] = 1.0;
    mech[1][1][15] = 0.03;
    mech[2][1][15] = 1.0;
    mech[3][1][15] = 0.0463;
    mech[4][1][15] = 0.75;
    mech[5][1][15] = 0.7;
    mech[6][1][15] = 0.7;
    mech[7][1][15] = 0.58;
    mech[0][2][15] = 1.0;
    mech[1][2][15] = 0.034;
    mech[2][2][15] = 1.5;
    mech[3][2][15] = 0.0496;
    mech[4][2][15] = 0.57;
    mech[5][2][15] = 0.2;
    mech[6][2][15] = -0.5;
    mech[7][2][15] = 0.56;
    mech[0][3][15] = 0.0;
    mech[1][3][15] = 0.0;
    mech[2][3][15] = 0.0;
    mech[3][3][15] = 0.0;
    mech[4][3][15] = 0.0;
    mech[5][3][15] = 0.0;
    mech[6][3][15] = 0.0;
    mech[7][3][15] = 1.0;

    // Column 16
    mech[0][0][16] = 0.0;
    // Column 16 is reached by codes 38 and 55. Row 0 is 0 for all groups from here to column 22,
    // so these columns set useFormOne to false.
    mech[1][0][16] = 0.534;
    mech[2][0][16] = 0.555;
    mech[3][0][16] = 0.0196;
    mech[4][0][16] = 0.9;
    mech[5][0][16] = 0.2;
    mech[6][0][16] = 0.0;
    mech[7][0][16] = 1.0;
    mech[0][1][16] = 0.0;
    mech[1][1][16] = 0.519;
    mech[2][1][16] = 0.64;
    mech[3][1][16] = 0.021;
    mech[4][1][16] = 0.9;
    mech[5][1][16] = 0.2;
    mech[6][1][16] = 0.0;
    mech[7][1][16] = 1.0;
    mech[0][2][16] = 0.0;
    mech[1][2][16] = 0.0;
    mech[2][2][16] = 0.0;
    mech[3][2][16] = 0.0;
    mech[4][2][16] = 0.0;
    mech[5][2][16] = 0.0;
    mech[6][2][16] = 0.0;
    mech[7][2][16] = 1.0;
    mech[0][3][16] = 0.0;
    mech[1][3][16] = 0.0;
    mech[2][3][16] = 0.0;
    mech[3][3][16] = 0.0;
    mech[4][3][16] = 0.0;
    mech[5][3][16] = 0.0;
    mech[6][3][16] = 0.0;
    mech[7][3][16] = 1.0;

    // Column 17
    mech[0][0][17] = 0.0;
    // Column 17 is reached by codes 39 and 56.
    mech[1][0][17] = 0.536;
    mech[2][0][17] = 0.622;
    mech[3][0][17] = 0.0368;
    mech[4][0][17] = 0.83;
    mech[5][0][17] = 0.2;
    mech[6][0][17] = 0.0;
    mech[7][0][17] = 1.0;
    mech[0][1][17] = 0.0;
    mech[1][1][17] = 0.5035;
    mech[2][1][17] = 0.719;
    mech[3][1][17] = 0.0478;
    mech[4][1][17] = 0.8;
    mech[5][1][17] = 0.2;
    mech[6][1][17] = 0.0;
    mech[7][1][17] = 1.0;
    mech[0][2][17] = 0.0;
    mech[1][2][17] = 0.547;
    mech[2][2][17] = 0.8;
    mech[3][2][17] = 0.0598;
    mech[4][2][17] = 0.75;
    mech[5][2][17] = 0.2;
    mech[6][2][17] = 0.0;
    mech[7][2][17] = 1.0;
    mech[0][3][17] = 0.0;
    mech[1][3][17] = 0.0;
    mech[2][3][17] = 0.0;
    mech[3][3][17] = 0.0;
    mech[4][3][17] = 0.0;
    mech[5][3][17] = 0.0;
    mech[6][3][17] = 0.0;
    mech[7][3][17] = 1.0;

    // Column 18
    mech[0][0][18] = 0.0;
    // Column 18 is reached by codes 40 and 57. Only group 1 has nonzero coefficients; groups 2 to
    // 4 yield zeros.
    mech[1][0][18] = 0.475;
    mech[2][0][18] = 0.667;
    mech[3][0][18] = 0.0179;
    mech[4][0][18] = 0.97;
    mech[5][0][18] = 0.2;
    mech[6][0][18] = 0.0;
    mech[7][0][18] = 1.0;
    mech[0][1][18] = 0.0;
    mech[1][1][18] = 0.0;
    mech[2][1][18] = 0.0;
    mech[3][1][18] = 0.0;
    mech[4][1][18] = 0.0;
    mech[5][1][18] = 0.0;
    mech[6][1][18] = 0.0;
    mech[7][1][18] = 1.0;
    mech[0][2][18] = 0.0;
    mech[1][2][18] = 0.0;
    mech[2][2][18] = 0.0;
    mech[3][2][18] = 0.0;
    mech[4][2][18] = 0.0;
    mech[5][2][18] = 0.0;
    mech[6][2][18] = 0.0;
    mech[7][2][18] = 1.0;
    mech[0][3][18] = 0.0;
    mech[1][3][18] = 0.0;
    mech[2][3][18] = 0.0;
    mech[3][3][18] = 0.0;
    mech[4][3][18] = 0.0;
    mech[5][3][18] = 0.0;
    mech[6][3][18] = 0.0;
    mech[7][3][18] = 1.0;

    // Column 19
    mech[0][0][19] = 0.0;
    // Column 19 is reached by code 58.
    mech[1][0][19] = 0.56;
    mech[2][0][19] = 0.667;
    mech[3][0][19] = 0.0466;
    mech[4][0][19] = 0.85;
    mech[5][0][19] = 0.2;
    mech[6][0][19] = 0.0;
    mech[7][0][19] = 1.0;
    mech[0][1][19] = 0.0;
    mech[1][1][19] = 0.56;
    mech[2][1][19] = 0.667;
    mech[3][1][19] = 0.0378;
    mech[4][1][19] = 0.87;
    mech[5][1][19] = 0.2;
    mech[6][1][19] = 0.0;
    mech[7][1][19] = 1.0;
    mech[0][2][19] = 0.0;
    mech[1][2][19] = 0.0;
    mech[2][2][19] = 0.0;
    mech[3][2][19] = 0.0;
    mech[4][2][19] = 0.0;
    mech[5][2][19] = 0.0;
    mech[6][2][19] = 0.0;
    mech[7][2][19] = 1.0;
    mech[0][3][19] = 0.0;
    mech[1][3][19] = 0.0;
    mech[2][3][19] = 0.0;
    mech[3][3][19] = 0.0;
    mech[4][3][19] = 0.0;
    mech[5][3][19] = 0.0;
    mech[6][3][19] = 0.0;
    mech[7][3][19] = 1.0;

    // Column 20
    mech[0][0][20] = 0.0;
    // Column 20 is reached by code 59.
    mech[1][0][20] = 0.5;
    mech[2][0][20] = 0.667;
    mech[3][0][20] = 0.0466;
    mech[4][0][20] = 0.65;
    mech[5][0][20] = 0.2;
    mech[6][0][20] = 0.0;
    mech[7][0][20] = 1.0;
    mech[0][1][20] = 0.0;
    mech[1][1][20] = 0.5;
    mech[2][1][20] = 0.667;
    mech[3][1][20] = 0.0378;
    mech[4][1][20] = 0.71;
    mech[5][1][20] = 0.2;
    mech[6][1][20] = 0.0;
    mech[7][1][20] = 1.0;
    mech[0][2][20] = 0.0;
    mech[1][2][20] = 0.0;
    mech[2][2][20] = 0.0;
    mech[3][2][20] = 0.0;
    mech[4][2][20] = 0.0;
    mech[5][2][20] = 0.0;
    mech[6][2][20] = 0.0;
    mech[7][2][20] = 1.0;
    mech[0][3][20] = 0.0;
    mech[1][3][20] = 0.0;
    mech[2][3][20] = 0.0;
    mech[3][3][20] = 0.0;
    mech[4][3][20] = 0.0;
    mech[5][3][20] = 0.0;
    mech[6][3][20] = 0.0;
    mech[7][3][20] = 1.0;

    // Column 21
    mech[0][0][21] = 0.0;
    // Column 21 is reached by codes 60 and 70, and holds -0.5 in its slope correction row for
    // groups 1 to 3.
    mech[1][0][21] = 0.475;
    mech[2][0][21] = 0.667;
    mech[3][0][21] = 0.043;
    mech[4][0][21] = 0.543;
    mech[5][0][21] = -0.5;
    mech[6][0][21] = -0.5;
    mech[7][0][21] = 1.0;
    mech[0][1][21] = 0.0;
    mech[1][1][21] = 0.5;
    mech[2][1][21] = 0.667;
    mech[3][1][21] = 0.039;
    mech[4][1][21] = 0.67;
    mech[5][1][21] = -0.5;
    mech[6][1][21] = -0.5;
    mech[7][1][21] = 1.0;
    mech[0][2][21] = 0.0;
    mech[1][2][21] = 0.511;
    mech[2][2][21] = 0.667;
    mech[3][2][21] = 0.039;
    mech[4][2][21] = 0.729;
    mech[5][2][21] = -0.5;
    mech[6][2][21] = -0.5;
    mech[7][2][21] = 1.0;
    mech[0][3][21] = 0.0;
    mech[1][3][21] = 0.0;
    mech[2][3][21] = 0.0;
    mech[3][3][21] = 0.0;
    mech[4][3][21] = 0.0;
    mech[5][3][21] = 0.0;
    mech[6][3][21] = 0.0;
    mech[7][3][21] = 1.0;

    // Column 22
    mech[0][0][22] = 0.0;
    // Column 22, the last, is reached by codes 61 and 71.
    mech[1][0][22] = 0.446;
    mech[2][0][22] = 0.667;
    mech[3][0][22] = 0.027;
    mech[4][0][22] = 0.676;
    mech[5][0][22] = -0.5;
    mech[6][0][22] = -0.5;
    mech[7][0][22] = 1.0;
    mech[0][1][22] = 0.0;
    mech[1][1][22] = 0.455;
    mech[2][1][22] = 0.667;
    mech[3][1][22] = 0.035;
    mech[4][1][22] = 0.595;
    mech[5][1][22] = -0.5;
    mech[6][1][22] = -0.5;
    mech[7][1][22] = 1.0;
    mech[0][2][22] = 0.0;
    mech[1][2][22] = 0.468;
    mech[2][2][22] = 0.667;
    mech[3][2][22] = 0.037;
    mech[4][2][22] = 0.566;
    mech[5][2][22] = -0.5;
    mech[6][2][22] = -0.5;
    mech[7][2][22] = 1.0;
    mech[0][3][22] = 0.0;
    mech[1][3][22] = 0.0;
    mech[2][3][22] = 0.0;
    mech[3][3][22] = 0.0;
    mech[4][3][22] = 0.0;
    mech[5][3][22] = 0.0;
    mech[6][3][22] = 0.0;
    mech[7][3][22] = 1.0;

    
    // Map the oblavia code onto a table column and adjust the group
    int cG = input.group;
    int cDim = input.oblaviaCode;
    // Codes below 8 match no branch and keep pick equal to the code, so code 3 gives pick 3 and,
    // after the decrement, column 2.
    int pick = cDim;
    // The branches test thresholds from highest to lowest, so each code lands in the first range
    // it meets. Code 70 gives pick 22 and column 21; code 71 gives pick 23 and column 22.
    if (input.oblaviaCode >= 70) {
      pick = input.oblaviaCode - 48;
    } else if (input.oblaviaCode >= 55) {
      // Code 55 gives pick 17 and column 16; code 61 gives pick 23 and column 22.
      pick = input.oblaviaCode - 38;
    } else if (input.oblaviaCode >= 41) {
      // Every code from 41 to 54 shares pick 16, which becomes column 15.
      pick = 16;

      // Code 52 rotates the group before lookup: group 1 becomes 2, group 2 becomes 3, and group 3
      // or higher becomes 1. Groups below 1 pass through unchanged.
      if (input.oblaviaCode == 52) {
        if (input.group == 1) {
          cG = 2;
        } else if (cG == 2) {
          cG = 3;
        } else if (cG >= 3) {
          cG = 1;
        }
      }
    } else if (input.oblaviaCode >= 34) {
      // Code 34 gives pick 13 and column 12; code 40 gives pick 19 and column 18.
      pick = input.oblaviaCode - 21;
    } else if (input.oblaviaCode >= 29) {
      // Code 29 gives pick 11 and column 10; code 33 gives pick 15 and column 14.
      pick = input.oblaviaCode - 18;
    } else if (input.oblaviaCode >= 16) {
      // All codes from 16 to 28 share pick 10, which becomes column 9.
      pick = 10;
    } else if (input.oblaviaCode >= 8) {
      // Code 8 gives pick 4 and column 3; code 15 gives pick 11 and column 10.
      pick = input.oblaviaCode - 4;
    }
    
    // Transfer to coefficient object
    cG--;
    // Group and pick are 1-based until these decrements turn them into array indices. The group
    // after rotation must be 1 to 4 and pick 1 to 23, or the reads below throw
    // ArrayIndexOutOfBoundsException; code 0 gives index -1.
    pick--;
    
    // The first row holds a flag that is passed on to the input
    int flag = (int) mech[0][cG][pick]; 
    
    // Code 14 with group 1 lands on column 9, group index 0, and sets K 0.0083, M 2.0, C 0.0379, Y
    // 0.69 and slope correction -0.5.
    input.coefficients.coefficientK = mech[1][cG][pick];
    input.coefficients.exponentM = mech[2][cG][pick];
    input.coefficients.coefficientC = mech[3][cG][pick];
    input.coefficients.coefficientY = mech[4][cG][pick];
    input.coefficients.slopeCorrection = mech[6][cG][pick];
    // The inlet equations read the same coefficients as input.geometry: depth K, width M,
    // perimeter c, radius Y and area the slope correction.
    input.geometry.depth = input.coefficients.coefficientK;
    // These copies read back the coefficient fields just written, so the two objects hold equal
    // values only because those writes run first.
    input.geometry.width = input.coefficients.exponentM;
    input.geometry.perimeter = input.coefficients.coefficientC;
    input.geometry.radius = input.coefficients.coefficientY;
    input.geometry.area = input.coefficients.slopeCorrection;
    
    // Row 0 holds only 0.0 or 1.0, so the int cast gives exactly 0 or 1 and a flag of 1 is the one
    // case that sets useFormOne.
    if (flag == 1)
    {
      // Column 9 with group 2 has flag 1.0, so code 20 with group 2 takes this branch.
      input.useFormOne = true;
    } else
    {
      // All columns from 4 to 8 and from 16 to 22 carry flag 0, so their codes always end here, as
      // do zeroed groups such as group 4 of column 0.
      input.useFormOne = false;
    }
  }
}
