/*
 * Declares conversion of a ParameterValue to English or SI values.
 */
package hms;

import hec.heclib.util.HecDouble;

public interface LapseRateMetMethod {
	HecDouble toEnglish(ParameterValue pv);
	HecDouble toSi(ParameterValue pv);
}
