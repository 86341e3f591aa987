/*
 * Drives RulesSelectorController through a stub view to check how the plus and minus buttons
 * change the exclude and include lists of a RulesSelectorModel. A rule is prepared by setting its
 * type and name on the model's RuleBuilderModel before plus is pressed. The dialog's answer comes
 * from a field. The stub clears its selections on refresh, as a reloaded list would, so a test can
 * see the minus button's state after a removal. Other test classes in the package reuse
 * installUIFactory.
 */
package com.qualatia.indelible.client.databackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.databackup.cocoaui.CocoaMVCFactory;
import com.qualatia.util.rules.NameContainsRule;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RulesSelectorControllerTest
{
	/**
	 * Stands for the rule lists on screen: reloading them clears their selections.
	 */
	static class RulesView implements RulesSelectorViewIF
	{
		/**
		 * OK by default, so plus adds the built rule unless a test chooses cancel.
		 */
		int builderResult = RuleBuilderViewIF.kOKPressed;
		/**
		 * -1 means no rule is selected in that list.
		 */
		int selectedExcludeRule = -1, selectedIncludeRule = -1;
		boolean excludeMinusEnabled, includeMinusEnabled;

		public void setModel(RulesSelectorModel model)
		{
		}

		/**
		 * The minus test depends on this reset: after a removal neither list has a selection.
		 */
		public void refreshRulesDisplay()
		{
			selectedExcludeRule = -1;
			selectedIncludeRule = -1;
		}

		public int getSelectedExcludeRuleIndex()
		{
			return selectedExcludeRule;
		}

		public int getSelectedIncludeRuleIndex()
		{
			return selectedIncludeRule;
		}

		public void enableExcludeMinusButton(boolean enable)
		{
			excludeMinusEnabled = enable;
		}

		public void enableIncludeMinusButton(boolean enable)
		{
			includeMinusEnabled = enable;
		}

		public int showRuleBuilderDialog()
		{
			return builderResult;
		}
	}

	private RulesView view;
	private RulesSelectorModel model;
	private RulesSelectorController controller;

	/**
	 * Public and static so other test classes can call it from their own class setup. It replaces
	 * the shared MVCFactory.mvcFactory for the whole JVM.
	 */
	@BeforeClass
	public static void installUIFactory()
	{
		// The models fire their events through the UI factory; here the calling thread is the UI
		// thread.
		MVCFactory.mvcFactory = new CocoaMVCFactory()
		{
			@Override
			public boolean isEventDispatchThread()
			{
				return true;
			}
		};
	}

	/**
	 * A new view, model and controller for each test. The controller gets the view when it is
	 * built and the model afterwards.
	 */
	@Before
	public void setUp()
	{
		view = new RulesView();
		model = new RulesSelectorModel();
		controller = new RulesSelectorController(view);
		controller.setModel(model);
	}

	/**
	 * Fills in the builder model as a user would in the dialog; the next plus press reads these
	 * values.
	 */
	private void buildRule(int ruleType, String name)
	{
		model.getRuleBuilderModel().setRuleType(ruleType);
		model.getRuleBuilderModel().setNameString(name);
	}

	@Test
	public void aRuleMadeInTheBuilderGoesIntoTheExcludeList()
	{
		buildRule(RuleBuilderModel.kNameContainsRule, "cache");
		controller.excludePlusButtonPressed();
		// Only the exclude list grows, and the model is marked as changed.
		assertEquals(1, model.getNumExcludeRules());
		assertEquals(0, model.getNumIncludeRules());
		assertTrue(model.getExcludeRule(0) instanceof NameContainsRule);
		assertTrue(model.isChanged());
	}

	@Test
	public void cancellingTheBuilderAddsNoRule()
	{
		view.builderResult = RuleBuilderViewIF.kCancelPressed;
		buildRule(RuleBuilderModel.kNameContainsRule, "cache");
		controller.includePlusButtonPressed();
		assertEquals(0, model.getNumIncludeRules());
		// After a cancel the model holds no rule and is not marked as changed.
		assertFalse(model.isChanged());
	}

	@Test
	public void minusRemovesOnlyTheSelectedRule()
	{
		buildRule(RuleBuilderModel.kNameContainsRule, "report");
		controller.includePlusButtonPressed();
		buildRule(RuleBuilderModel.kNameEndsWithRule, ".doc");
		controller.includePlusButtonPressed();
		// Both rules are added but no row is selected, so minus stays disabled.
		assertFalse(view.includeMinusEnabled);

		// Selecting index 1, the ends-with ".doc" rule, enables minus. Removing it leaves the
		// name-contains rule at index 0.
		view.selectedIncludeRule = 1;
		controller.includeRuleSelected();
		assertTrue(view.includeMinusEnabled);
		controller.includeMinusButtonPressed();
		assertEquals(1, model.getNumIncludeRules());
		assertTrue(model.getIncludeRule(0) instanceof NameContainsRule);
		// The reloaded list has no selection, so minus is disabled and removes nothing.
		assertFalse(view.includeMinusEnabled);
		// A minus press with no selection leaves the count at 1.
		controller.includeMinusButtonPressed();
		assertEquals(1, model.getNumIncludeRules());
	}
}
