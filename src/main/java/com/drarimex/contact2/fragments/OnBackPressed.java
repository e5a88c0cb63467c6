/*
 * Lets a tab fragment report whether it consumed a Back press.
 */
package com.drarimex.contact2.fragments;

/**
 * A tab fragment that handles Back itself; false lets MainActivity return to the Contact tab.
 */
public interface OnBackPressed {
    boolean handleBack();
}
