package com.drarimex.contact2.data.api;

/**
 * Retrofit service of the GMS callback API; no call is made through it yet.
 */
public interface CallbackService {
}
