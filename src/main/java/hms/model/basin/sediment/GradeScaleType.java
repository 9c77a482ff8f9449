package hms.model.basin.sediment;

import hms.Messages;

import java.util.Arrays;

public enum GradeScaleType {
		NONE          ("BasinSed_GradeScale_None"),
		AGU_20        ("BasinSed_GradeScale_AGU20"),
		CUSTOM        ("BasinSed_GradeScale_User"),
		SIMPLE_4      ("BasinSed_GradeScale_CSSG"); // Simple 4-class

	private final String _displayKey;

	private GradeScaleType(final String key) {
		_displayKey = key;
	}

	public String getDisplayName() {
		return Messages.getText(_displayKey);
	}

	/**
	 * The label is compared with the localized display name, ignoring case. An unmatched or null
	 * label yields NONE.
	 */
	public static GradeScaleType fromLabel(final String theLabel) {
		return Arrays.stream(GradeScaleType.values()).
				filter(g -> g.getDisplayName().equalsIgnoreCase(theLabel)).
				findFirst().orElse(NONE);
	}

	/** The display name, as the editors name it. */
	public String localizedName() {
		return getDisplayName();
	}

	/** The scale of a display name, as the editors name it. */
	public static GradeScaleType fromName(final String label) {
		return fromLabel(label);
	}
}
