/*
 * A log4j daily rolling file appender that also holds a UISecurityManager. Both constructors pass
 * the appender arguments straight to the superclass, keep the manager in a field and add no other
 * behavior.
 */
package com.qualatia.indelible.client.databackup;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;

public class SecurityAwareDailyRollingFileAppender extends DailyRollingFileAppender
{
    UISecurityManager securityManager;
	public SecurityAwareDailyRollingFileAppender(UISecurityManager inSecurityManager)
	{
		super();
		securityManager = inSecurityManager;
	}

	public SecurityAwareDailyRollingFileAppender(Layout layout, String filename,
			String datePattern, UISecurityManager inSecurityManager) throws IOException
	{
		super(layout, filename, datePattern);
		securityManager = inSecurityManager;
	}

}
