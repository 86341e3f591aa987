/*
 * Rebuilds a DiscInfo from its XML form. The constructor registers one child handler for each of
 * the four element names written by DiscInfoSerializeHandler. Once the parent parser has fed the
 * elements through, getValue reads each handler's result and assembles the DiscInfo. The
 * other-volumes list is parsed as an array of "volumeInfo" items, the same item name the
 * serializer writes.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.client.mediasets.VolumeInfoParseHandler;
import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;
import com.qualatia.util.xmlserial.parsehandlers.ArrayParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.BooleanParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.IntegerParseHandler;

public class DiscInfoParseHandler extends XMLToObjectHandler
{
	private IntegerParseHandler discNumberHandler;
	private BooleanParseHandler lastVolumeHandler;
	private VolumeInfoParseHandler volumeInfoHandler;
	private ArrayParseHandler otherVolumeHandler;
		
	public DiscInfoParseHandler()
	{
		super();
		discNumberHandler = new IntegerParseHandler();
		lastVolumeHandler = new BooleanParseHandler();
		volumeInfoHandler = new VolumeInfoParseHandler();
		otherVolumeHandler = new ArrayParseHandler("volumeInfo", new VolumeInfoParseHandler());
		// The names come from the serializer's constants, so renaming one there renames it here
		// and both sides keep matching.
		XMLFieldParseInfo[] fieldMappings = {new XMLFieldParseInfo(DiscInfoSerializeHandler.kDiscNumberFieldName, discNumberHandler, false),
													new XMLFieldParseInfo(DiscInfoSerializeHandler.kLastVolumeFieldName, lastVolumeHandler, false),
													new XMLFieldParseInfo(DiscInfoSerializeHandler.kVolumeInfo, volumeInfoHandler, false),
													new XMLFieldParseInfo(DiscInfoSerializeHandler.kOtherVolumeInfo, otherVolumeHandler, false)};
		setMappings(fieldMappings);
	}
	
	@Override
	public Object getObject() 
	{
		return getValue();
	}

	public DiscInfo getValue() 
	{
		int discNumber = discNumberHandler.getValue();
		boolean lastVolume = lastVolumeHandler.getValue();
		VolumeInfo volumeInfo = volumeInfoHandler.getValue();
		Object otherVolumesObjs[] = otherVolumeHandler.getValue();
		// The array handler yields Object[], so its items are copied into a VolumeInfo[]; an empty
		// list gives a zero-length array.
		VolumeInfo otherVolumes[] = new VolumeInfo[otherVolumesObjs.length];
		System.arraycopy(otherVolumesObjs, 0, otherVolumes, 0, otherVolumesObjs.length);
		return new DiscInfo(discNumber, volumeInfo, lastVolume, otherVolumes);
	}
}
