/*
 * Rebuilds a VolumeInfo from XML. The constructor registers one sub-handler each for the id, name
 * and allocated fields, under the element names the serializer writes. getValue then combines
 * whatever the three sub-handlers currently hold into a new object, so its result reflects only
 * what has been parsed.
 */
package com.qualatia.indelible.client.mediasets;

import com.qualatia.indelible.oid.MediaID;
import com.qualatia.indelible.oid.OIDXMLParseHandler;
import com.qualatia.util.xmlserial.XMLFieldParseInfo;
import com.qualatia.util.xmlserial.XMLToObjectHandler;
import com.qualatia.util.xmlserial.parsehandlers.BooleanParseHandler;
import com.qualatia.util.xmlserial.parsehandlers.EncodedStringParseHandler;

public class VolumeInfoParseHandler extends XMLToObjectHandler 
{
    OIDXMLParseHandler idParseHandler;
    EncodedStringParseHandler nameParseHandler;
    BooleanParseHandler allocatedParseHandler;
    
    public VolumeInfoParseHandler()
    {
        super();
        idParseHandler = new OIDXMLParseHandler();
        nameParseHandler = new EncodedStringParseHandler();
        allocatedParseHandler = new BooleanParseHandler();
        // Field names are taken from VolumeInfoSerializeHandler, so renaming a field there changes
        // what this parser expects as well.
        XMLFieldParseInfo fieldMappings[] = {
                new XMLFieldParseInfo(VolumeInfoSerializeHandler.kMediaIDFieldName, idParseHandler, false),
                new XMLFieldParseInfo(VolumeInfoSerializeHandler.kMediaNameFieldName, nameParseHandler, false),
                new XMLFieldParseInfo(VolumeInfoSerializeHandler.kAllocatedFieldName, allocatedParseHandler, false)
        };
        setMappings(fieldMappings);
    }
    
    public Object getObject()
    {
    	return getValue();
    }
    public VolumeInfo getValue() {
        // The name constructor sets allocated to false and volume to null. The parsed flag then
        // overwrites false, so a parsed record can be allocated yet have no Volume attached.
        VolumeInfo returnInfo = new VolumeInfo(nameParseHandler.getValue());
        returnInfo.mediaID = (MediaID) idParseHandler.getValue();
        returnInfo.allocated = allocatedParseHandler.getValue();
        return returnInfo;
    }

}
