/*
 * Reuses CarwingsRequestService's intent handling under the worker name AlarmService.
 */
package no.calnenix.leafmanager;

public class AlarmService extends CarwingsRequestService {
	public AlarmService() {
		super("AlarmService");
	}
}
