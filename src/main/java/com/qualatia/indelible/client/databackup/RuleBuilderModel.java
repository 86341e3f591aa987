/*
 * Collects the pieces of one file-matching rule, a type code plus the name, size, extension,
 * parent folder, date or period it needs, and builds a Rule object from them on request. The
 * controller sets the type and fields as the user works the dialog; getRule reads only the fields
 * the current type uses.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.rules.DateAfterRule;
import com.qualatia.util.rules.DateBeforeRule;
import com.qualatia.util.rules.DateExactlyRule;
import com.qualatia.util.rules.DateTodayRule;
import com.qualatia.util.rules.DateWithinRule;
import com.qualatia.util.rules.ExtensionEqualsRule;
import com.qualatia.util.rules.NameContainsRule;
import com.qualatia.util.rules.NameEndsWithRule;
import com.qualatia.util.rules.NameEqualsRule;
import com.qualatia.util.rules.NameStartsWithRule;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.rules.SizeEqualsRule;
import com.qualatia.util.rules.SizeGreaterThanRule;
import com.qualatia.util.rules.SizeLessThanRule;
import com.qualatia.util.rules.SubDirectoryOfRule;

public class RuleBuilderModel extends DataBackupChangeModel
{
	/**
	 * One of the k constants below; 0 until setRuleType is called, and getRule returns null for 0.
	 */
	int ruleType;
	String nameString, kbString;
	/**
	 * Derived from kbString by setKBString.
	 */
	long kbSize;
	DaySelectorModel daySelectorModel;
	/**
	 * Passed unchanged to DateWithinRule for the two within types.
	 */
	int datePeriod;
	ClientFile parentFile;
	String extension;
	/**
	 * Nothing in this class changes it, so every name and extension rule here is built with false.
	 */
	boolean caseSensitive = false;
	public static final int kNameEqualsRule = 1;
	public static final int kNameContainsRule = 2;
	public static final int kNameStartsWithRule = 3;
	public static final int kNameEndsWithRule = 4;
	public static final int kSizeEqualsRule = 5;
	public static final int kSizeLessThanRule = 6;
	public static final int kSizeGreaterThanRule = 7;
	public static final int kExtensionIsRule = 8;
	public static final int kExtensionIsNotRule = 9;
	public static final int kParentDirIsRule = 10;
	public static final int kParentDirIsNotRule = 11;
	public static final int kModDateIsToday = 12;
	public static final int kModDateIsWithin = 13;
	public static final int kModDateIsBefore = 14;
	public static final int kModDateIsAfter = 15;
	public static final int kModDateIsExactly = 16;
	public static final int kCreateDateIsToday = 17;
	public static final int kCreateDateIsWithin = 18;
	public static final int kCreateDateIsBefore = 19;
	public static final int kCreateDateIsAfter = 20;
	public static final int kCreateDateIsExactly = 21;
	public RuleBuilderModel()
	{
		super();
		daySelectorModel = new DaySelectorModel();
	}
	
	/**
	 * Each call makes a new rule from the current fields; for example type 13 with datePeriod 7
	 * gives new DateWithinRule(7, 0). Extension and parent rules use one class per pair and differ
	 * only in the boolean, true for "is" and false for "is not".
	 */
	public Rule getRule()
	{
		// Date rules take 0 for the modification date and 1 for the creation date
		switch(ruleType)
		{
		case kNameEqualsRule:
			return new NameEqualsRule(nameString, caseSensitive);
		case kNameContainsRule:
			return new NameContainsRule(nameString, caseSensitive);
		case kNameStartsWithRule:
			return new NameStartsWithRule(nameString, caseSensitive);
		case kNameEndsWithRule:
			return new NameEndsWithRule(nameString, caseSensitive);
		case kSizeEqualsRule:
			return new SizeEqualsRule(kbSize);
		case kSizeLessThanRule:
			return new SizeLessThanRule(kbSize);
		case kSizeGreaterThanRule:
			return new SizeGreaterThanRule(kbSize);
		case kExtensionIsRule:
			return new ExtensionEqualsRule(extension, true, caseSensitive);
		case kExtensionIsNotRule:
			return new ExtensionEqualsRule(extension, false, caseSensitive);
		case kParentDirIsRule:
			return new SubDirectoryOfRule(parentFile, true);
		case kParentDirIsNotRule:
			return new SubDirectoryOfRule(parentFile, false);
		case kModDateIsToday:
			return new DateTodayRule(0);
		case kModDateIsWithin:
			return new DateWithinRule(datePeriod, 0);
		case kModDateIsBefore:
			return new DateBeforeRule(daySelectorModel.getDate(), 0);
		case kModDateIsAfter:
			return new DateAfterRule(daySelectorModel.getDate(), 0);
		case kModDateIsExactly:
			return new DateExactlyRule(daySelectorModel.getDate(), 0);
		case kCreateDateIsToday:
			return new DateTodayRule(1);
		case kCreateDateIsWithin:
			return new DateWithinRule(datePeriod, 1);
		case kCreateDateIsBefore:
			return new DateBeforeRule(daySelectorModel.getDate(), 1);
		case kCreateDateIsAfter:
			return new DateAfterRule(daySelectorModel.getDate(), 1);
		case kCreateDateIsExactly:
			return new DateExactlyRule(daySelectorModel.getDate(), 1);
		}
		// Reached for 0 or any code outside 1 to 21.
		return null;
	}
	public void setNameString(String nameString)
	{
		this.nameString = nameString;
	}
	
	public void setRuleType(int ruleType)
	{
		this.ruleType = ruleType;
	}
	public DaySelectorModel getDaySelectorModel()
	{
		return daySelectorModel;
	}
	/**
	 * Text that does not parse as a long, or null, gives a size of 0: "512" gives 512, "12kb"
	 * gives 0.
	 */
	public void setKBString(String inKBString)
	{
		kbString = inKBString;
		if (kbString != null)
		{
			try
			{
				kbSize = Long.parseLong(kbString);
			}
			catch (NumberFormatException e)
			{
				kbSize = 0;
			}
		}
		else
			kbSize = 0;
	}
	/**
	 * Fires "parentFile" with the old and new folder so listeners can track it.
	 */
	public void setParentFile(ClientFile newParentFile)
	{
		ClientFile oldParentFile = parentFile;
		parentFile = newParentFile;
		firePropertyChange("parentFile", oldParentFile, newParentFile);
	}
	public int getDatePeriod()
	{
		return datePeriod;
	}
	public void setDatePeriod(int datePeriod)
	{
		this.datePeriod = datePeriod;
	}
	public String getExtension()
	{
		return extension;
	}
	public void setExtension(String extension)
	{
		this.extension = extension;
	}
}
