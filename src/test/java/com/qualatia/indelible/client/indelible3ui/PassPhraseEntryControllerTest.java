/*
 * Checks the pass phrase sheet's controller. Set is accepted only when both entries match and are
 * not empty. Then the controller hides the mismatch warning, dismisses the sheet with a selected
 * code, and hands the phrase and the hint to the model. PassPhraseSheet records what the
 * controller does to the view. Each test builds a new sheet, model and controller and wires them
 * together, after the display-less factory is installed once.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.indelible3ui.PassPhraseEntryViewIF.PassPhraseReturnCode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PassPhraseEntryControllerTest
{
	/**
	 * The sheet: the two entries and the hint typed, and how it was left.
	 */
	static class PassPhraseSheet implements PassPhraseEntryViewIF
	{
		/**
		 * Entries stay null until a test types them; the hint is preset so the model's copy of it
		 * can be checked.
		 */
		String passPhrase1, passPhrase2, hint = "a hint";
		// The dialog opens with its mismatch warning showing
		boolean warningShown = true, dismissed;
		PassPhraseReturnCode returnCode;

		public void setModel(PassPhraseEntryModel model)
		{
		}

		public void dismiss()
		{
			dismissed = true;
		}

		public String getPassPhrase1()
		{
			return passPhrase1;
		}

		public String getPassPhrase2()
		{
			return passPhrase2;
		}

		public String getHint()
		{
			return hint;
		}

		public void showPassPhraseWarning(boolean show)
		{
			warningShown = show;
		}

		public void setReturnCode(PassPhraseReturnCode newReturnCode)
		{
			returnCode = newReturnCode;
		}
	}

	private PassPhraseSheet sheet;
	private PassPhraseEntryModel model;
	private PassPhraseEntryController controller;

	@BeforeClass
	public static void installUIFactory()
	{
		HeadlessMVCFactory.install();
	}

	@Before
	public void openSheet()
	{
		sheet = new PassPhraseSheet();
		model = new PassPhraseEntryModel();
		controller = new PassPhraseEntryController(sheet);
		controller.setModel(model);
	}

	@Test
	public void differentPassPhrasesAreRefused()
	{
		// The sheet starts with the warning showing, so this proves wiring the model to the
		// controller hides it.
		assertFalse(sheet.warningShown);
		sheet.passPhrase1 = "correct horse";
		sheet.passPhrase2 = "correct house";
		// A mismatch shows the warning, keeps the sheet open and sets no return code.
		controller.setButtonPressed();
		assertTrue(sheet.warningShown);
		assertFalse(sheet.dismissed);
		assertNull(sheet.returnCode);
		sheet.passPhrase2 = "correct horse";
		controller.setButtonPressed();
		assertFalse(sheet.warningShown);
		assertTrue(sheet.dismissed);
		assertEquals(PassPhraseReturnCode.kPasswordSelected, sheet.returnCode);
		// The model holds the phrase as characters, not as a string.
		assertArrayEquals("correct horse".toCharArray(), model.getPassPhrase());
		assertEquals("a hint", model.getHint());
	}

	@Test
	public void emptyPassPhraseIsIgnored()
	{
		sheet.passPhrase1 = "";
		sheet.passPhrase2 = "";
		// Two empty entries match, yet the press is neither accepted nor answered with a code.
		controller.setButtonPressed();
		assertFalse(sheet.dismissed);
		assertNull(sheet.returnCode);
	}
}
