/*
 * File-not-found exception whose message names the missing fork.
 */
package com.qualatia.util.exceptions;

import java.io.FileNotFoundException;

public class ForkNotFoundException extends FileNotFoundException {

	public ForkNotFoundException(String forkName) {
		super("Fork "+forkName+" not found");
	}

}
