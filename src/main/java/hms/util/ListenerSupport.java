package hms.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.util.LinkedList;
import java.util.WeakHashMap;

/**
 * Holds listeners through weak references, so registering a listener does not keep it alive.
 * References to collected listeners are purged lazily, on the next add or remove.
 */
public class ListenerSupport implements Serializable {
  /** 
   * list of listeners. 
   */
	private transient LinkedList<WeakListenerReference> listeners;
  /** 
   * child supports by property name; events for a property are forwarded
   * to its child. 
   */
	private transient WeakHashMap<String,ListenerSupport> childrenByName;
  /** 
   * the source object of this support. 
   */
	private Object source;
  /** 
   * ReferenceQueue which indicates when listeners have been garbage 
   * collected.
   */
	private transient ReferenceQueue<WeakListenerReference> listenerQueue =
	  new ReferenceQueue<>();

	/**
	 * constructs a ListenerSupport with the specified source object.
	 * 
	 * @param source source object.
	 */
	public ListenerSupport(Object source) {
		if (source == null) {
			throw new NullPointerException();
		}
		this.source = source;
	}

	/**
	 * adds a listener.
	 * @param l listener.
	 */
	public synchronized void addListener(final PropertyChangeListener l) {
		// The list is created on the first add, so there is nothing to expunge before then.
		if (listeners == null) {
			listeners = new LinkedList<WeakListenerReference>();
			listenerQueue = new ReferenceQueue<>();
		}
		else {
			expungeStaleListeners();
		}
		// Each add wraps the listener in a new reference. Adding the same listener twice registers
		// it twice, and each remove drops only one of them.
		listeners.add(WeakListenerReference.newRefWithQueue(l, listenerQueue));
	}
	
	/**
	 * removes a listener.
	 * @param l the listener to be removed.
	 */
	public synchronized void removeListener(final PropertyChangeListener l) {
		if (listeners != null) {
			expungeStaleListeners();
			// A fresh reference without a queue still finds the registered one, because references
			// compare by their listeners' equals.
			listeners.remove(WeakListenerReference.newRef(l));
		}
	}

	/**
	 * fires a property change event. The listeners are not notified when
	 * oldValue and newValue are both non-null and equal.
	 *
	 * @param name property name.
	 * @param oldValue old value.
	 * @param newValue new value.
	 */
	public void firePropertyChange(String name, Object oldValue,
																 Object newValue) {
		// Only equal non-null values suppress the event. A null on either side always fires, even
		// null to null.
		if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
			return;
		}
		final LinkedList<WeakListenerReference> l;
		final ListenerSupport childSupport;
		// Both the list and the child are captured under the lock, and listeners are called
		// outside it. A listener may then add or remove listeners during notification without
		// disturbing the loop.
		synchronized (this) {
			l = listeners != null ? (LinkedList)listeners.clone() : null;
			childSupport = (
				(childrenByName != null && name != null) ?
					(ListenerSupport)childrenByName.get(name) : null
			);
		}	
		final PropertyChangeEvent evt = new PropertyChangeEvent(
			source, name, oldValue, newValue
		);
		if (l != null) {
			for (int i = 0; i < l.size(); i++) {
				// The listener may have been collected since the copy was taken, so cleared
				// entries are skipped.
				PropertyChangeListener pcl = (PropertyChangeListener)l.get(i).get();
				if (pcl != null) {
					pcl.propertyChange(evt);
				}
			}
		}
		if (childSupport != null) {
			// The child receives this event object, so its listeners see this support's source.
			// The child repeats the equality check.
			childSupport.fireEvent(evt);
		}
	}

	/**
	 * Fires an event to the listeners and to the child support registered
	 * for the event property.
	 * 
	 * @param evt The event to fire.
	 */
	public void fireEvent(final PropertyChangeEvent evt) {
		// This is the same path as firePropertyChange, but the source is whatever the event
		// already carries.
		final Object oldValue = evt.getOldValue();
		final Object newValue = evt.getNewValue();
		final String name = evt.getPropertyName();
		if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
			return;
		}
		final LinkedList<WeakListenerReference> l;
		final ListenerSupport childSupport;
		synchronized (this) {
			l = listeners != null ? (LinkedList)listeners.clone() : null;
			childSupport = (
				(childrenByName != null && name != null) ?
					(ListenerSupport)childrenByName.get(name) : null
			);
		}	
		if (l != null) {
			for (int i = 0; i < l.size(); i++) {
				PropertyChangeListener pcl = (PropertyChangeListener)l.get(i).get();
				if (pcl != null) {
					pcl.propertyChange(evt);
				}
			}
		}
		if (childSupport != null) {
			childSupport.fireEvent(evt);
		}
	}

	/**
	 * removes any elements from the listener list if they are in the reference
	 * queue.
	 */
	private void expungeStaleListeners() {
		// A polled reference is already cleared, so remove can match it only through the identity
		// check in WeakListenerReference.equals.
		for (Object o; (o = listenerQueue.poll()) != null; ) {
			listeners.remove((WeakListenerReference) o);
		}
	}
}
