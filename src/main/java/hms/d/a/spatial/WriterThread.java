/*
 * Runs the reader's queued tasks one at a time while its writing flag is true; when interrupted it
 * starts a replacement thread and ends.
 */
package hms.d.a.spatial;

class WriterThread implements Runnable {

	final GridReader reader;

	WriterThread(GridReader reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		while(reader.writing) {
			try {
				reader.pending.take().run();
			} catch (InterruptedException e) {
				reader.writerThread.interrupt();
				synchronized (reader) {
					reader.writerThread = new Thread(new WriterThread(reader), "Spatial Results Writing Thread");
					reader.writerThread.start();
				}
				return;
			}
		}
	}
}
