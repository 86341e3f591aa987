/*
 * Makes each GeneratorID from a random long drawn from a new SecureRandom.
 */
package com.qualatia.indelible.oid;

import java.security.SecureRandom;

public class GeneratorIDFactory
{
	public GeneratorIDFactory()
	{
	}

	public GeneratorID createGeneratorID()
	{
		return new GeneratorID(new SecureRandom().nextLong());
	}
}
