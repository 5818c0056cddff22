package com.component.secure;

import java.util.HashMap;
import java.util.Map;

public final class RequestBuilder {


	private final HashMap headers = new HashMap();
	/**
	 * Method codes follow HttpMethods: 1 is GET and 2 is POST.
	 */
	private int method = 1;
	private final String url;
	private String body;
	private int timeout = 120000;

	public RequestBuilder() {
		url = System.getProperty("secure.scanConfigUrl", "");
	}

	/**
	 * Sets the HTTP method of the request to POST.
	 *
	 * @return the current RequestBuilder instance
	 */
	public final RequestBuilder post() {

		method = 2;
		return this;
	}


	/**
	 * Sets the input string to be attached as the request body.
	 *
	 * @param input the string to set as the request body
	 * @return the current RequestBuilder instance
	 */
	public final RequestBuilder setBody(String input) {

		this.body = input;

		return this;
	}

	/**
	 * Adds default headers for JSON communication and overrides them with any provided headers.
	 *
	 * @param header a map of custom headers to add or override, can be null
	 * @return the current RequestBuilder instance
	 */
	public final RequestBuilder addHeaders(Map header) {
		// Defaults are put first, so keys in header override them. Headers from earlier calls are
		// kept.
		headers.put("Content-Type", "application/json; charset=UTF-8");
		headers.put("Accept", "application/json");

		if (header != null) {
			headers.putAll(header);
		}

		return this;
	}

	/**
	 * Builds and configures an HttpRequester instance with the current settings.
	 *
	 * @return the configured HttpRequester instance
	 */
	public final HttpRequester build() {
		// Each call builds a new requester from the current fields. The builder's own headers map
		// is handed to setHeaders.
		HttpRequester requester = new HttpRequester();

		HttpRequester.setUrl(requester, url);
		HttpRequester.setMethod(requester, method);
		HttpRequester.setUseSsl(requester, false);
		HttpRequester.setHeaders(requester, headers);
		HttpRequester.setTimeout(requester, timeout);
		HttpRequester.setBody(requester, body);
		return requester;
	}


}
