/*
 * Pairs a screen point with the PerformanceValue shown there, in package-visible fields.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.server.PerformanceValue;

import org.eclipse.swt.graphics.Point;

class HoverInfo
{
	Point location;
	PerformanceValue value;
}
