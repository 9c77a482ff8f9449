/*
 * A collection of GageReference items, kept in a list without duplicates, where
 * GageReference.equals decides what counts as a duplicate (a collator-equal name and the same
 * type). Every add path ends in addItem, which appends only when contains finds no equal item.
 * Bulk methods skip elements that are not GageReference instead of failing, while add casts
 * directly and throws ClassCastException.
 */
package hms.model.data;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DataSource2 extends AbstractCollection
{

	private List<GageReference> items;

	public DataSource2() {
		this.items = new ArrayList<>();
	}

	public boolean addItem(GageReference item) {
		boolean added = false;
		// contains scans linearly, so adding n items costs on the order of n squared comparisons;
		// adding an equal reference a second time returns false.
		if(!this.contains(item)) {
			this.items.add(item);
			added = true;
		}
		return added;
	}

	public boolean addReference(GageReference item) {
		return addItem(item);
	}

	public boolean addRecord(GageReference item) {
		return addItem(item);
	}

	public boolean register(GageReference item) {
		return addItem(item);
	}

	public boolean attachTo(GageReference item) {
		return addItem(item);
	}

	public boolean addDependency(GageReference item) {
		return addItem(item);
	}

	public boolean addGage(GageReference item) {
		return addItem(item);
	}

	public boolean addGageReference(GageReference item) {
		return addItem(item);
	}

	@Override
	public boolean addAll(Collection c) {
		boolean added = false;
		// The result is true if any element was new; for example, [a, b, a] added to an empty
		// source adds a and b and returns true.
		Iterator iter = c.iterator();
		while(iter.hasNext()) {
			try {
				GageReference item = (GageReference)iter.next();
				if (addItem(item)) {
					added = true;
				}
			} catch (ClassCastException e) {
			}
		}
		return added;
	}

	@Override
	public void clear() {
		this.items.clear();
	}

	/**
	 * 
	 * Tests for the presence of the specified gage reference in this data source.
	 */
	@Override
	public boolean contains(Object obj) {
		boolean found = false;
		try {
			GageReference avlTarget = (GageReference)obj;
			Iterator iter = this.items.iterator();
			// The scan stops at the first equal item.
			while(iter.hasNext() && found == false) {
				GageReference avlTest = (GageReference)iter.next();
				
				if(avlTest.equals(avlTarget)) {
					found = true;
				}
			}
		} catch (ClassCastException e) {
			found = false;
		}
		return found;
	}

	/**
	 * @param c the collection of GageReferences to test
	 */
	@Override
	public boolean containsAll(Collection c) {
		// An empty argument gives true; an element of another type ends the scan with false.
		boolean contains = true;
		try {
			Iterator iter = c.iterator();
			while (iter.hasNext() && contains) {
				GageReference avlTarget = (GageReference) iter.next();
				contains = this.contains(avlTarget);
			}
		} catch (ClassCastException e) {
			contains = false;
		}
		return contains;
	}

	@Override
	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	@Override
	public Iterator<GageReference> iterator() {
		return this.items.iterator();
	}

	@Override
	public boolean remove(Object obj) {
		boolean removedItem = false;
		try {
			GageReference avlTarget = (GageReference)obj;
			Iterator iter = this.items.iterator();
			// Only the first equal item is removed, and addItem never stores two equal items.
			while (iter.hasNext() && !removedItem) {
				GageReference avlTest = (GageReference) iter.next();
				if (avlTest.equals(avlTarget)) {
					iter.remove();
					removedItem = true;
				}
			}
		} catch (ClassCastException e) {
		}

		return removedItem;
	}

	@Override
	public boolean removeAll(Collection c) {
		boolean changed = false;
		Iterator iter = c.iterator();
		while(iter.hasNext()) {
			try {
				GageReference avlTarget = (GageReference)iter.next();
				boolean removedItem = this.remove(avlTarget);
				if(removedItem) {
					changed = true;
				}
			} catch (ClassCastException e) {
			}
		}
		return changed;
	}

	/**
	 * Removes gage references from this collection that are not in the
	 * specified collection.
	 */
	@Override
	public boolean retainAll(Collection c) {
		// Items are collected first and removed afterwards, because removing from items while
		// iterating over it would make the iterator throw ConcurrentModificationException.
		List toRemove = new ArrayList();
	
		Iterator iter = this.items.iterator();
		while(iter.hasNext()) {
			boolean contains = false;
			GageReference avlTarget = (GageReference)iter.next();
			Iterator inner = c.iterator();
			while(inner.hasNext() && contains == false) {
				try {
					GageReference avlTest = (GageReference)inner.next();
					if(avlTarget.equals(avlTest)) {
						contains = true;
					}			
				} catch (ClassCastException e) {
				}
			}
			if(!contains) {
				toRemove.add(avlTarget);
			}
		}
		boolean changed = this.removeAll(toRemove);
		
		return changed;
	}

	@Override
	public int size() {
		return this.items.size();
	}


	@Override
	public Object[] toArray() {
		// A fresh array is built, so changing it does not change this source.
		Object[] array = new Object[this.items.size()];
		for(int i = 0; i < this.items.size(); i++) {
			GageReference item = (GageReference)this.items.get(i);
			array[i] = item;
		}
		return array;
	}
	
	@Override
	public boolean add (Object obj) {
		
		// The direct cast throws for other types, unlike addAll, which skips them.
		return addItem((GageReference)obj);
	}
}
