/*
 * Declares an empty model type with no fields or methods.
 */
package com.drarimex.contact2.models;

public class ContactIdTalkNice {
}
