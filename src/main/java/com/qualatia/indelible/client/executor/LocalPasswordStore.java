/*
 * Base class for stores that map users to password files. It also generates passwords from one
 * SecureRandom shared by all instances.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.User;

import garnono.sasl.crammd5.PasswordFile;

import java.io.File;
import java.security.SecureRandom;
import java.util.Random;

public abstract class LocalPasswordStore
{
	static Random random = new SecureRandom();
	
	public abstract File getUserPasswordFile(User userID);
	public abstract PasswordFile getPasswordFile();
	
	public String generatePassword()
	{
		StringBuffer returnString =  new StringBuffer();
		for (int curChar = 0; curChar < 10; curChar ++)
		{
			// Values 0–25 map to 'A'–'Z' and 26–51 map to 'a'–'z'; for example, 30 gives 'e'. The
			// result is always 10 letters.
			int randInt = random.nextInt(52);
			char appendChar;
			if (randInt < 26)
				appendChar = (char)('A' + randInt);
			else
				appendChar = (char)('a' + (randInt - 26));
			returnString.append(appendChar);
		}
		return returnString.toString();
	}
}
