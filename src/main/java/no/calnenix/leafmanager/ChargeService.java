/*
 * Adds nothing to CarwingsRequestService except passing the name "ChargeService" to its
 * constructor.
 */
package no.calnenix.leafmanager;

public class ChargeService extends CarwingsRequestService {

	public ChargeService() {
		super("ChargeService");
	}

}
