/*
 * Builds the G2dLineProperties used to draw each curve on a results graph. Every public getter
 * first looks up the series name in the GraphCache line-property map, after removeExpiredSuffix
 * has normalised the name. If the map holds an entry, that object is returned in place of a fresh
 * default. Otherwise a new object gets width 2, a themed SeriesColor, a step style from
 * stepStyleFor and, in most getters, a dash pattern and symbol from applyLinePattern, which in
 * turn calls applySymbolType. Both getOrangeStyle overloads run applyLinePattern after the lookup,
 * so they restyle a cached entry too.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.heclib.dss.DssDataType;

import hms.Messages;
import hms.gui.color.SeriesColor;
import hms.model.data.ProjectDataRegistry;

import java.awt.Color;

/**
 * Builds line properties for result graph curves.
 */
public final class CurveFactory {

	/**
	 * The object built first is dropped when the cache has an entry for the series. Its defaults
	 * are filled in only on a cache miss, so a stored style always wins over the pattern and data
	 * type passed in.
	 */
	public static G2dLineProperties getBlueStyle(GraphCache graphCache, int pattern, DssDataType dssDatatype, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		// The key is the trimmed name with the expired legend text removed, so a series and its
		// expired copy share one cached style. A null seriesName throws NullPointerException
		// inside removeExpiredSuffix.
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.BLUE.themedColor());
			lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			lineProps.setDrawLine(true);
			// Sets the dash pattern and the point symbols from the pattern index. For example, 7
			// gives a dashed line with symbol group 1.
			applyLinePattern(lineProps, pattern);
		}
		return lineProps;
	}

	/**
	 * Trims first, then removes every occurrence of a space followed by the localized expired
	 * text, wherever it appears and not only at the end. For example, if that text were E, "  Flow
	 * E " becomes "Flow E" and then "Flow". Trimming comes first so trailing blanks don't stop the
	 * suffix from matching.
	 */
	public static String removeExpiredSuffix(String seriesName) {
		return seriesName.trim()
			.replace(" " + Messages.getText("Graph_Legend_Expired"), "");
	}

	/**
	 * Builds the same default as getBlueStyle with the dark red themed color. It shares the same
	 * cache-first lookup and pattern handling.
	 */
	public static G2dLineProperties getDarkRedStyle(GraphCache graphCache, int pattern, DssDataType dssDatatype, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.DARK_RED.themedColor());

			lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			lineProps.setDrawLine(true);
			applyLinePattern(lineProps, pattern);
		}
		return lineProps;
	}

	/**
	 * The fill and the step style both depend on the project setting for incremental precipitation
	 * plots. With the setting off, the step style is forced to 0 whatever the data type is.
	 */
	public static G2dLineProperties getDarkBlueStyle(GraphCache graphCache, int pattern, DssDataType dssDatatype, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.DARK_BLUE.themedColor());

			if (ProjectDataRegistry.getSettings().isUseIncrementalPrecipInPlots()) {
				// The fill copies the line color set just above, so the color must be assigned
				// before this step.
				lineProps.setFillColor(lineProps.getLineColor());
				// Fill type 1 turns the area fill on, and the branch below sets it back to 0. This
				// keeps the two settings modes distinct.
				lineProps.setFillType(1);
				lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			} else {
				lineProps.setFillType(0);
				lineProps.setLineStepStyle(0);
			}
			lineProps.setDrawLine(true);
			applyLinePattern(lineProps, pattern);
		}
		return lineProps;
	}

	/**
	 * Unlike getDarkBlueStyle, both branches take the step style from the data type. Only the fill
	 * changes with the incremental precipitation setting.
	 */
	public static G2dLineProperties getRedFilledStyle(GraphCache graphCache, int pattern, DssDataType dssDatatype, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.RED.themedColor());
			if (ProjectDataRegistry.getSettings().isUseIncrementalPrecipInPlots()) {
				lineProps.setFillColor(lineProps.getLineColor());
				lineProps.setFillType(1);
				lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			} else {
				lineProps.setFillType(0);
				lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			}
			lineProps.setDrawLine(true);
			applyLinePattern(lineProps, pattern);
		}
		return lineProps;
	}

	/**
	 * Builds the red default without any fill handling, otherwise the same as getBlueStyle.
	 */
	public static G2dLineProperties getPlainRedStyle(GraphCache graphCache, int pattern, DssDataType dssDatatype, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.RED.themedColor());
			lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			lineProps.setDrawLine(true);
			applyLinePattern(lineProps, pattern);
		}
		return lineProps;
	}

	/**
	 * Passes no pattern index and applies pattern 1, which reaches the default branch of
	 * applyLinePattern. The result is a solid line with points turned off.
	 */
	public static G2dLineProperties getBlueDefaultStyle(GraphCache graphCache, DssDataType dssDatatype, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.BLUE.themedColor());
			lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			lineProps.setDrawLine(true);
			// Pattern 1 falls through to the default case, the same result as pattern index 1 in
			// the grid that applyLinePattern keeps.
			applyLinePattern(lineProps, 1);
		}
		return lineProps;
	}

	/**
	 * Builds the red counterpart of getBlueDefaultStyle: solid, no symbols, step style taken from
	 * the data type.
	 */
	public static G2dLineProperties getRedDefaultStyle(GraphCache graphCache, DssDataType dssDatatype, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.RED.themedColor());
			lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			lineProps.setDrawLine(true);
			applyLinePattern(lineProps, 1);
		}
		return lineProps;
	}

	/**
	 * Builds the cyan default with a caller-chosen pattern, built the same way as getBlueStyle.
	 */
	public static G2dLineProperties getCyanStyle(GraphCache graphCache, int pattern, DssDataType dssDatatype, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.CYAN.themedColor());
			lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			lineProps.setDrawLine(true);
			applyLinePattern(lineProps, pattern);
		}
		return lineProps;
	}

	/**
	 * Has a fixed look rather than a pattern index: a solid line with symbol type 4 on the points.
	 * The step style still follows the data type, which is the only difference from
	 * getObservedStyle.
	 */
	public static G2dLineProperties getObservedTypedStyle(GraphCache graphCache, DssDataType dssDatatype, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.OBSERVED.themedColor());
			lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			lineProps.setDrawLine(true);
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			// The symbol outline and fill copy the observed line color, so they must come after
			// setLineColor.
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			// Symbol type 4 is never produced by applySymbolType, so points drawn by these
			// observed styles differ from every patterned curve.
			lineProps.setSymbolType(4);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
		}
		return lineProps;
	}

	/**
	 * Maps pattern indexes 2 to 45 onto a grid of 5 dash patterns by 9 symbol groups. The dash
	 * pattern follows (pattern-1)%5: 0 is solid, 1 dash, 2 dot, 3 dash-dot and 4 dash-dot-dot. The
	 * symbol group is (pattern-1)/5. For example, 23 gives 22%5=2, a dot line, and 22/5=4, symbol
	 * group 4. Index 1, zero, negatives and anything above 45 take the default branch: solid with
	 * points off, which is the same result as group 0 at remainder 0.
	 */
	private static void applyLinePattern(G2dLineProperties lineProps, int pattern) {
		switch (pattern) {
		case 2: {
			lineProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			applySymbolType(lineProps, 0);
			break;
		}
		case 3: {
			lineProps.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			applySymbolType(lineProps, 0);
			break;
		}
		case 4: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 0);
			break;
		}
		case 5: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 0);
			break;
		}
		case 6: {
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			applySymbolType(lineProps, 1);
			break;
		}
		case 7: {
			lineProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			applySymbolType(lineProps, 1);
			break;
		}
		case 8: {
			lineProps.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			applySymbolType(lineProps, 1);
			break;
		}
		case 9: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 1);
			break;
		}
		case 10: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 1);
			break;
		}
		case 11: {
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			applySymbolType(lineProps, 2);
			break;
		}
		case 12: {
			lineProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			applySymbolType(lineProps, 2);
			break;
		}
		case 13: {
			lineProps.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			applySymbolType(lineProps, 2);
			break;
		}
		case 14: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 2);
			break;
		}
		case 15: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 2);
			break;
		}
		case 16: {
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			applySymbolType(lineProps, 3);
			break;
		}
		case 17: {
			lineProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			applySymbolType(lineProps, 3);
			break;
		}
		case 18: {
			lineProps.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			applySymbolType(lineProps, 3);
			break;
		}
		case 19: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 3);
			break;
		}
		case 20: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 3);
			break;
		}
		case 21: {
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			applySymbolType(lineProps, 4);
			break;
		}
		case 22: {
			lineProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			applySymbolType(lineProps, 4);
			break;
		}
		case 23: {
			lineProps.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			applySymbolType(lineProps, 4);
			break;
		}
		case 24: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 4);
			break;
		}
		case 25: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 4);
			break;
		}
		case 26: {
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			applySymbolType(lineProps, 5);
			break;
		}
		case 27: {
			lineProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			applySymbolType(lineProps, 5);
			break;
		}
		case 28: {
			lineProps.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			applySymbolType(lineProps, 5);
			break;
		}
		case 29: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 5);
			break;
		}
		case 30: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 5);
			break;
		}
		case 31: {
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			applySymbolType(lineProps, 6);
			break;
		}
		case 32: {
			lineProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			applySymbolType(lineProps, 6);
			break;
		}
		case 33: {
			lineProps.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			applySymbolType(lineProps, 6);
			break;
		}
		case 34: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 6);
			break;
		}
		case 35: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 6);
			break;
		}
		case 36: {
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			applySymbolType(lineProps, 7);
			break;
		}
		case 37: {
			lineProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			applySymbolType(lineProps, 7);
			break;
		}
		case 38: {
			lineProps.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			applySymbolType(lineProps, 7);
			break;
		}
		case 39: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 7);
			break;
		}
		case 40: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 7);
			break;
		}
		case 41: {
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			applySymbolType(lineProps, 8);
			break;
		}
		case 42: {
			lineProps.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
			applySymbolType(lineProps, 8);
			break;
		}
		case 43: {
			lineProps.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
			applySymbolType(lineProps, 8);
			break;
		}
		case 44: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 8);
			break;
		}
		case 45: {
			lineProps.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
			applySymbolType(lineProps, 8);
			break;
		}
		// Catches every out-of-grid index, including the 1 passed by the default getters, so none
		// of them raises an error.
		default: {
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			applySymbolType(lineProps, 0);
		}
		}
	}

	/**
	 * Group 0 and any value outside 1 to 8 only switch points off and leave the other symbol
	 * fields as they were. Groups 1 to 8 set symbol types 0, 1, 2, 3, 6, 7, 8 and 9 in that order,
	 * skipping 4 and 5. Each of those groups colors the symbol from the current line color, so
	 * callers must set the line color first.
	 */
	private static void applySymbolType(G2dLineProperties lineProps, int type) {
		switch (type) {
		case 0: {
			lineProps.setDrawPoints(false);
			break;
		}
		case 1: {
			// Copies whatever line color the object holds at this moment. In the orange overloads
			// that is the cached color when a stored style was found.
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(0);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
			break;
		}
		case 2: {
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(1);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
			break;
		}
		case 3: {
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(2);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
			break;
		}
		case 4: {
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(3);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
			break;
		}
		case 5: {
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(6);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
			break;
		}
		case 6: {
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(7);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
			break;
		}
		case 7: {
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(8);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
			break;
		}
		case 8: {
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(9);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
			break;
		}
		default: {
			lineProps.setDrawPoints(false);
		}
		}
	}

	/**
	 * Builds the observed style without a data type. Its step style is always 0, a solid line with
	 * filled type 4 symbols drawn in the observed color.
	 */
	public static G2dLineProperties getObservedStyle(GraphCache graphCache, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.OBSERVED.themedColor());
			lineProps.setLineStepStyle(0);
			lineProps.setDrawLine(true);
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			lineProps.setSymbolFillColor(lineProps.getLineColor());
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(4);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
		}
		return lineProps;
	}

	/**
	 * Differs from getObservedStyle only in the symbol fill. The points are white inside with an
	 * outline in the observed color, so two observed series can be told apart.
	 */
	public static G2dLineProperties getObservedWhiteFillStyle(GraphCache graphCache, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.OBSERVED.themedColor());
			lineProps.setLineStepStyle(0);
			lineProps.setDrawLine(true);
			lineProps.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
			lineProps.setSymbolLineColor(lineProps.getLineColor());
			// Uses the fixed AWT white, not a themed color, so the symbol fill does not change
			// with the theme.
			lineProps.setSymbolFillColor(Color.white);
			lineProps.setSymbolSize(4.0F);
			lineProps.setSymbolType(4);
			lineProps.setAutoSkipPoints(true);
			lineProps.setDrawPoints(true);
		}
		return lineProps;
	}

	/**
	 * Has no data-type argument, so the step style defaults to 0.
	 */
	public static G2dLineProperties getOrangeStyle(GraphCache graphCache, int pattern, String seriesName) {
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.ORANGE.themedColor());
			lineProps.setLineStepStyle(0);
			lineProps.setDrawLine(true);
		}
		// This call sits outside the else, so the pattern argument also overwrites the line
		// pattern and symbols of an object returned from the cache. Only its width, color and step
		// style are kept.
		applyLinePattern(lineProps, pattern);
		return lineProps;
	}

	/**
	 * The orange style with the step style taken from the data type, as the other typed getters.
	 */
	public static G2dLineProperties getOrangeStyle(GraphCache graphCache, int pattern, DssDataType dssDatatype, String seriesName) {
		// Shares the cache-first lookup. As in the overload above, the pattern is applied after
		// the lookup in both cases.
		G2dLineProperties lineProps = new G2dLineProperties();
		G2dLineProperties newProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (newProps != null) {
			lineProps = newProps;
		} else {
			lineProps.setLineWidth(2.0F);
			lineProps.setLineColor(SeriesColor.ORANGE.themedColor());
			lineProps.setLineStepStyle(stepStyleFor(dssDatatype));
			lineProps.setDrawLine(true);
		}
		// Runs after the branch and restyles a cached object too. This matches the first overload
		// and differs from the other typed getters.
		applyLinePattern(lineProps, pattern);
		return lineProps;
	}

	/**
	 * Period-average and period-cumulative series are drawn as steps.
	 */
	private static int stepStyleFor(DssDataType dssDatatype) {
		// Only PER_AVER and PER_CUM give 1. Every other type gives 0, and so does a null argument,
		// because == against an enum constant is false for null.
		return dssDatatype == DssDataType.PER_AVER || dssDatatype == DssDataType.PER_CUM
			? 1
			: 0;
	}

	/**
	 * Retrieves the cached line style for a series, or returns the given default.
	 */
	public static G2dLineProperties lookupStyle(String seriesName, GraphCache graphCache, G2dLineProperties lineProps) {
		// Starts from the caller's default, which is returned as it is, even if null, when the
		// cache has no entry.
		G2dLineProperties newProps = lineProps;
		// Uses the same normalised key as the getters, so a style stored for a base name is also
		// found for its expired copy.
		G2dLineProperties fileProps = graphCache.getLineProps().get(removeExpiredSuffix(seriesName));
		if (fileProps != null) {
			newProps = fileProps;
		}
		return newProps;
	}
}
