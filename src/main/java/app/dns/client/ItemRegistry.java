/*
 * Keeps a lazily created list of unique, non-null objects for subclasses. Adding, removing and
 * clearing swallow every error, and adding or removing reports failure as false.
 */
package app.dns.client;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemRegistry {
	private List items;

	protected synchronized List getItems() {
		if (items == null)
			items = new ArrayList();
		return items;
	}

	public boolean add(Object obj) {
		try {
			if (obj != null) {
				List list = getItems();
				// Equality is checked with equals, so adding an equal item a second time returns
				// false and leaves the list unchanged.
				if (!list.contains(obj))
					return list.add(obj);
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public void clearItems() {
		try {
			List list = getItems();
			list.clear();
		} catch (Throwable e) {
		}
	}

	public boolean removeItem(Object obj) {
		try {
			if (obj != null) {
				List list = getItems();
				// Returns false if the object is absent, so callers can tell a no-op from a
				// removal.
				return list.remove(obj);
			}
		} catch (Throwable e) {
		}
		return false;
	}

}
