package com.qualatia.util.discburning;

/**
 * Kind of disc loaded in a burn device.
 */
public enum MediaType
{
	kMediaTypeCDROM("CD-ROM", MediaType.kCDSpeed1x), kMediaTypeCDR("CD-R", MediaType.kCDSpeed1x), kMediaTypeCDRW("CD-RW", MediaType.kCDSpeed1x),
	kMediaTypeDVDROM("DVD-ROM", MediaType.kDVDSpeed1x), kMediaTypeDVDPlusR("DVD+R", MediaType.kDVDSpeed1x),
	kMediaTypeDVDPlusRW("DVD+RW", MediaType.kDVDSpeed1x), kMediaTypeDVDPlusRDoubleLayer("DVD+R DL", MediaType.kDVDSpeed1x);

	/**
	 * KB per second at 1x.
	 */
	private static final double kCDSpeed1x = 176.4, kDVDSpeed1x = 1385.0;

	private String name;
	private double speed1x;

	private MediaType(String name, double speed1x)
	{
		this.name = name;
		this.speed1x = speed1x;
	}

	/**
	 * The speeds (KB per second) as multiples of this media's 1x, rounded; e.g. 705.6 KB/s on a CD
	 * is 4x.
	 */
	public int [] getSpeedMultiples(double [] speeds)
	{
		int [] returnMultiples = new int[speeds.length];
		for (int curSpeedNum = 0; curSpeedNum < speeds.length; curSpeedNum++)
			returnMultiples[curSpeedNum] = (int)Math.round(speeds[curSpeedNum] / speed1x);
		return returnMultiples;
	}

	public String toString()
	{
		return name;
	}
}
