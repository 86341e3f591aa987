/*
 * Checked exception with no message, signalling that a user was not found.
 */
package com.qualatia.util.exceptions;

public class UserNotFoundException extends Exception {

	public UserNotFoundException() {
		super();
	}

}
