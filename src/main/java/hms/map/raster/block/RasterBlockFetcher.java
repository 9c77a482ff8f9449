package hms.map.raster.block;

import hms.map.core.raster.source.RasterSource;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * Fetches raster blocks on a background thread and places them in a bounded
 * queue for the consumer. The last entry in the queue always has the status End.
 * 
 */
public class RasterBlockFetcher implements Runnable {

	private static Logger logger = Logger.getLogger(RasterBlockFetcher.class.getName());

	private final RasterSource transform;

	private final List<Rectangle> blockRects;
	private final int imageWidth;
	private final int imageHeight;
	private final int queueCapacity;
	private final AtomicBoolean stopRequested;
	private final ArrayBlockingQueue<RasterBlock> blockQueue;
	private boolean interrupted = false;

	// Filled by the consumer thread, drained by the fetcher thread
	private final Deque<RasterBlock> recycledBlocks = new ConcurrentLinkedDeque<RasterBlock>();

	/**
	 * @param name Name to distinguish this thread
	 * @param imageWidth The image width in pixels
	 * @param imageHeight The image height in pixels
	 * @param blockRects The list of areas in the image which will be fetched
	 * @param transform Coordinate transform for the reader
	 * @param queueCapacity The capacity of the queue where results are placed
	 * @param stopRequest AtomicBoolean that signals a stop 
	 */
	public RasterBlockFetcher(String name, RasterSource transform, List<Rectangle> blockRects,
			int imageWidth, int imageHeight, int queueCapacity, AtomicBoolean stopRequest) {
		this.transform = transform;
		this.blockRects = blockRects;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// A capacity below 1 would make ArrayBlockingQueue throw, so it is raised to 1.
		if (queueCapacity<1) {
			queueCapacity = 1;
		}
		this.queueCapacity = queueCapacity;
		this.stopRequested = stopRequest;
		blockQueue = new ArrayBlockingQueue<RasterBlock>(queueCapacity);
		// The thread starts from the constructor, so run may begin before the caller has the
		// reference.
		Thread t = new Thread(this, "Raster block fetcher for "+name);
		t.start();
	}

	/**
	 * Action carried out on the background thread to acquire the individual blocks
	 */
	@Override
	public void run() {

		Point blockOrigin = new Point();
		String endMsg = "All blocks read. Normal end.";
		for (Rectangle rect : blockRects) {
			if (stopRequested.get()) {
				// On a stop the pending blocks are dropped, so the End record that follows is the
				// only thing left for the consumer.
				blockQueue.clear();
				endMsg = "Thread ordered to quit";
				break;
			}
			blockOrigin.setLocation(rect.x, rect.y);
			try {
				// A recycled record is reset in place; its origin and coordinates are passed in so
				// the transform may refill them.
				RasterBlock record = recycledBlocks.poll();
				if (record != null) {
					record.status = BlockStatus.Normal;
					record.message = null;
					record.bounds = rect;
					record.origin = transform.transformPoint(imageWidth, imageHeight, blockOrigin, record.origin);
					record.coordinates = transform.transformBounds(imageWidth, imageHeight, record.bounds, record.coordinates);
				} else {
					Point2D origin = transform.transformPoint(imageWidth, imageHeight, blockOrigin, null);
					double[] coords = transform.transformBounds(imageWidth, imageHeight, rect, null);
					record = new RasterBlock(BlockStatus.Normal, null, rect, origin, coords);
				}
				// The timed offer lets a stop request end the wait on a full queue instead of
				// blocking forever.
				while (!blockQueue.offer(record, 100, TimeUnit.MILLISECONDS)) {
					if (stopRequested.get()) {
						endMsg = "Thread ordered to quit";
						break;
					}
				}
			} catch (Exception ex) {
				// Any failure ends the loop; the message travels to the consumer inside the End
				// record.
				endMsg = "Read Exception: " + ex.getMessage();
				break;
			}
		}
		try {
			// Put blocks until there is room, so the End record is always the last entry unless
			// this wait is interrupted.
			blockQueue.put(new RasterBlock(BlockStatus.End, endMsg, null, null, null));
		} catch (InterruptedException intEx) {
			interrupted = true;
		}
	}

	/**
	 * Get the next block from the queue, waiting until one is available. Returns null
	 * if the wait was interrupted, and on every call after an interrupt.
	 */
	public RasterBlock nextBlock() {
		// Once interrupted, every later call returns null without touching the queue.
		if (interrupted) {
			return null;
		}
		try {
			return blockQueue.take();
		} catch (InterruptedException e) {
			interrupted = true;
			return null;
		}
	}

	/**
	 * Hand a processed block back so that the fetcher can reuse it instead of
	 * allocating a new one. Only valid blocks are kept.
	 */
	public void release(RasterBlock record) {
		if (interrupted) {
			return;
		}
		// Only Normal records with all fields set are recycled; End records and null are ignored.
		if (record != null && record.isValid()) {
			// Marking it Released shows that the consumer must no longer read it.
			record.status = BlockStatus.Released;
			recycledBlocks.add(record);
		}
	}

}
