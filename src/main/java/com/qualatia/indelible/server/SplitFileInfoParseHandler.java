/*
 * Reads back the XML that SplitFileInfoSerializeHandler writes, using the same field-name
 * constants. The outer handler maps each segment element to a SegmentParseHandler. Its three child
 * handlers collect the volume number, the encoded file name and the length, and its getObject
 * builds one SegmentInfo from them. The results collect in the inherited returnValues map as a
 * list, which getValue turns into an array.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;
import com.qualatia.util.xmlserial.parsehandlers.EncodedStringParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.IntegerParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.LongParseHandler;

import java.util.ArrayList;

/**
 * Reads the SegmentInfo array written by SplitFileInfoSerializeHandler.
 */
public class SplitFileInfoParseHandler extends XMLToObjectHandler
{
	public SplitFileInfoParseHandler()
	{
		super();
		setMappings(new XMLFieldParseInfo[] {
				new XMLFieldParseInfo(SplitFileInfoSerializeHandler.kSegmentFieldName, new SegmentParseHandler(), true)});
	}

	public Object getObject()
	{
		return getValue();
	}

	/**
	 * When there are no segment elements the list is absent and an empty array is returned, never
	 * null. With two segment elements the list holds two SegmentInfo objects and the array has
	 * length 2.
	 */
	public SegmentInfo[] getValue()
	{
		ArrayList segments = (ArrayList)returnValues.get(SplitFileInfoSerializeHandler.kSegmentFieldName);
		if (segments == null)
			return new SegmentInfo[0];
		return (SegmentInfo[])segments.toArray(new SegmentInfo[segments.size()]);
	}
	
	static class SegmentParseHandler extends XMLToObjectHandler
	{
		private IntegerParseHandler volumeNumHandler = new IntegerParseHandler();
		private EncodedStringParseHandler segmentFileNameHandler = new EncodedStringParseHandler();
		private LongParseHandler segmentLengthHandler = new LongParseHandler();
		
		SegmentParseHandler()
		{
			setMappings(new XMLFieldParseInfo[] {
					new XMLFieldParseInfo(SplitFileInfoSerializeHandler.kVolumeNumFieldName, volumeNumHandler, false),
					new XMLFieldParseInfo(SplitFileInfoSerializeHandler.kSegmentFileNameFieldName, segmentFileNameHandler, false),
					new XMLFieldParseInfo(SplitFileInfoSerializeHandler.kSegmentLengthFieldName, segmentLengthHandler, false)});
		}
		
		public Object getObject()
		{
			// Takes the three handlers' values at the time of the call, so it gives a complete
			// SegmentInfo only after all three fields of the segment have been parsed.
			return new SegmentInfo(volumeNumHandler.getValue(), segmentFileNameHandler.getValue(), segmentLengthHandler.getValue());
		}
	}
}
