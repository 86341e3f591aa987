package com.qualatia.util.windows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Writes and reads a WindowsFileMetaData in MessagePack form: an array of its twelve fields in
 * the order of WindowsFileMetaDataSerializeHandler's fields, with nil for a missing time or string.
 */
public class WindowsFileMetaDataMsgPack
{
	private static final int kNumFields = 12;

	public WindowsFileMetaDataMsgPack()
	{
	}

	public byte [] pack(WindowsFileMetaData md) throws IOException
	{
		ByteArrayOutputStream packedBytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(packedBytes);
		out.writeByte(0x90 | kNumFields);	// fixarray
		packLong(out, md.attributes);
		packLong(out, md.fileType);
		packLong(out, md.dataLength);
		packDate(out, md.createTime);
		packDate(out, md.modifyTime);
		packDate(out, md.accessTime);
		packString(out, md.ownerName);
		packString(out, md.group);
		packString(out, md.securityDescriptor);
		packString(out, md.symlinkTarget);
		out.writeByte(md.symLinkHard ? 0xc3 : 0xc2);
		out.writeByte(md.ownerReadOnly ? 0xc3 : 0xc2);
		out.flush();
		return packedBytes.toByteArray();
	}

	public WindowsFileMetaData unpack(byte [] packedBytes) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packedBytes));
		if (in.readUnsignedByte() != (0x90 | kNumFields))
			throw new IOException("Not packed Windows file metadata");
		WindowsFileMetaData returnMD = new WindowsFileMetaData();
		returnMD.attributes = (int)unpackLong(in);
		returnMD.fileType = (int)unpackLong(in);
		returnMD.dataLength = unpackLong(in);
		returnMD.createTime = unpackDate(in);
		returnMD.modifyTime = unpackDate(in);
		returnMD.accessTime = unpackDate(in);
		returnMD.ownerName = unpackString(in);
		returnMD.group = unpackString(in);
		returnMD.securityDescriptor = unpackString(in);
		returnMD.symlinkTarget = unpackString(in);
		returnMD.symLinkHard = unpackBoolean(in);
		returnMD.ownerReadOnly = unpackBoolean(in);
		return returnMD;
	}

	private void packLong(DataOutputStream out, long value) throws IOException
	{
		out.writeByte(0xd3);	// int 64
		out.writeLong(value);
	}

	private void packDate(DataOutputStream out, Date value) throws IOException
	{
		if (value == null)
			out.writeByte(0xc0);	// nil
		else
			packLong(out, value.getTime());
	}

	private void packString(DataOutputStream out, String value) throws IOException
	{
		if (value == null)
		{
			out.writeByte(0xc0);
			return;
		}
		byte [] stringBytes = value.getBytes("UTF-8");
		out.writeByte(0xdb);	// str 32
		out.writeInt(stringBytes.length);
		out.write(stringBytes);
	}

	private long unpackLong(DataInputStream in) throws IOException
	{
		int typeByte = in.readUnsignedByte();
		if (typeByte != 0xd3)
			throw new IOException("Expected a packed int 64, got type "+Integer.toHexString(typeByte));
		return in.readLong();
	}

	private Date unpackDate(DataInputStream in) throws IOException
	{
		in.mark(1);
		if (in.readUnsignedByte() == 0xc0)
			return null;
		in.reset();
		return new Date(unpackLong(in));
	}

	private String unpackString(DataInputStream in) throws IOException
	{
		int typeByte = in.readUnsignedByte();
		if (typeByte == 0xc0)
			return null;
		if (typeByte != 0xdb)
			throw new IOException("Expected a packed string, got type "+Integer.toHexString(typeByte));
		byte [] stringBytes = new byte[in.readInt()];
		in.readFully(stringBytes);
		return new String(stringBytes, "UTF-8");
	}

	private boolean unpackBoolean(DataInputStream in) throws IOException
	{
		int typeByte = in.readUnsignedByte();
		if (typeByte != 0xc2 && typeByte != 0xc3)
			throw new IOException("Expected a packed boolean, got type "+Integer.toHexString(typeByte));
		return typeByte == 0xc3;
	}
}
