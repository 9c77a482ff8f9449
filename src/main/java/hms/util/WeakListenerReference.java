package hms.util;

import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A weak reference to a property change listener. References are compared
 * by their listeners and keep the listener's hash code, so they can be used
 * in collections. This can be used with a ReferenceQueue in order to expunge
 * entries whose listeners have been collected by the GC.
 */
class WeakListenerReference extends WeakReference {
	/** cached hash code. */
	private final int hash;

	private WeakListenerReference(PropertyChangeListener t) {
		super(t);
		// The hash is cached because the referent may be cleared later. A cleared reference must
		// keep its hash so it can still be found in hashed collections.
		hash = t.hashCode();
	}

	/**
	 * constructs a WeakListenerReference.
	 * 
	 * @param l listener.
	 * @return WeakListenerReference
	 */
	static WeakListenerReference newRef(PropertyChangeListener l) {
		// A null listener gives null rather than a reference.
		return l == null ? null : new WeakListenerReference(l);
	}

	private WeakListenerReference(PropertyChangeListener t,
																ReferenceQueue<WeakListenerReference> q) { 
		// The queue receives this reference once its listener is collected, which lets the owner
		// expunge it.
		super(t, q);
		hash = t.hashCode();
	}
	
	static WeakListenerReference newRefWithQueue(
		PropertyChangeListener l, ReferenceQueue<WeakListenerReference> q) {
		return l == null ? null : new WeakListenerReference(l, q);
	}

	/**
	 * Instances of WeakListenerReference are equal if their referenced
	 * listeners are both still available and equal.
	 *
	 * @param o The possible reference object to check for equality
	 * @return True if the referenced listeners are equal.
	 */
	@Override
	public boolean equals(final Object o) {
		// For a cleared reference, identity is the only way to be equal to anything. Expunging
		// relies on this.
		if (this == o) {
			return true;
		}
		if (!(o instanceof WeakListenerReference)) {
			return false;
		}

		final Object myRef = get();
		final Object oRef = ((WeakListenerReference) o).get();
		// Two cleared references never compare equal, even if they once held equal listeners.
		if (myRef == null || oRef == null) {
			return false;
		}
		else if (myRef == oRef) { 
			return true;
		}
		else {
			return myRef.equals(oRef);
		}
	}

	/**
	 * Returns the hash code of the listener, cached when this reference
	 * was created.
	 *
	 * @return The hashCode of the listener
	 */
	@Override
	public int hashCode() {
		return hash;
	}
}
