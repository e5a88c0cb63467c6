/*
 * Declares an empty public interface with no methods or supertypes.
 */
package com.drarimex.contact2.data.api;

public interface ApiComponent {
}
