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
	public int compareTo(Object arg0) {
		// Any argument that is not a DataFormats throws ClassCastException. A null argument throws
		// NullPointerException.
		return compare((DataFormats) arg0);
	}


	/**
	 * Text length of a parameter value field (ValueField); its callers ask for it under
	 * several names.
	 */
	public static final class DateTextFilter {

		public static final DateTextFilter INSTANCE = new DateTextFilter();

		private static final int LENGTH = 16;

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

		private static final int LENGTH = 64;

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
