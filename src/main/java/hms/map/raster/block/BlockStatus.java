package hms.map.raster.block;

/**
 * Designate the status for the image data thread
 *
 */
public enum BlockStatus {
	/**Normal operation; more data is coming**/
	Normal,
	/**The last data from the thread; Normal end**/
	End,
	/**The record has been handed back for reuse**/
	Released
}
