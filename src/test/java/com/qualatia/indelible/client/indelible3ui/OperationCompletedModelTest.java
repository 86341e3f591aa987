/*
 * Builds an OperationCompletedModel from arrays of completion messages and checks the dialog's
 * title, its type and the count of other completions. set makes a BackupSet that carries only a
 * name. The first test mixes one failure, which carries a destination failure reason, with two
 * successes. The second gives a with-errors message that has no failure reason. It then checks
 * that the history's ExecutionActionStatus still classes that same message as finished with
 * errors, while the dialog softens it to a warning.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.ExecutionActionStatus;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.DestinationDoesNotExistFailureReason;

import java.util.Date;

import org.junit.Test;

/**
 * What the operation completed dialog says (run under xvfb-run: the model's factory opens the
 * display).
 */
public class OperationCompletedModelTest
{
	private static BackupSet set(String name)
	{
		BackupSet backupSet = new BackupSet();
		backupSet.setName(name);
		return backupSet;
	}

	@Test
	public void aFailureAmongSeveralCompletionsIsTheOneShown()
	{
		// This reason's text becomes the dialog title, which ties the assertion to the failed
		// message and not to either success.
		DestinationDoesNotExistFailureReason reason = new DestinationDoesNotExistFailureReason("/media/backup");
		OperationCompletedModel model = new OperationCompletedModel(new CompletedMessage[]{
				new BackupCompletedSuccessfullyMessage(set("Documents"), new Date(), 10, 1000, 10, null),
				new BackupCompletedWithErrorsMessage(set("Photos"), new Date(), 20, 0, 0, 1, null, null, false, true, reason, null),
				new BackupCompletedSuccessfullyMessage(set("Music"), new Date(), 5, 500, 5, null)});
		assertEquals(reason.getReason(), model.getTitle());
		assertEquals(MessageDialogType.kCritical, model.getDialogType());
		// Three messages with one shown leaves 3 - 1 = 2 other completions.
		assertEquals(2, model.getNumOtherCompletions());
	}

	/**
	 * The engine reports a stop as failed too; the dialog and the history tell it as stopped.
	 */
	@Test
	public void aBackupStoppedWithoutErrorsIsAWarning()
	{
		BackupCompletedWithErrorsMessage stopped = new BackupCompletedWithErrorsMessage(set("Photos"), new Date(), 20, 3, 300, 0, null, null, true, true, null, null);
		OperationCompletedModel model = new OperationCompletedModel(new CompletedMessage[]{stopped});
		assertEquals("Backup stopped", model.getTitle());
		assertEquals(MessageDialogType.kWarning, model.getDialogType());
		// The same message seen through ExecutionActionStatus keeps kFinishedWithErrors; only the
		// dialog presents it as a stop.
		assertEquals(ExecutionActionStatus.CompletionStatus.kFinishedWithErrors, new ExecutionActionStatus(stopped, new Date()).getCompletionStatus());
	}
}
