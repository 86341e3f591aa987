package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.rules.DateWithinPeriod;
import com.qualatia.util.rules.Rule;

/**
 * Builds one include or exclude rule.  Each choice is the index of its popup item.
 */
public interface RuleBuilderViewIF
{
	/**
	 * What the rule looks at, in popup order.
	 */
	public enum RuleType
	{
		kNameTypeSelected(0),
		kSizeTypeSelected(1),
		kDateModifiedTypeSelected(2),
		kDateCreatedTypeSelected(3),
		kExtensionTypeSelected(4),
		kParentTypeSelected(5);

		private int intValue;

		RuleType(int intValue)
		{
			this.intValue = intValue;
		}

		public int getIntValue()
		{
			return intValue;
		}

		/**
		 * Null for a value no constant has, e.g. -1 for no selection.
		 */
		public static RuleType getEnumForInt(int intValue)
		{
			for (RuleType checkValue:values())
			{
				if (checkValue.intValue == intValue)
					return checkValue;
			}
			return null;
		}
	}

	/**
	 * contains, starts with, ends with, is
	 */
	public enum NameOperator
	{
		kContains(0),
		kStartsWith(1),
		kEndsWith(2),
		kIs(3);

		private int intValue;

		NameOperator(int intValue)
		{
			this.intValue = intValue;
		}

		public int getIntValue()
		{
			return intValue;
		}

		/**
		 * Null for a value no constant has, e.g. -1 for no selection.
		 */
		public static NameOperator getEnumForInt(int intValue)
		{
			for (NameOperator checkValue:values())
			{
				if (checkValue.intValue == intValue)
					return checkValue;
			}
			return null;
		}
	}

	/**
	 * is equal to, is less than, is greater than
	 */
	public enum SizeOperator
	{
		kEquals(0),
		kLessThan(1),
		kGreaterThan(2);

		private int intValue;

		SizeOperator(int intValue)
		{
			this.intValue = intValue;
		}

		public int getIntValue()
		{
			return intValue;
		}

		/**
		 * Null for a value no constant has, e.g. -1 for no selection.
		 */
		public static SizeOperator getEnumForInt(int intValue)
		{
			for (SizeOperator checkValue:values())
			{
				if (checkValue.intValue == intValue)
					return checkValue;
			}
			return null;
		}
	}

	/**
	 * is today, is within, is on or before, is on or after, is exactly
	 */
	public enum DateOperator
	{
		kToday(0),
		kWithin(1),
		kOnOrBefore(2),
		kOnOrAfter(3),
		kExactly(4);

		private int intValue;

		DateOperator(int intValue)
		{
			this.intValue = intValue;
		}

		public int getIntValue()
		{
			return intValue;
		}

		/**
		 * Null for a value no constant has, e.g. -1 for no selection.
		 */
		public static DateOperator getEnumForInt(int intValue)
		{
			for (DateOperator checkValue:values())
			{
				if (checkValue.intValue == intValue)
					return checkValue;
			}
			return null;
		}
	}

	/**
	 * is, is not
	 */
	public enum ExtensionOperator
	{
		kIs(0),
		kIsNot(1);

		private int intValue;

		ExtensionOperator(int intValue)
		{
			this.intValue = intValue;
		}

		public int getIntValue()
		{
			return intValue;
		}

		/**
		 * Null for a value no constant has, e.g. -1 for no selection.
		 */
		public static ExtensionOperator getEnumForInt(int intValue)
		{
			for (ExtensionOperator checkValue:values())
			{
				if (checkValue.intValue == intValue)
					return checkValue;
			}
			return null;
		}
	}

	/**
	 * is, is not
	 */
	public enum ParentOperator
	{
		kIs(0),
		kIsNot(1);

		private int intValue;

		ParentOperator(int intValue)
		{
			this.intValue = intValue;
		}

		public int getIntValue()
		{
			return intValue;
		}

		/**
		 * Null for a value no constant has, e.g. -1 for no selection.
		 */
		public static ParentOperator getEnumForInt(int intValue)
		{
			for (ParentOperator checkValue:values())
			{
				if (checkValue.intValue == intValue)
					return checkValue;
			}
			return null;
		}
	}

	public void setModel(RuleBuilderModel model, RuleType startingType);
	public Rule open();
	public void setReturnRule(Rule addRule);
	public void dismiss();
	public void enableAddButton(boolean enable);
	public void showDateInfo(boolean show);
	public void showExtensionInfo(boolean show);
	public void showNameInfo(boolean show);
	public void showSizeInfo(boolean show);
	public void showParentInfo(boolean show);
	public void showPeriodPopup(boolean show);
	public void showDaySelector(boolean show);
	public RuleType getRuleTypeSelected();
	public void setRuleTypeSelected(RuleType newTypeSelected);
	public NameOperator getNameOperatorSelected();
	public void setNameOperator(NameOperator nameOperator);
	public String getNameInfo();
	public void setNameInfo(String info);
	public SizeOperator getSizeOperator();
	public void setSizeOperator(SizeOperator newSizeOperator);
	public String getKBString();
	public void setKBString(String string);
	public DateOperator getDateOperatorSelected();
	public void setDateOperator(DateOperator dateOperator);
	public DateWithinPeriod getDatePeriodSelected();
	public ExtensionOperator getExtensionOperatorSelected();
	public void setExtensionOperator(ExtensionOperator newExtensionOperator);
	public String getExtensionInfo();
	public void setExtensionInfo(String extensionString);
	public ParentOperator getParentOperatorSelected();
	public void setParentOperator(ParentOperator parentOperator);
}
