/*
 * Holds an id, a desired time and a URL, all final and set once by the constructor. The id is
 * stored in the field _id but read through getId().
 */
package com.drarimex.contact2.data.api.pojo;

public class CallbackRequest {

	private final String _id;

	private final String desiredTime;

	private final String url;

	/**
	 * Accepts nulls for any argument; no field is checked, and toString prints a null as null.
	 */
	public CallbackRequest(final String _id, final String desiredTime, final String url) {
		this._id = _id;
		this.desiredTime = desiredTime;
		this.url = url;
	}

	public String getDesiredTime() {
		return desiredTime;
	}

	public String getId() {
		return _id;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		// Prints, for example,
		// "com.drarimex.contact2.data.api.pojo.CallbackRequest@1234[_id=a,desiredTime=b,url=c]"; a
		// null field prints as "null". The number is hashCode() in decimal.
		return new StringBuilder().append(CallbackRequest.class.getName()).append('@').append(hashCode()).append('[')
				.append("_id").append('=').append(_id).append(',').append("desiredTime").append('=').append(desiredTime)
				.append(',').append("url").append('=').append(url).append(']').toString();
	}

}
