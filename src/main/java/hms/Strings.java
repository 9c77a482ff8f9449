package hms;

import hec.heclib.grid.GridInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.gdal.osr.SpatialReference;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Text helpers: lookups in the interface bundles (answered by Messages), and the reading and
 * comparing of coordinate system texts (WKT) and of the length units they name.
 */
public final class Strings {

	/** A UNIT or LENGTHUNIT node of a WKT text: its name and its size in metres (or radians). */
	private static final Pattern UNIT_NODE = Pattern.compile(
			"(?:LENGTHUNIT|UNIT)\\s*\\[\\s*\"([^\"]*)\"\\s*,\\s*([-+0-9.eE]+)", Pattern.CASE_INSENSITIVE);

	private static final String[] WKT_KEYWORDS = {"PROJCS", "GEOGCS", "GEOCCS", "COMPD_CS", "LOCAL_CS",
			"PROJCRS", "GEOGCRS", "GEODCRS", "COMPOUNDCRS", "ENGCRS", "BOUNDCRS", "VERT_CS", "VERTCRS"};

	private Strings() {
	}

	//_________________________________________________________________________
	// Text lookups

	public static String getText(String key) {
		return Messages.getText(key);
	}

	public static String get(String key) {
		return Messages.getText(key);
	}

	//_________________________________________________________________________
	// Plain text

