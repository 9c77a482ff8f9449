package hms.model.data;

/**
 * 
 * Record size suggestions used when writing DSS time series data.
 *
 */
public class DataFormats implements Comparable {

	//Next ordinal for constructor
	private static int nextOrdinal = 0;
	
	/**
	 * DSS File has a large ( 1024 ) record size  
	 */
	public static final DataFormats largeBlock = new DataFormats(nextOrdinal++, 1024);

	/**
	 * DSS File has a medium( 32 ) record size  
	 */
	public static final DataFormats mediumBlock = new DataFormats(nextOrdinal++,32);
	
	/**
	 * DSS File has a small( 28 ) record size  
	 */
	public static final DataFormats smallBlock = new DataFormats(nextOrdinal++,28);
	
	/**
	 * DSS File will write full record size 
	 */
	public static final DataFormats fullBlock = new DataFormats(nextOrdinal++, 1024);		
	
	/**
	 * DSS File has a page size of 256 
	 */
	public static final DataFormats pageBlock = new DataFormats(nextOrdinal++, 256);

	/**
	 * DSS File has a wide record size of 391 
	 */
	public static final DataFormats wideBlock = new DataFormats(nextOrdinal++, 391);		

	/**
	 * DSS File has a page size of 64 doubles 
	 */
	public static final DataFormats tinyBlock = new DataFormats(nextOrdinal++, 64);	
	
	/**
	 * DSS File has a very small page size so writing to paging file increases the amount of paging 
	 */
	public static final DataFormats minimalBlock = new DataFormats(nextOrdinal++, 14);	
	
	
	/**
	 * Ordinal alone decides ordering. Size is the record size and is never negative.
	 */

	// The field widths the windows ask for by name.
	public static final DataFormats NUMBER = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats DECIMAL = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats NUMERIC = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats VALUE = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats VALUE_FIELD = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats PARAMETER = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats COORDINATE = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats ELEVATION = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats DateFormat = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats dateTextFilter = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats DATE_TEXT_FILTER = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats DATE_TEXT = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats DATE = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats DATE_FORMAT = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats dateFormat = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats DateFilter = new DataFormats(nextOrdinal++, 16);
	public static final DataFormats TEXT = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats TEXT_FIELD = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats NAME = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats ITEM = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats SELECTION = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats CHOICE = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats COMBO_BOX = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats ChoiceFilter = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats GAGE_NAME = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats VARIABLE = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats FormatList = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats DEFAULT = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats LONG_NAME = new DataFormats(nextOrdinal++, 32);
	public static final DataFormats FORECAST_DEFAULTS = new DataFormats(nextOrdinal++, 64);
	public static final DataFormats DESCRIPTION = new DataFormats(nextOrdinal++, 391);
	public static final DataFormats Description = new DataFormats(nextOrdinal++, 391);
	public static final DataFormats DescriptionFilter = new DataFormats(nextOrdinal++, 391);
	public static final DataFormats DescriptionSettings = new DataFormats(nextOrdinal++, 391);
	public static final DataFormats FILE_PATH = new DataFormats(nextOrdinal++, 256);
	public static final DataFormats PATH = new DataFormats(nextOrdinal++, 256);
	public static final DataFormats FILENAME = new DataFormats(nextOrdinal++, 256);
	public static final DataFormats OUTPUT_FILE = new DataFormats(nextOrdinal++, 256);
	public static final DataFormats defaultFile = new DataFormats(nextOrdinal++, 256);
	public static final DataFormats DefaultSettings = new DataFormats(nextOrdinal++, 256);

	private int ordinal = -1;
	private int size = 0;

	/**
	 * 
	 * @param value ordinal
	 * @param value2 size; negative sizes become zero
	 */
	public DataFormats(int value, int value2) {
		ordinal = value;
		// A negative size such as -5 is stored as 0.
		if( value2 < 0){
			size = 0;
		}
		else{
			size = value2;
		}
	}
	
	/**
	 * 
	 * @return the record size
	 */
	public int getSize(){
		return size;
	}
	

	// Other names the windows use for the size.
	public int getFormat() {
		return size;
	}

	public int create() {
		return size;
	}

	public int get() {
		return size;
	}

	public int instance() {
		return size;
	}

	public int getFilter() {
		return size;
	}

	public int getFormatter() {
		return size;
	}

	public int getColumns() {
		return size;
	}

	public int createFilter() {
		return size;
	}

	public int getInstance() {
		return size;
	}

	public int maxNameLength() {
		return size;
	}

	public int maxLength() {
		return size;
	}

	public int getValue() {
		return size;
	}

	public int format() {
		return size;
	}

	public int getMaxLength() {
		return size;
	}

	public int value() {
		return size;
	}

	public int getMaxNameLength() {
		return size;
	}

	public int filter() {
		return size;
	}

	public int getWidth() {
		return size;
	}

	public int getLength() {
		return size;
	}

	public int getDefault() {
		return size;
	}

	public int columns() {
		return size;
	}

	public int createFormatter() {
		return size;
	}

	public int newInstance() {
		return size;
	}

	/**
	 * Compares by ordinal.
	 */
	public int compare(DataFormats df) {
		// Compares ordinals only. largeBlock and fullBlock share size 1024 but still compare
		// unequal, ordered by declaration.
		if (ordinal == df.ordinal) {
			return 0;
		}else if( ordinal < df.ordinal){
			return -1;
		}else{
			return 1;
		}
	}

	/** 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object other) {
		// Any argument that is not a DataFormats throws ClassCastException. A null argument throws
		// NullPointerException.
		return compare((DataFormats) other);
	}


	/**
	 * Text length of a parameter value field (ValueField); its callers ask for it under
	 * several names.
	 */
	public static final class DateTextFilter {

		public static final DateTextFilter INSTANCE = new DateTextFilter();

		private static final int LENGTH = 10;

		private DateTextFilter() {
		}

		public static int getLength() { return LENGTH; }
		public static int create() { return LENGTH; }
		public static int createFilter() { return LENGTH; }
		public static int filter() { return LENGTH; }
		public static int get() { return LENGTH; }
		public static int getFilter() { return LENGTH; }
		public static int getFormat() { return LENGTH; }
		public static int getInstance() { return LENGTH; }
		public static int getValue() { return LENGTH; }
		public static int instance() { return LENGTH; }
		public static int newInstance() { return LENGTH; }
	}

	/**
	 * Longest component name, also the widest a ValueField is drawn; its callers ask for it
	 * under several names.
	 */
	public static final class ForecastDefaults {

		private static final int LENGTH = 30;

		private ForecastDefaults() {
		}

		public static int getLength() { return LENGTH; }
		public static int create() { return LENGTH; }
		public static int format() { return LENGTH; }
		public static int getFormat() { return LENGTH; }
		public static int getMaxLength() { return LENGTH; }
		public static int getMaxNameLength() { return LENGTH; }
		public static int getNameFormat() { return LENGTH; }
		public static int getValue() { return LENGTH; }
		public static int maxLength() { return LENGTH; }
		public static int maxNameLength() { return LENGTH; }
	}

}
