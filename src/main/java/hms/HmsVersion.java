package hms;

import hec.heclib.util.HecTime;
import hec.update.schema.Build;
import hec.update.schema.Channel;
import hec.update.schema.Product;
import hec.update.schema.Products;
import hec.update.schema.Version;
import hec.update.util.HecUpdateUtil;

import hms.model.data.DataUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class HmsVersion {
	
	protected static String majorVersion = "4";
	protected static String minorVersion = "13";
	protected static String patchVersion = "";
	protected static String buildLabel = "";
	protected static HecTime buildTime = VersionInfo.getRevisionTime();
	protected static String revisionNumber = VersionInfo.getText("Revision_Number");
	
	/**
	 * digits selects how many parts to include: 1 gives "4", 2 or more gives "4.13", and the patch
	 * is added at 3 or more only when it is non-empty.
	 */
	public static String getVersion(int digits) {
		String version = majorVersion;
		if (digits > 1 && minorVersion != null && minorVersion.length() > 0) {
			version = version.concat("." + minorVersion);
		}
		if (digits > 2 && patchVersion != null && patchVersion.length() > 0) {
			version = version.concat("." + patchVersion);
		}
		return version;
	}

	/**
	 * Returns the current revision number as a string.
	 * 
	 * @return String with the current revision number
	 */
	public static String getRevisionNumber() {
		return revisionNumber;
	}

	/**
	 * Returns the current build label as a string.
	 * 
	 * @return String with the current build label
	 */
	public static String getBuildLabel() {
		return buildLabel;
	}

	/**
	 * Returns the build time as a string.
	 * 
	 * @return String with the build time and date
	 */
	public static String getBuildTimeString() {
		return DataUtil.formatDateTime(buildTime, false);
	}

	/**
	 * Returns the build date as a string.
	 * 
	 * @return String with the build date
	 */
	public static String getBuildDate() {
		return DataUtil.formatDate(buildTime);
	}

	/**
	 * Returns the full version, including build label (e.g. Beta or RC).
	 * 
	 * @return String with the full version and build label.
	 */
	public static String getFullVersion() {
		String fullVersion = majorVersion;
		if (minorVersion != null && minorVersion.length() > 0) {
			fullVersion = fullVersion.concat("." + minorVersion);
		}
		if (patchVersion != null && patchVersion.length() > 0) {
			fullVersion = fullVersion.concat("." + patchVersion);
		}
		if (buildLabel != null && buildLabel.length() > 0) {
			fullVersion = fullVersion.concat(" " + buildLabel);
		}
		return fullVersion;
	}

	/**
	 * 
	 * Compares two version strings
	 * 
	 * @param vString1
	 *            String specifying first version string in form [Major
	 *            version].[minor version].[point version]
	 * @param vString2
	 *            String specifying a second version string in form [Major
	 *            version].[minor version].[point version]
	 * @return -1 if first version is less than second, 0 if versions match and
	 *         1 if first version is greater than second.
	 */
	public static int compareVersions(String vString1, String vString2) {

		// Equal strings compare as 0 without any parsing, even when they are not numeric.
		if (vString1.equalsIgnoreCase(vString2))
			return 0;

		int index1a;
		int index1b;
		int majorInt1 = 0;
		int minorInt1 = 0;
		int pointInt1 = 0;
		int majorInt2 = 0;
		int minorInt2 = 0;
		int pointInt2 = 0;
		try {
			// Split first version string up
			index1a = vString1.indexOf('.');
			index1b = vString1.indexOf('.', index1a + 1);
			majorInt1 = Integer.parseInt(vString1.substring(0, index1a));
			// Accepts "major.minor" or "major.minor.point"; with two parts the point defaults to
			// 0.
			if (index1b > 0) {
				minorInt1 = Integer.parseInt(vString1.substring(index1a + 1,
						index1b));
				pointInt1 = Integer.parseInt(vString1.substring(index1b + 1));
			} else {
				minorInt1 = Integer.parseInt(vString1.substring(index1a + 1));
				pointInt1 = 0;
			}

			// Split second version string up
			index1a = vString2.indexOf('.');
			index1b = vString2.indexOf('.', index1a + 1);
			majorInt2 = Integer.parseInt(vString2.substring(0, index1a));
			if (index1b > 0) {
				minorInt2 = Integer.parseInt(vString2.substring(index1a + 1,
						index1b));
				pointInt2 = Integer.parseInt(vString2.substring(index1b + 1));
			} else {
				minorInt2 = Integer.parseInt(vString2.substring(index1a + 1));
				pointInt2 = 0;
			}

			// Assign scores to version strings
			int score1 = majorInt1 * 1000000 + minorInt1 * 1000 + pointInt1;
			int score2 = majorInt2 * 1000000 + minorInt2 * 1000 + pointInt2;
			if (score1 < score2)
				return -1;
			if (score1 > score2)
				return 1;
			return 0;
		} catch (StringIndexOutOfBoundsException ex) {
			return -1;
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * 
	 * Returns true if this version is a beta version
	 * 
	 * @return true if this version is a beta version
	 */
	public static boolean isBeta() {
		// Fails with a NullPointerException if buildLabel is null.
		return (buildLabel.contains("Beta"));
	}

	/**
	 * Returns "major.minor[.patch]" of the newest build on the release channel, or null when the
	 * lookup fails or any piece is missing.
	 */
	public static String getLatestReleaseVersion() {
		Product hmsProduct = fetchHmsProduct();
		if (hmsProduct == null) {
			return null;
		}
		Channel releaseChannel = hmsProduct.getChannelById("hec-hms-release");
		if (releaseChannel == null || releaseChannel.getBuildList().isEmpty()) {
			return null;
		}

		Build newestBuild = releaseChannel.getLatestBuild();
		if (newestBuild == null) {
			return null;
		}

		Version buildVersion = newestBuild.getVersion();
		if (buildVersion == null) {
			return null;
		}

		String curVersionString = buildVersion.getMajor() + "." + buildVersion.getMinor();
		if (buildVersion.getPatch() != null) {
			curVersionString += "." + buildVersion.getPatch();
		}

		return curVersionString;
	}

	public static String getLatestBetaVersion() {
		Product hmsProduct = fetchHmsProduct();
		if (hmsProduct == null) {
			return null;
		}
		Channel betaChannel = hmsProduct.getChannelById("hec-hms-beta");
		if (betaChannel == null || betaChannel.getBuildList().isEmpty()) {
			return null;
		}

		Build newestBuild = betaChannel.getLatestBuild();
		if (newestBuild == null) {
			return null;
		}

		Version buildVersion = newestBuild.getVersion();
		if (buildVersion == null) {
			return null;
		}

		String curBetaVersion = buildVersion.getMajor() + "." + buildVersion.getMinor();
		if (buildVersion.getPatch() != null) {
			curBetaVersion += "." + buildVersion.getPatch();
		}

		// A beta channel build without a beta number yields null rather than a plain version.
		if (buildVersion.getBetaNumber() == null) {
			return null;
		}
		curBetaVersion += " Beta " + buildVersion.getBetaNumber();

		return curBetaVersion;
	}

	/**
	 * Network lookup of the update feed. Returns null if parsing yields nothing or the product is
	 * absent.
	 */
	public static Product fetchHmsProduct() {
		Products products;

		try {
			URL productsUrl = new URL("https://www.update-server.example/fwlink/?linkid=hec-products");
			products = HecUpdateUtil.parseProductsXml(productsUrl);
			if (products == null) {
				return null;
			}
			return products.getProduct("HEC-HMS");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String extractVersionNumber(String verStr) {

		// Keeps the first run of digits separated by dots or hyphens that does not follow a word
		// character; "HMS 4.13-beta" gives "4.13". If no number is found, the trimmed input is
		// returned.
		return verStr.replaceAll(".*?((?<!\\w)\\d+([.-]\\d+)*).*", "$1").trim();

	}

	public static String extractBetaNumber(String verStr) {
		String betaNumber = verStr.replaceAll(".*Beta (\\d+).*", "$1").trim();
		// An unchanged string means the pattern did not match.
		return betaNumber.equals(verStr.trim()) ? null : betaNumber; // If the replace failed, then this is not a Beta
																		// version
	}
}
