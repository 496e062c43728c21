/*
 * Anything whose displayed state can be reloaded by calling refresh.
 */
package no.calnenix.leafmanager;

public interface Refreshable {
	void refresh();
}
