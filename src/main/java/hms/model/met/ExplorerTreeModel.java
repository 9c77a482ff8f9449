package hms.model.met;

import hec.heclib.util.HecTime;

/**
 * Told by {@link MetProxy} when its meteorologic model is loaded, modified, closing or closed,
 * and when the proxy itself closes.
 */
public interface ExplorerTreeModel
{
	void modelLoaded(MetModel model);

	void modelClosing();

	void modelClosed();

	void modelModified(HecTime lastModified);

	void proxyClosed();
}
