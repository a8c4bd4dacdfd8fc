/* Replacement for the maker's library info.brilezo.frame (BrilezoDataObservable), which is not
 * available: tells the registered observers that a table changed. */
package info.brilezo.frame.observer;

import java.util.Observable;

@SuppressWarnings("deprecation")
public class BrilezoDataObservable<T> extends Observable {

	/** Tells every observer to refresh, with no data. */
	@Override
	public void notifyObservers() {
		setChanged();
		super.notifyObservers(null);
	}

	/** Hands a row just added to every observer. */
	public void dataAdded(T data) {
		setChanged();
		super.notifyObservers(data);
	}
}
