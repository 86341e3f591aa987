/*
 * Lets SWT drag-and-drop and clipboard operations carry an OperationSetID as bytes under one
 * custom registered type name. javaToNative writes a 4-byte big-endian length followed by the ID's
 * string bytes; nativeToJava reads that layout back and rebuilds the ID through ObjectIDFactory. A
 * single shared instance is handed out by getInstance.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.OperationSetInfoListViewIF;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.indelible.oid.OperationSetID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

class OperationSetTransfer extends ByteArrayTransfer
{
	private static final String kOperationSetIDType = "com.qualatia.indelible.client.OperationSet"; //$NON-NLS-1$
	/**
	 * registerType returns the platform id for the name; getTypeNames and getTypeIds report this
	 * pair, and isSupportedType matches against it.
	 */
	private static final int kOperationSetIDTypeID = registerType(kOperationSetIDType);
	private static OperationSetTransfer _instance = new OperationSetTransfer();
	private OperationSetInfoListViewIF.OperationSetInfoListDetailLevel detailLevel = OperationSetInfoListViewIF.OperationSetInfoListDetailLevel.kLow;
	
	private OperationSetTransfer()
	{
	}
	
	public static OperationSetTransfer getInstance()
	{
		return _instance;
	}

	public void javaToNative(Object object, TransferData transferData)
	{
		// Null and any object that is not an OperationSetID write nothing.
		if (object == null || !(object instanceof OperationSetID))
			return;

		if (isSupportedType(transferData))
		{
			
			OperationSetID curOperationSetID = (OperationSetID) object;
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();  
				
				// Have to use a data output stream since the byte array output stream doesn't do writeInt
				DataOutputStream writeOut = new DataOutputStream(out);
				String hexBytes = curOperationSetID.toString();
				// getBytes here and new String on read both use the platform default charset.
				byte [] buffer = hexBytes.getBytes();
				// For example, a 20-character ID is written as a length of 20 followed by 20
				// bytes, 24 bytes in all.
				writeOut.writeInt(buffer.length);
				writeOut.write(buffer);
				// DataOutputStream writes straight through to the byte stream, so all the bytes
				// are already in out before close.
				buffer = out.toByteArray();
				writeOut.close();
				super.javaToNative(buffer, transferData);
			}
			catch (IOException e)
			{
				// We shouldn't be getting IOExceptions writing to memory streams
			}
		}
	}

	public Object nativeToJava(TransferData transferData)
	{
		OperationSetID returnID = null;
		if (isSupportedType(transferData))
		{

			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			
			if (buffer == null)
				return null;
			try
			{
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				DataInputStream readIn = new DataInputStream(in);
				
				// Buffers of 6 bytes or fewer are not parsed and yield null.
				if (readIn.available() > 6)
				{
					int size = readIn.readInt();
					byte [] hexBytes = new byte [size];
					readIn.read(hexBytes);
					String hexString = new String(hexBytes);
					// The string "<null>" is turned back into a null ID rather than passed to the
					// factory.
					if (!hexString.equals("<null>")) //$NON-NLS-1$
					{
						returnID = (OperationSetID) ObjectIDFactory.reconstituteFromString(hexString);
					}
				}
				readIn.close();
				
			} catch (IOException ex)
			{
				// A read failure returns null, the same as an unsupported type.
				return null;
			}
		}
		return returnID;
	}

	protected String[] getTypeNames()
	{
		return new String[]{ kOperationSetIDType };
	}

	protected int[] getTypeIds()
	{
		return new int[]
			{kOperationSetIDTypeID};
	}
	
}
