/*
 * Gives listeners of different kinds a common release() call that detaches each one.
 */
package hms.model.met;

interface MetListener2
{
	void release();
}
