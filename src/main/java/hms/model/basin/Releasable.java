/*
 * BasinModel3 releases each of these when it opens a model or closes.
 */
package hms.model.basin;

interface Releasable {
	public void release();
}
