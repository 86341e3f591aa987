package com.qualatia.indelible.client.indelible3ui.swt.widgets;

/**
 * Constants are listed from smallest to largest point size.
 */
public enum StandardFontSize
{
	kMiniSize10Pt,		// 10pt mini text
	kSmallSize11Pt,		// 11pt small text
	kRegularSize12Pt,	// 12pt regular text
	kMediumLargeSize13Pt,
	kMediumLargeSize14Pt,
	kLargeSize16Pt,		// 16pt large text
	kLargeSize18Pt,
	kLargeSize24Pt,		// 24pt large text
	kHugeSize32Pt,		// 32pt huge text
}
