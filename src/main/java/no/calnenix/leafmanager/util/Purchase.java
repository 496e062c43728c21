package no.calnenix.leafmanager.util;

/**
 * One item the user bought.
 */
public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return this.sku;
	}
}
