/*
 * Adds no behaviour of its own; it only passes the name "UpdateService" to the inherited service
 * constructor.
 */
package no.calnenix.leafmanager;

public class UpdateService extends CarwingsRequestService {

	public UpdateService() {
		super("UpdateService");
	}

}
