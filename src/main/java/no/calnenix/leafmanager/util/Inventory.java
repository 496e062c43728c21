/*
 * Owned SKUs are kept as Purchase objects keyed by SKU, so duplicates collapse to one entry and
 * lookups need the exact string.
 */
package no.calnenix.leafmanager.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Collection<String> ownedSkus) {
		for (String sku : ownedSkus)
			this.purchases.put(sku, new Purchase(sku));
	}

	public boolean hasPurchase(String sku) {
		return this.purchases.containsKey(sku);
	}
}
