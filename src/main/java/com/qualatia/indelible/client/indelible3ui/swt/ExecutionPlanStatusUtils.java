/*
 * Turns the completion status of the first action in an ExecutionPlanStatus into a large or small
 * status icon, or into a localized message with or without its finish time. The six icons are
 * loaded once, when the class initializes, and shared by every caller. The icon methods return
 * null when there are no action statuses, while the string methods index the first status directly
 * and so need at least one. Any completion value other than the three handled ones throws
 * IllegalArgumentException.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.ExecutionActionStatus;
import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.Internationalization;

import java.text.MessageFormat;

import org.eclipse.swt.graphics.Image;

public class ExecutionPlanStatusUtils
{
	private static Image goodLarge, goodSmall, warningLarge, warningSmall, badLarge, badSmall;
	static
	{
		goodLarge = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusGoodLarge);
		goodSmall = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusGoodSmall);
		warningLarge = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusWarningLarge);
		warningSmall = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusWarningSmall);
		badLarge = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusBadLarge);
		badSmall = IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kStatusBadSmall);
	}
	public static Image getLargeStatus(ExecutionPlanStatus status)
	{
		ExecutionActionStatus[] statuses = status.getStatuses();
		// An empty status list yields no icon rather than an exception.
		if (statuses.length > 0)
		{
			switch(statuses[0].getCompletionStatus())
			{
			case kFinishedSuccessfully:
				return goodLarge;
			case kFinishedWithErrors:
				return warningLarge;
			case kFailed:
				return badLarge;
			default:
				throw new IllegalArgumentException("Unrecognized status");
			}
		}
		return null;
	}

	public static Image getSmallStatus(ExecutionPlanStatus status)
	{
		ExecutionActionStatus[] statuses = status.getStatuses();
		if (statuses.length > 0)
		{
			switch(statuses[0].getCompletionStatus())
			{
			case kFinishedSuccessfully:
				return goodSmall;
			case kFinishedWithErrors:
				return warningSmall;
			case kFailed:
				return badSmall;
			default:
				throw new IllegalArgumentException("Unrecognized status");
			}
		}
		return null;
	}

	public static String getStatusString(ExecutionPlanStatus status)
	{
		// Requires at least one action status; an empty array throws
		// ArrayIndexOutOfBoundsException here.
		switch(status.getStatuses()[0].getCompletionStatus())
		{
		case kFinishedSuccessfully:
			return Internationalization.__("Finished successfully");
		case kFinishedWithErrors:
			return Internationalization.__("Finished with warnings");
		case kFailed:
			return Internationalization.__("Failed");
		default:
			throw new IllegalArgumentException("Unrecognized status");
		}
	}

	public static String getStatusStringWithDate(ExecutionPlanStatus status)
	{
		ExecutionActionStatus executionActionStatus = status.getStatuses()[0];
		switch(executionActionStatus.getCompletionStatus())
		{
		case kFinishedSuccessfully:
			// MessageFormat puts the finish time into the {0} placeholder of the translated
			// pattern.
			return MessageFormat.format(Internationalization.__("Finished successfully at {0}"), executionActionStatus.getFinishedTime());
		case kFinishedWithErrors:
			return MessageFormat.format(Internationalization.__("Finished with warnings at {0}"), executionActionStatus.getFinishedTime());
		case kFailed:
			return MessageFormat.format(Internationalization.__("Failed at {0}"), executionActionStatus.getFinishedTime());
		default:
			throw new IllegalArgumentException("Unrecognized status");
		}
	}

}
