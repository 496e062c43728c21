/*
 * In-memory cookie jar: storeCookies records each Set-Cookie header from a response, and
 * getCookieHeader builds the Cookie header value for a request, pruning expired entries as it
 * goes. Parsing, matching and expiry checks are delegated to StoredCookie.
 */
package no.calnenix.leafmanager.util;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CookieStore {

	private List<StoredCookie> cookies;

	public CookieStore() {
		this.cookies = new LinkedList<StoredCookie>();
	}

	public void storeCookies(URI uri, Map<String, List<String>> headers) {
		// Map keys are matched exactly, so both the canonical and the lower-case spelling are
		// tried.
		List<String> cookieHeaders = headers.get("Set-Cookie");
		if (cookieHeaders == null)
			cookieHeaders = headers.get("set-cookie");

		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				StoredCookie newCookie = new StoredCookie(uri, header);
				// The expiry parsed from the header is discarded before the cookie is stored.
				newCookie.expires = null;

				// Replace a stored cookie with the same name and domain
				for (StoredCookie sc : this.cookies) {
					if (newCookie.getName().equals(sc.getName()) && newCookie.getDomain().equals(sc.getDomain())) {
						// The break right after remove ends the for-each before its iterator is
						// used again, which would otherwise throw ConcurrentModificationException.
						this.cookies.remove(sc);
						break;
					}
				}
				this.cookies.add(newCookie);
			}
		}
	}

	public String getCookieHeader(URI uri) {
		StringBuilder sb = new StringBuilder();

		Iterator<StoredCookie> it = this.cookies.iterator();
		while (it.hasNext()) {
			StoredCookie sc = it.next();
			if (sc.isExpired()) {
				// Remove expired
				it.remove();
			} else if (sc.matches(uri)) {
				// Matching cookies are joined with a semicolon and space.
				if (sb.length() > 0)
					sb.append("; ");
				sb.append(sc.toString());
			}
		}

		// Returns null, not an empty string, when nothing matches.
		return sb.length() > 0 ? sb.toString() : null;
	}

	public void clearCookies() {
		this.cookies.clear();
	}
}
