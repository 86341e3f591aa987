package com.qualatia.util.mail;

import java.io.Serializable;

/**
 * A user's mail account for completion notices. No platform here keeps any: the platform
 * classes answer no accounts.
 */
public class SMTPMailAccount implements Serializable
{
	private static final long serialVersionUID = 1L;
}
