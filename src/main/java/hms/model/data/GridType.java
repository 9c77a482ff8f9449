/*
 * A closed set of grid type constants, each with a position index and a numeric code. equals
 * compares indexes, while fromCode and toString map codes and display names to constants. The
 * static block hands out indexes 0 to 11 in the order it builds the constants, so inserting a
 * constant there shifts the indexes of every constant after it.
 */
package hms.model.data;

public class GridType
{
	public static final GridType ALBERS;
	public static final GridType HRAP;
	public static final GridType IRREGULAR_SERIES;
	public static final GridType IRREGULAR_PATTERN;
	public static final GridType LON_LAT;
	public static final GridType PAIRED;
	public static final GridType REGULAR_SERIES;
	public static final GridType REGULAR_PATTERN;
	public static final GridType SINGLE_VALUE;
	public static final GridType TEXT;
	public static final GridType UNDEFINED_GRID;
	public static final GridType UNKNOWN;
	private int index;
	private int code;
	/**
	 * Its initializer comes before the static block, so it is 0 when the block starts handing out
	 * indexes.
	 */
	private static int nextIndex = 0;
	
	private GridType(int index, int gridTypeCode) {
		this.index = index;
		code = gridTypeCode;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		
		try {
			GridType grid = (GridType)obj;
			return index == grid.index;
		} catch (ClassCastException e) {
			// For an argument that is not a GridType this is Object identity, which gives false.
			return super.equals(obj);
		}
	}
	
	public static GridType fromCode(int code) {
		GridType grid;
		// LON_LAT is not among the tests, so code 0, which LON_LAT and UNKNOWN share, falls to the
		// final else and yields UNKNOWN; any other unlisted code, such as 500, also yields
		// UNKNOWN.
		if(code == ALBERS.code) {
			grid = ALBERS;
		} else if(code == HRAP.code) {
			grid = HRAP;
		} else if(code == IRREGULAR_SERIES.code) {
			grid = IRREGULAR_SERIES;
		} else if(code == IRREGULAR_PATTERN.code) {
			grid = IRREGULAR_PATTERN;
		} else if(code == PAIRED.code) {
			grid = PAIRED;
		} else if(code == REGULAR_SERIES.code) {
			grid = REGULAR_SERIES;
		} else if(code == REGULAR_PATTERN.code) {
			grid = REGULAR_PATTERN;
		} else if(code == SINGLE_VALUE.code) {
			grid = SINGLE_VALUE;
		} else if(code == TEXT.code) {
			grid = TEXT;
		} else if(code == UNDEFINED_GRID.code) {
			grid = UNDEFINED_GRID;
		} else {
			grid = UNKNOWN;
		}
		
		return grid;
	}
	
	@Override
	public String toString() {
		String name;
		// The tests use equals, which compares indexes, so each constant gets its own name even
		// where codes are shared, such as Lon-Lat and Unknown.
		if(ALBERS.equals(this)) {
			name = new String("Albers");
		} else if(HRAP.equals(this)) {
			name = new String("HRAP");
		} else if(IRREGULAR_PATTERN.equals(this)) {
			name = new String("Irregular Time Pattern");
		} else if(IRREGULAR_SERIES.equals(this)) {
			name = new String("Irregular Time Series");
		} else if(LON_LAT.equals(this)) { 
			name = new String("Lon-Lat");
		} else if(PAIRED.equals(this)) {
			name = new String("Paired");
		} else if(REGULAR_PATTERN.equals(this)) {
			name = new String("Regular Time Pattern");
		} else if(REGULAR_SERIES.equals(this)) {
			name = new String("Regular Time Series");
		} else if(SINGLE_VALUE.equals(this)) {
			name = new String("Single Value");
		} else if(TEXT.equals(this)) {
			name = new String("Text");
		} else if(UNDEFINED_GRID.equals(this)) {
			name = new String("Undefined Grid Type");
		} else {
			name = new String("Unknown");
		}
		return name;
	}
	
    static {
    	ALBERS = new GridType(nextIndex++, 420);
    	HRAP = new GridType(nextIndex++, 410);
    	IRREGULAR_SERIES = new GridType(nextIndex++, 110);
    	IRREGULAR_PATTERN = new GridType(nextIndex++ , 111);
    	LON_LAT = new GridType(nextIndex++, 0);
    	PAIRED = new GridType(nextIndex++, 200);
    	REGULAR_SERIES = new GridType(nextIndex++, 100);
    	REGULAR_PATTERN = new GridType(nextIndex++, 101);
    	SINGLE_VALUE = new GridType(nextIndex++, 1);
    	TEXT = new GridType(nextIndex++, 300);
    	UNDEFINED_GRID = new GridType(nextIndex++, 400);
    	UNKNOWN = new GridType(nextIndex++, 0);
    }
}
