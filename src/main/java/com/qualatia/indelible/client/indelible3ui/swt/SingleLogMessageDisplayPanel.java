/*
 * Shows one log4j LoggingEvent as a row of three labels: timestamp, level, and a wrapping message
 * label that fills the rest. setMessage builds the message text from the event's message followed
 * by its throwable's string lines. appendString splits long text into lines of about
 * kApproximateCharLength characters at spaces, slashes or newlines.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SingleLogMessageDisplayPanel extends Composite {
	private Label messageLabel;
	/**
	 * Shared by all panels; SimpleDateFormat is not thread-safe, so setMessage formats under a
	 * lock on it.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat(Internationalization.__("yyyy-MM-dd HH:mm:ss"));
	private Label dateLabel;
	private Label levelLabel;
	private static final int kApproximateCharLength = 100;
	
	public SingleLogMessageDisplayPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		dateLabel = new Label(this, SWT.NONE);
		FormData fd_dateLabel = new FormData();
		fd_dateLabel.top = new FormAttachment(0);
		fd_dateLabel.left = new FormAttachment(0);
		dateLabel.setLayoutData(fd_dateLabel);
		// Sample texts shown until setMessage replaces them.
		dateLabel.setText("2013-07-10 17:14:35");
		
		levelLabel = new Label(this, SWT.NONE);
		FormData fd_levelLabel = new FormData();
		fd_levelLabel.left = new FormAttachment(dateLabel, 4);
		fd_levelLabel.top = new FormAttachment(0);
		levelLabel.setLayoutData(fd_levelLabel);
		levelLabel.setText(Level.ERROR.toString());
		
		messageLabel = new Label(this, SWT.WRAP | SWT.READ_ONLY);
		FormData fd_messageLabel = new FormData();
		fd_messageLabel.left = new FormAttachment(levelLabel, 4);
		fd_messageLabel.bottom = new FormAttachment(100, 0);
		fd_messageLabel.right = new FormAttachment(100, 0);
		fd_messageLabel.top = new FormAttachment(0);
		messageLabel.setLayoutData(fd_messageLabel);
		messageLabel.setText("This is some filler text\nAnd another line\nAnd another line");
		

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public void setMessage(LoggingEvent loggingEvent)
	{
		synchronized(formatter)
		{
			dateLabel.setText(formatter.format(new Date(loggingEvent.timeStamp)));
		}
		levelLabel.setText(loggingEvent.getLevel().toString());
		StringBuffer messageStringBuf = new StringBuffer();
		// A null message adds nothing, because appendString's loop does not run for null.
		appendString(messageStringBuf, loggingEvent.getMessage() != null ? loggingEvent.getMessage().toString() : null);
		ThrowableInformation ti = loggingEvent.getThrowableInformation();
		if (ti != null)
		{
			String throwableLines[] = ti.getThrowableStrRep();
			if (throwableLines != null && throwableLines.length > 0)
			{
				for (String curThrowableLine : throwableLines)
				{
					appendString(messageStringBuf, curThrowableLine);
				}
			}
		}
		messageLabel.setText(messageStringBuf.toString());

	}

	void appendString(StringBuffer appendToBuffer, String appendString)
	{
		// Each pass emits one piece, preceded by a newline unless the buffer is still empty, and
		// then loops on the remainder.
		while (appendString != null)
		{
			if (appendToBuffer.length() > 0)
				appendToBuffer.append('\n');
			if (appendString.length() <= kApproximateCharLength)
			{
				appendToBuffer.append(appendString);
				appendString = null;
			}
			else
			{
				// The cut is searched for only from index 100 onward. A piece therefore runs to
				// the first space or slash after that point, or to the end if there is none,
				// unless an earlier newline wins.
				int nextSpacePos = appendString.indexOf(' ', kApproximateCharLength);
				if (nextSpacePos < 0)
					nextSpacePos = appendString.length();
				int nextSlashPos = appendString.indexOf('/', kApproximateCharLength);
				if (nextSlashPos < 0)
					nextSlashPos = appendString.length();
				int breakPos = Math.min(nextSpacePos, nextSlashPos);
				// Newlines are searched from the start, so an embedded newline before the cut ends
				// the piece there.
				int nextNewLinePos = appendString.indexOf('\n', 0);
				if (nextNewLinePos >= 0 && nextNewLinePos < breakPos)
					breakPos = nextNewLinePos;
				String thisAppendString;
				if (breakPos < appendString.length())
				{
					thisAppendString = appendString.substring(0, breakPos);
					// A space or newline at the cut is dropped, while a slash stays and begins the
					// next piece. For example, 120 characters with a space at index 105 give a
					// first piece of indices 0 to 104, and the rest resumes at 106.
					if (appendString.charAt(breakPos) == ' ' || appendString.charAt(breakPos) == '\n')
						breakPos++;
					appendString = appendString.substring(breakPos);
				}
				else
				{
					thisAppendString = appendString;
					appendString = null;
				}
				appendToBuffer.append(thisAppendString);
			}
		}

	}
}
