/*
 * Parses one Set-Cookie header into a name, value, domain, path and absolute expiry, and decides
 * whether the cookie applies to a request URI.
 */
package no.calnenix.leafmanager.util;

import java.net.HttpCookie;
import java.net.URI;
import java.util.Date;

/**
 * One cookie from a Set-Cookie header, with the domain and path it was set for.
 */
public class StoredCookie {
	private final String name;
	private final String value;
	private final String domain;
	private final String path;
	Date expires;

	public StoredCookie(URI uri, String header) {
		// Only the first cookie the header yields is kept.
		HttpCookie cookie = HttpCookie.parse(header).get(0);
		this.name = cookie.getName();
		this.value = cookie.getValue();
		this.domain = cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
		this.path = cookie.getPath() != null ? cookie.getPath() : "/";
		// Max-Age 3600 gives now plus 3,600,000 ms; HttpCookie reports -1 when none was set, which
		// leaves expires null, so isExpired stays false.
		this.expires = cookie.getMaxAge() >= 0 ? new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000L) : null;
	}

	public String getName() {
		return this.name;
	}

	public String getDomain() {
		return this.domain;
	}

	public boolean isExpired() {
		return this.expires != null && this.expires.before(new Date());
	}

	public boolean matches(URI uri) {
		String uriPath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
		String cookieDomain = this.domain.toLowerCase().replaceFirst("^\\.", "");
		return (host.equals(cookieDomain) || host.endsWith("." + cookieDomain)) && uriPath.startsWith(this.path);
	}

	@Override
	public String toString() {
		return this.name + "=" + this.value;
	}
}
