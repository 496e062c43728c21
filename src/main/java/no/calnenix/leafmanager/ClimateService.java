/*
 * Adds nothing to CarwingsRequestService except passing the name "ClimateService" to its
 * constructor.
 */
package no.calnenix.leafmanager;

public class ClimateService extends CarwingsRequestService {

	public ClimateService() {
		super("ClimateService");
	}

}