	public static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}

	public static boolean isValid(String s) {
		return !isBlank(s);
	}

	/** Null-aware equality. */
	public static boolean equal(String a, String b) {
		return Objects.equals(a, b);
	}

	/** Null-aware equality that ignores case. */
	public static boolean matches(String a, String b) {
		return (a == null) ? b == null : a.equalsIgnoreCase(b);
	}

	/** The text of a file without its surrounding blanks, or null when it cannot be read. */
	public static String readText(String path) {
		if (path == null) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).trim();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	//_________________________________________________________________________
	// Coordinate system texts

	/** Reads the WKT of a .prj file, or of the .prj file beside a data file (shapefile, grid). */
	public static String readWktFile(String path) {
		if (path == null) {
			return null;
		}
		Path p = Paths.get(path);
		String name = p.getFileName().toString();
		if (!name.toLowerCase(Locale.ROOT).endsWith(".prj")) {
			int dot = name.lastIndexOf('.');
			String base = (dot > 0) ? name.substring(0, dot) : name;
			p = p.resolveSibling(base + ".prj");
		}
		String wkt = readText(p.toString());
		return isBlank(wkt) ? null : wkt;
	}

	public static String getWkt(String path) { return readWktFile(path); }
	public static String readWkt(String path) { return readWktFile(path); }
	public static String toWkt(String path) { return readWktFile(path); }
	public static String readCrs(String path) { return readWktFile(path); }
	public static String getProjection(String path) { return readWktFile(path); }

	public static String toCrs(String srs) {
		return (srs == null) ? null : srs.trim();
	}

	/** True when the grid carries no coordinate system. */
	public static boolean isUndefined(GridInfo info) {
		return info == null || isBlank(info.getSpatialReferenceSystem());
	}

	/** True when the text starts with a WKT coordinate system keyword and its brackets balance. */
	public static boolean isValidWkt(String wkt) {
		if (isBlank(wkt)) {
			return false;
		}
		String t = wkt.trim().toUpperCase(Locale.ROOT);
		boolean keyword = false;
		for (String k : WKT_KEYWORDS) {
			if (t.startsWith(k)) {
				keyword = true;
				break;
			}
		}
		if (!keyword) {
			return false;
		}
		int depth = 0;
		boolean quoted = false;
		for (char c : t.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && (c == '[' || c == '(')) {
				depth++;
			} else if (!quoted && (c == ']' || c == ')')) {
				depth--;
				if (depth < 0) {
					return false;
				}
			}
		}
		return depth == 0 && !quoted;
	}

	public static boolean isValidCrs(String crs) { return isValidWkt(crs); }

	/** The WKT without the blanks and line breaks outside its quoted names. */
	public static String normalize(String wkt) {
		if (wkt == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(wkt.length());
		boolean quoted = false;
		for (char c : wkt.trim().toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			}
			if (quoted || !Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The WKT laid out one node a line, indented by depth, for display. */
	public static String formatWkt(String wkt) {
		String n = normalize(wkt);
		if (n == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(n.length() * 2);
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < n.length(); i++) {
			char c = n.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && c == '[') {
				depth++;
			} else if (!quoted && c == ']') {
				depth--;
			}
			sb.append(c);
			// a nested node starts a new line
			if (!quoted && c == ',' && i + 1 < n.length() && Character.isLetter(n.charAt(i + 1))) {
				sb.append('\n');
				for (int k = 0; k < depth; k++) {
					sb.append("    ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Same coordinate system, as GDAL's OSR compares them: the same system written in two forms (the
	 * ESRI WKT of a .prj file, the WKT GDAL writes) is the same; texts GDAL cannot read are the same
	 * when they are equal once blanks and case are set aside. Pairs once compared are remembered.
	 */
	public static boolean isSameCrs(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return normalize(a).equalsIgnoreCase(normalize(b)) || SAME_CRS.computeIfAbsent(List.of(a, b), k -> {
			SpatialReference sa = new SpatialReference();
			SpatialReference sb = new SpatialReference();
			try {
				return sa.ImportFromWkt(a) == 0 && sb.ImportFromWkt(b) == 0 && sa.IsSame(sb) == 1;
			} catch (RuntimeException unreadable) {
				return false;
			} finally {
				sa.delete();
				sb.delete();
			}
		});
	}

	private static final Map<List<String>, Boolean> SAME_CRS = new ConcurrentHashMap<>();

	public static boolean isSameWkt(String a, String b) { return isSameCrs(a, b); }
	public static boolean sameSystem(String a, String b) { return isSameCrs(a, b); }
	public static boolean sameProjection(String a, String b) { return isSameCrs(a, b); }
	public static boolean isEquivalent(String a, String b) { return isSameCrs(a, b); }
	public static boolean equivalent(String a, String b) { return isSameCrs(a, b); }

	/** The geographic system a projected system is based on; a geographic one is its own. */
	public static String defaultCrs(String crs) {
		if (crs == null) {
			return null;
		}
		String n = normalize(crs);
		String upper = n.toUpperCase(Locale.ROOT);
		int start = upper.indexOf("GEOGCS[");
		if (start < 0) {
			start = upper.indexOf("GEOGCRS[");
		}
		if (start <= 0) {
			return crs;
		}
		int depth = 0;
		boolean quoted = false;
		for (int i = start; i < n.length(); i++) {
			char c = n.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && c == '[') {
				depth++;
			} else if (!quoted && c == ']') {
				depth--;
				if (depth == 0) {
					return n.substring(start, i + 1);
				}
			}
		}
		return crs;
	}

	//_________________________________________________________________________
	// Length units

	/**
	 * Metres in one linear unit of the coordinate system: the last length UNIT node of the
	 * WKT. Angular units (degrees, radians) are skipped. NaN when none is found.
	 */
	public static double unitScale(String crs) {
		if (crs == null) {
			return Double.NaN;
		}
		double factor = Double.NaN;
		Matcher m = UNIT_NODE.matcher(crs);
		while (m.find()) {
			String name = m.group(1).toLowerCase(Locale.ROOT);
			if (name.contains("degree") || name.contains("radian") || name.contains("grad")) {
				continue;
			}
			try {
				factor = Double.parseDouble(m.group(2));
			} catch (NumberFormatException e) {
				// not a number: keep looking
			}
		}
		return factor;
	}

	public static double lengthFactor(String crs) {
		double f = unitScale(crs);
		return Double.isNaN(f) ? 1.0 : f;
	}

	public static boolean hasKnownUnits(String crs) {
		return !Double.isNaN(unitScale(crs));
	}

	/**
	 * The length unit named by a unit name (m, ft, km, mi ...) or by the linear unit of a
	 * coordinate system text. Metres when nothing is recognised.
	 */
	public static Unit<Length> parseUnit(String text) {
		if (isBlank(text)) {
			return Units.METRE;
		}
		if (text.contains("[")) {
			return unitForFactor(lengthFactor(text));
		}
		String t = text.trim().toLowerCase(Locale.ROOT).replace('_', ' ');
		if (t.contains("survey") || t.equals("us-ft") || t.equals("foot us") || t.equals("ftus")) {
			return USCustomary.FOOT_SURVEY;
		}
		switch (t) {
			case "ft": case "foot": case "feet": case "international foot":
				return USCustomary.FOOT;
			case "km": case "kilometer": case "kilometers": case "kilometre": case "kilometres":
				return MetricPrefix.KILO(Units.METRE);
			case "mi": case "mile": case "miles":
				return USCustomary.MILE;
			default:
				return Units.METRE;
		}
	}

	private static Unit<Length> unitForFactor(double factor) {
		if (Math.abs(factor - 1.0) < 1e-9) {
			return Units.METRE;
		}
		if (Math.abs(factor - 0.3048) < 1e-9) {
			return USCustomary.FOOT;
		}
		if (Math.abs(factor - 1200.0 / 3937.0) < 1e-9) {
			return USCustomary.FOOT_SURVEY;
		}
		return Units.METRE.multiply(factor);
	}

	public static Unit<Length> toLengthUnit(String text) { return parseUnit(text); }
	public static Unit<Length> lengthUnitOf(String crs) { return parseUnit(crs); }
	public static Unit<Length> unitOf(String crs) { return parseUnit(crs); }
	public static Unit<Length> toUnit(String crs) { return parseUnit(crs); }
	public static Unit<Length> getLinearUnit(String crs) { return parseUnit(crs); }
	public static Unit<Length> getLengthUnit(String crs) { return parseUnit(crs); }
}
