/* Replacement of the xUtils request parameters: query-string pairs only. */
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		query.append('&').append(URLEncoder.encode(name, StandardCharsets.UTF_8))
			.append('=').append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
	}

	/** The URL with these parameters appended to its query. */
	public String appendTo(String url) {
		if (query.length() == 0)
			return url;
		return url + (url.indexOf('?') < 0 ? "?" + query.substring(1) : query.toString());
	}
}
