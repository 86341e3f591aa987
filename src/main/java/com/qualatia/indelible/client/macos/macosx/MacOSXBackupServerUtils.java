/*
 * Builds and writes an XML listing of named children of a directory, and compares file metadata.
 * createXMLInfo looks up each name under the directory, reads its metadata, and emits a file,
 * directory or symlink element carrying an encoded name, a modification time in milliseconds and,
 * optionally, a metadata block from metadataToXML. writeXMLInfo runs createXMLInfo, checks the
 * pauser for a pause or abort, then serializes the document to a stream with a default JAXP
 * transformer. metadataDiffers stands apart from the listing and reports whether any of fifteen
 * metadata fields differ.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class MacOSXBackupServerUtils {

    /**
     * Returns a document with a single root "files" element whose children follow the order of
     * fileNames, minus skipped entries. Each name must resolve under dir, since the child and its
     * metadata are dereferenced without a null check.
     */
    static org.w3c.dom.Document createXMLInfo(MacOSXClientFile dir, String[] fileNames, boolean storeMD) throws IOException
    {
        org.w3c.dom.Document filesListDoc = new org.apache.xerces.dom.DocumentImpl();
        org.w3c.dom.Element filesElement = filesListDoc.createElement("files");
        filesListDoc.appendChild(filesElement);
        for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
        {
            String curFileName = fileNames[curFileNum];
            MacOSXClientFile curFile = (MacOSXClientFile)dir.getChild(curFileName);
            org.w3c.dom.Element curFileElem = null;
            MacOSXFileMetaData md = (MacOSXFileMetaData) curFile.getMetaData();
            switch(md.getFileType())
            {
            case MacOSXFileMetaData.kRegularFileType:
                curFileElem = filesListDoc.createElement("file");
                break;
            case MacOSXFileMetaData.kDirectoryType:
                curFileElem = filesListDoc.createElement("directory");
                break;
            case MacOSXFileMetaData.kSymbolicLinkType:
                curFileElem = filesListDoc.createElement("symlink");
                break;
            }

            // Other types get no element, so those entries are left out of the
            // list entirely.
            if (curFileElem != null)
            {
                // When storeMD is set, the metadata child comes first in each entry, ahead of name
                // and modified.
                if (storeMD)
                    curFileElem.appendChild(metadataToXML(filesListDoc, md));
                filesElement.appendChild(curFileElem);
                // The name goes through the encoding helper, while the modification time, a plain
                // digit string, does not.
                com.qualatia.util.XMLUtils.appendSingleValElementEncoded(filesListDoc, curFileElem, "name", curFileName);
                // Date.getTime gives milliseconds since the epoch, so a file modified one second
                // after the epoch is written as "1000".
                com.qualatia.util.XMLUtils.appendSingleValElement(filesListDoc, curFileElem, "modified", Long.toString(md.getModifyTime().getTime()));
            }

        }
        return filesListDoc;
    }

    /**
     * Writes the createXMLInfo document for fileNames under dir to outStream.
     */
    static void writeXMLInfo(MacOSXClientFile dir, String[] fileNames, boolean storeMD, OutputStream outStream, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        org.w3c.dom.Document filesListDoc = createXMLInfo(dir, fileNames, storeMD);
        // This check runs after the document is built but before any bytes are written, so an
        // abort here writes nothing to outStream.
        pauser.checkPauseAndAbort();
        try
        {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(filesListDoc), new StreamResult(outStream));
        } catch (TransformerException e)
        {
            // Wrapping lets callers handle a single exception type, and only the transformer
            // error's message is carried over.
            throw new IOException("Could not write file list: "+e.getMessage());
        }
    }

    /**
     * Builds a detached "metadata" element owned by addDoc, which the caller must attach, as
     * createXMLInfo does.
     */
    static org.w3c.dom.Element metadataToXML(org.w3c.dom.Document addDoc, MacOSXFileMetaData md)
    {
        org.w3c.dom.Element returnElement = addDoc.createElement("metadata");
        // Radix 8 writes the mask in octal, so an access mask of 493 becomes "755".
        com.qualatia.util.XMLUtils.appendSingleValElement(addDoc, returnElement, "permissions", Integer.toString(md.getAccessMask(), 8));
        com.qualatia.util.User owner = md.getOwner();
        // ownerName is omitted when no owner is known, but the numeric ownerID below is always
        // written.
        if (owner != null)
            com.qualatia.util.XMLUtils.appendSingleValElement(addDoc, returnElement, "ownerName", owner.getUserName());
        com.qualatia.util.XMLUtils.appendSingleValElement(addDoc, returnElement, "ownerID", Integer.toString(md.getOwnerID()));
        com.qualatia.util.XMLUtils.appendSingleValElement(addDoc, returnElement, "groupID", Integer.toString(md.getGroupID()));
        com.qualatia.util.XMLUtils.appendSingleValElement(addDoc, returnElement, "createTime", Long.toString(md.getCreateTime().getTime()));
        com.qualatia.util.XMLUtils.appendSingleValElement(addDoc, returnElement, "modifyTime", Long.toString(md.getModifyTime().getTime()));
        // The symlink target is recorded only for symbolic links, matching createXMLInfo's symlink
        // element.
        if (md.getFileType() == MacOSXFileMetaData.kSymbolicLinkType)
        {
            com.qualatia.util.XMLUtils.appendSingleValElementEncoded(addDoc, returnElement, "symlinktarget", md.getSymlinkTarget());
        }
        return returnElement;
    }


	/**
	 * Returns true at the first unequal field, so the order of checks affects only speed, not the
	 * result. Times and the symlink target are compared with equals and the rest with !=. It
	 * covers fields that metadataToXML never writes, such as backup time, change time, flags and
	 * fork lengths, so two entries with identical XML can still differ here.
	 */
	static boolean metadataDiffers(MacOSXFileMetaData metaDataA,
			MacOSXFileMetaData metaDataB) 
	{
		if (metaDataA.getAccessMask() != metaDataB.getAccessMask())
			return(true);
		if (!metaDataA.getBackupTime().equals(metaDataB.getBackupTime()))
			return(true);
		if (!metaDataA.getChangeTime().equals(metaDataB.getChangeTime()))
			return(true);
		if (!metaDataA.getCreateTime().equals(metaDataB.getCreateTime()))
			return(true);
		if (metaDataA.getCreator() != metaDataB.getCreator())
			return(true);
		if (metaDataA.getDataLength() != metaDataB.getDataLength())
			return(true);
		if (metaDataA.getFileType() != metaDataB.getFileType())
			return(true);
		if (metaDataA.getFinderFlags() != metaDataB.getFinderFlags())
			return(true);
		if (metaDataA.getFlags() != metaDataB.getFlags())
			return(true);
		if (metaDataA.getGroupID() != metaDataB.getGroupID())
			return(true);
		if (!metaDataA.getModifyTime().equals(metaDataB.getModifyTime()))
			return(true);
		if (metaDataA.getOwnerID() != metaDataB.getOwnerID())
			return(true);
		if (metaDataA.getResourceLength() != metaDataB.getResourceLength())
			return(true);
		if (!metaDataA.getSymlinkTarget().equals(metaDataB.getSymlinkTarget()))
			return(true);
		if (metaDataA.getType() != metaDataB.getType())
			return(true);
		return(false);
	}

}
