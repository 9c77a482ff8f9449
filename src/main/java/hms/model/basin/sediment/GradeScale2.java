package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * GradeScale defines the methods to manipulate a scale for the representation
 * of sediment particle sizes.
 *
 * @see GrainSize
 */
@SuppressWarnings("unused")
public interface GradeScale2
{
	/**
	 * Returns the grading scale value for this grade scale.
	 * @return the grade scale type.
	 */
	GradeScaleType getGradingScale();

	/**
	 * Returns the complete array of grain size elements in the
	 * grade scale.
	 *
	 * @return the grade scale grades.
	 */
	/** The grading scale, in the form the editors and basin call it. */
	default GradeScaleType getType() {
		return getGradingScale();
	}

	default GradeScaleType type() {
		return getGradingScale();
	}

	default GradeScaleType getScaleType() {
		return getGradingScale();
	}

	/** The number of grain classes, as the solver names it. */
	default int getCount() {
		return getGrainCount();
	}

	/** A grain class, as the solver names it. */
	default GrainSize getGrade(int ix) {
		return getGrain(ix);
	}

	/** Clears the grain classes, as the sediment basin names it. */
	default void release() {
		resetGrains();
	}

	GrainSize[] getGrains();

	/**
	 * Returns the defined grain size for the specified grain index.
	 *
	 * @param ix the grain element index.
	 * @return the grain size for the specified index.
	 */
	GrainSize getGrain(int ix);

	/**
	 * Returns the number of grain sizes defined in the scale.
	 *
	 * @return the grain count for the scale.
	 */
	int getGrainCount();

	/**
	 * Resets the grain sizes in the grade scale.
	 */
	void resetGrains();

	/**
	 * Check the grade scale for missing or illegal property values.
	 *
	 * @param  messages the message output stream.
	 * @return the number of errors identified.
	 */
	int check(MessageLog messages);

	/**
	 * Write the grade scale parameters to a stream.
	 *
	 * @param  writer the output stream.
	 */
	void writeGradeScale(PrintWriter writer);

	/**
	 * Read the property file fields to initialize the
	 * grade scale values.
	 *
	 * @param records the parsed records from the property file.
	 */
	void readProperties(List<ParsedLine> records);
}
