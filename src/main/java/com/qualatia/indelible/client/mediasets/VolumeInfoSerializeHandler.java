/*
 * Writes a VolumeInfo to a SAX ContentHandler as one element, named by the caller, whose children
 * are the media ID, the name and the allocated flag. The static table pairs each field name with
 * its value serializer and is handed to the superclass. serializeObject pairs the same names with
 * the object's current values. The volume itself is not written, and VolumeInfoParseHandler reads
 * these same names back.
 */
package com.qualatia.indelible.client.mediasets;

import com.qualatia.indelible.oid.OIDXMLSerializeHandler;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.FieldEntry;
import com.qualatia.util.xmlserial.ObjectToXMLSerializer;
import com.qualatia.util.xmlserial.XMLObjectSerializeInfo;
import com.qualatia.util.xmlserial.serializers.BooleanSerializeHandler;
import com.qualatia.util.xmlserial.serializers.EncodedStringSerializeHandler;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class VolumeInfoSerializeHandler extends ObjectToXMLSerializer 
{
    public static final String kMediaIDFieldName = "id";
    public static final String kMediaNameFieldName = "name";
    public static final String kAllocatedFieldName = "allocated";
    
    private static final XMLObjectSerializeInfo[] fieldMappings = {
        // fieldName, serializeHandler
        new XMLObjectSerializeInfo(kMediaIDFieldName, new OIDXMLSerializeHandler()),
        new XMLObjectSerializeInfo(kMediaNameFieldName, new EncodedStringSerializeHandler()),
        new XMLObjectSerializeInfo(kAllocatedFieldName, new BooleanSerializeHandler())
    };
    
    /**
     * One shared, empty attribute set is passed to every start element; nothing in this class adds
     * to it.
     */
    private static final AttributesImpl attrs = new AttributesImpl();

    public VolumeInfoSerializeHandler() {
        super(fieldMappings);
    }

    public void serializeObject(String fieldName, ContentHandler xmlHandler,
            Object objectToSerialize, PauserControlleeIF pauser)
            throws SAXException, AbortedException, IOException {
        // Anything other than a VolumeInfo fails this cast with ClassCastException.
        VolumeInfo serializeInfo = (VolumeInfo)objectToSerialize;
        
        // The names here must match those in fieldMappings so that each value gets a serializer.
        FieldEntry fieldEntries[] = {
                new FieldEntry(kMediaIDFieldName, serializeInfo.mediaID),
                new FieldEntry(kMediaNameFieldName, serializeInfo.mediaName),
                new FieldEntry(kAllocatedFieldName, serializeInfo.allocated),
        };
        
        // The pause or abort check runs before any output, so an abort at this point writes
        // nothing for the object.
        if (pauser != null)
            pauser.checkPauseAndAbort();
        
        // Only the qualified name is supplied; the namespace URI and the local name are left
        // empty.
        xmlHandler.startElement("", "", fieldName, attrs);
        serializeFields(xmlHandler, fieldEntries, pauser);
        xmlHandler.endElement("", "", fieldName);
    }

}
