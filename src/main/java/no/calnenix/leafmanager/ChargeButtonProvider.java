/*
 * Adds no behavior of its own; it only calls the LEAFWidgetProvider constructor.
 */
package no.calnenix.leafmanager;

public class ChargeButtonProvider extends LEAFWidgetProvider {
    
	public ChargeButtonProvider() {
		super();
	}
}
