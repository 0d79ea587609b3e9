/*
 * Describes an account that contacts belong to by four string properties: id, display name, type
 * and name.
 */
package com.jalvatra.contacts;

/**
 * An account that contacts belong to (e.g. an Android account).
 */
public interface IAccount {

	String getId();

	String getDisplayName();

	String getType();

	String getName();
}
