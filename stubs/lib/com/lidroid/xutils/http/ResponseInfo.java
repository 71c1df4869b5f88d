/* Replacement of the xUtils response: the body read as UTF-8. */
package com.lidroid.xutils.http;

/**
 * xUtils' ResponseInfo also carries statusCode and headers; this one holds only result.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
