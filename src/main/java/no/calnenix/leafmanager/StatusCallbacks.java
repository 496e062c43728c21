/*
 * Declares three parameterless action callbacks for an implementer to handle.
 */
package no.calnenix.leafmanager;

public interface StatusCallbacks {
	public void onFirstAction();
	public void onSecondAction();
	public void onThirdAction();
}
