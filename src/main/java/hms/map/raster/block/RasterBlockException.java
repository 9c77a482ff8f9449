package hms.map.raster.block;

import java.util.logging.Logger;

/**Exception related to errors encountered in the raster block fetcher.
 * 
 */
public class RasterBlockException extends RuntimeException {

	private static Logger logger = Logger.getLogger(RasterBlockException.class.getName());

	/**Default constructor without message**/
	public RasterBlockException() {
		super();
	}

	/**
	 * Construct with message
	 */
	public RasterBlockException(String message) {
		// The message is passed to RuntimeException unchanged.
		super(message);
	}

}
