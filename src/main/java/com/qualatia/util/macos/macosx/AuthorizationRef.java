package com.qualatia.util.macos.macosx;

/**
 * Holds a Security framework AuthorizationRef; the native AuthorizationCreate fills it in.
 */
public class AuthorizationRef
{
	long authorizationRef;
}
