/*
 * Single enum constant holding one StampedLock shared by every caller of getLock.
 */
package hms.model;

import java.util.concurrent.locks.StampedLock;

public enum LockHolder {
	INSTANCE;

	private final StampedLock lock;

	LockHolder() {
		this.lock = new StampedLock();
	}

	public synchronized StampedLock getLock() {
		return lock;
	}
}
