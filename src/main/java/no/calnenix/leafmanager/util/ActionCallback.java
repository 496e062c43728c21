package no.calnenix.leafmanager.util;

/**
 * Something to run when a pending action ends; App only keeps it.
 */
public interface ActionCallback {
	void onActionDone(boolean success);
}
