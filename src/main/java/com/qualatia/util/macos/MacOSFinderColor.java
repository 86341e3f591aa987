package com.qualatia.util.macos;

/**
 * The Finder's label colors, in the order of their Spotlight label numbers (kMDItemFSLabel), so
 * a color's ordinal is its number.
 */
public enum MacOSFinderColor
{
	kNone("None"), kGray("Gray"), kGreen("Green"), kPurple("Purple"), kBlue("Blue"), kYellow("Yellow"), kRed("Red"), kOrange("Orange");

	private String colorName;

	MacOSFinderColor(String colorName)
	{
		this.colorName = colorName;
	}

	/**
	 * The color with the given label number; numbers out of range give null.
	 */
	public static MacOSFinderColor getColorForMDFinderColor(int mdFinderColor)
	{
		if (mdFinderColor < 0 || mdFinderColor >= values().length)
			return null;
		return values()[mdFinderColor];
	}

	public String toString()
	{
		return colorName;
	}
}
