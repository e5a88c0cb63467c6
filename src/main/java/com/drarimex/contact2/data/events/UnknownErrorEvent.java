/*
 * Carries the raw RetrofitError of a failed request as an immutable event.
 */
package com.drarimex.contact2.data.events;

import retrofit.RetrofitError;

/**
 * A request failed without an error body that could be read.
 */
public class UnknownErrorEvent {

	public final RetrofitError error;

	public UnknownErrorEvent(RetrofitError error) {
		this.error = error;
	}
}
