/*
 * Decodes one fixed-layout file system status record from a byte array into public fields. Each
 * Offset constant gives a field's byte position from the record start. The parsing constructor
 * reads every field at offset plus that constant through BitTwiddle. The reserved regions are
 * skipped. The MNT_ constants are single-bit values that can be combined with OR and tested
 * against f_flags with AND.
 */
package com.qualatia.util.macos.macosx;

import com.qualatia.util.BitTwiddle;

public class StatFSStructure {
	/**
	 * Field widths follow from the gaps between offsets: two 2-byte values at 0 and 2, seven
	 * 4-byte values from 4 to 31, and an 8-byte value from 32 to 39.
	 */
	public static final int f_otypeOffset = 0;
	public static final int f_oflagsOffset = 2;
	public static final int f_bsizeOffset = 4;
	public static final int f_iosizeOffset = 8;
	public static final int f_blocksOffset = 12;
	public static final int f_bfreeOffset = 16;
	public static final int f_bavailOffset = 20;
	public static final int f_filesOffset = 24;
	public static final int f_ffreeOffset = 28;
	public static final int f_fsidOffset = 32;
	public static final int f_ownerOffset = 40;
	public static final int f_reservedOffset = 44;
	public static final int f_typeOffset = 46;
	public static final int f_flagsOffset = 48;
	public static final int f_reserved2Offset = 52;
	/**
	 * Each string field fills the gap up to the next offset: 60+15=75, 75+90=165 and 165+90=255.
	 */
	public static final int f_fstypenameOffset = 60;
	public static final int f_mntonnameOffset = 75;
	public static final int f_mntfromnameOffset = 165;
	public static final int f_reserved3 = 255;
	public static final int f_reserved4 = 256;
	/**
	 * The whole record is 256+16 = 272 bytes, including the reserved tail the constructor does not
	 * read.
	 */
	public static final int fsstatBufSize = f_reserved4+16;
	public short f_otype;
	public short f_oflags;
	/**
	 * These hold 4-byte values read with byteArrayToInt; only f_fsid is read as a full 8-byte
	 * long.
	 */
	public long f_bsize;
	public long f_iosize;
	public long f_blocks;
	public long f_bfree;
	public long f_bavail;
	public long f_files;
	public long f_ffree;
	public long f_fsid;
	public int f_owner;
	/**
	 * The constructor skips the 2 bytes at offset 44, so this field stays 0 unless set directly.
	 */
	public short f_reserved1;
	public short f_type;
	public int f_flags;
	public String f_fstypename;
	public String f_mntonname;
	public String f_mntfromname;
	
    /**
     * Every value here has exactly one bit set, so several can be ORed together into one flags
     * word without overlap.
     */
    public static final int MNT_RDONLY =          0x00000001;     
    public static final int MNT_SYNCHRONOUS =     0x00000002;      
    public static final int MNT_NOEXEC =          0x00000004;        
    public static final int MNT_NOSUID =          0x00000008;      
    public static final int MNT_NODEV =           0x00000010;       
    public static final int MNT_UNION =           0x00000020; 
    public static final int MNT_ASYNC =           0x00000040;       
    public static final int MNT_DONTBROWSE =      0x00100000; 
    public static final int MNT_UNKNOWNPERMISSIONS = 0x00200000;
    public static final int MNT_AUTOMOUNTED =     0x00400000; 
    public static final int MNT_JOURNALED =       0x00800000;

	public static final int MNT_EXRDONLY =        0x00000080;     
    public static final int MNT_EXPORTED =        0x00000100;     
    public static final int MNT_DEFEXPORTED =     0x00000200; 
    public static final int MNT_EXPORTANON =      0x00000400; 
    public static final int MNT_EXKERB =          0x00000800;  
    public static final int MNT_LOCAL =           0x00001000;
    public static final int MNT_QUOTA =           0x00002000;  
    public static final int MNT_ROOTFS =          0x00004000;  
    public static final int MNT_DOVOLFS =         0x00008000;

    public static final int MNT_FIXEDSCRIPTENCODING =  0x10000000; 


    public static final int MNT_UPDATE=           0x00010000;  
    public static final int MNT_DELEXPORT  =      0x00020000; 
    public static final int MNT_RELOAD     =      0x00040000;   
    public static final int MNT_FORCE      =      0x00080000;

	
	/**
	 * Leaves numeric fields at zero and string fields null.
	 */
	public StatFSStructure()
	{
		
	}
	
	/**
	 * The array must hold the record from offset through offset+254, the last byte the string
	 * reads can reach. The offset parameter lets a record be decoded from the middle of a larger
	 * array.
	 */
	public StatFSStructure(byte statFSStructBytes[], int offset)
	{
		f_otype = BitTwiddle.byteArrayToShort(statFSStructBytes, offset+f_otypeOffset);
		f_oflags = BitTwiddle.byteArrayToShort(statFSStructBytes, offset + f_oflagsOffset);
		
		f_bsize = BitTwiddle.byteArrayToInt(statFSStructBytes, offset + f_bsizeOffset);
		f_iosize = BitTwiddle.byteArrayToInt(statFSStructBytes, offset + f_iosizeOffset);
		f_blocks = BitTwiddle.byteArrayToInt(statFSStructBytes, offset + f_blocksOffset);
		f_bfree = BitTwiddle.byteArrayToInt(statFSStructBytes, offset + f_bfreeOffset);
		f_bavail = BitTwiddle.byteArrayToInt(statFSStructBytes, offset + f_bavailOffset);
		f_files = BitTwiddle.byteArrayToInt(statFSStructBytes, offset + f_filesOffset);
		f_ffree = BitTwiddle.byteArrayToInt(statFSStructBytes, offset + f_ffreeOffset);
		// Eight bytes at 32 to 39 are read as one long, not as two ints.
		f_fsid = BitTwiddle.byteArrayToLong(statFSStructBytes, offset + f_fsidOffset);
		
		// The 4-byte value at 40 is read next, then f_type at 46, stepping over the 2 reserved
		// bytes at 44.
		f_owner = BitTwiddle.byteArrayToInt(statFSStructBytes, offset + f_ownerOffset);
		f_type = BitTwiddle.byteArrayToShort(statFSStructBytes, offset + f_typeOffset);
		f_flags = BitTwiddle.byteArrayToInt(statFSStructBytes, offset + f_flagsOffset);

		// The length argument equals the gap to the next offset (15, 90, 90), so each read stays
		// inside its own field.
		f_fstypename = BitTwiddle.nullTerminateUTF8ByteArrayToString(statFSStructBytes, offset + f_fstypenameOffset, 15);
		f_mntonname = BitTwiddle.nullTerminateUTF8ByteArrayToString(statFSStructBytes, offset + f_mntonnameOffset, 90);
		f_mntfromname = BitTwiddle.nullTerminateUTF8ByteArrayToString(statFSStructBytes, offset + f_mntfromnameOffset, 90);
	}
	/**
	 * @return Returns the fsstatBufSize.
	 */
	public static int getFsstatBufSize() {
		return fsstatBufSize;
	}
	/**
	 * @return Returns the f_bavail.
	 */
	public long getF_bavail() {
		return f_bavail;
	}
	/**
	 * @return Returns the f_bfree.
	 */
	public long getF_bfree() {
		return f_bfree;
	}
	/**
	 * @return Returns the f_blocks.
	 */
	public long getF_blocks() {
		return f_blocks;
	}
	/**
	 * @return Returns the f_bsize.
	 */
	public long getF_bsize() {
		return f_bsize;
	}
	/**
	 * @return Returns the f_ffree.
	 */
	public long getF_ffree() {
		return f_ffree;
	}
	/**
	 * @return Returns the f_files.
	 */
	public long getF_files() {
		return f_files;
	}
	/**
	 * @return Returns the f_flags.
	 */
	public int getF_flags() {
		return f_flags;
	}
	/**
	 * @return Returns the f_fsid.
	 */
	public long getF_fsid() {
		return f_fsid;
	}
	/**
	 * @return Returns the f_fstypename.
	 */
	public String getF_fstypename() {
		return f_fstypename;
	}
	/**
	 * @return Returns the f_iosize.
	 */
	public long getF_iosize() {
		return f_iosize;
	}
	/**
	 * @return Returns the f_mntfromname.
	 */
	public String getF_mntfromname() {
		return f_mntfromname;
	}
	/**
	 * @return Returns the f_mntonname.
	 */
	public String getF_mntonname() {
		return f_mntonname;
	}
	/**
	 * @return Returns the f_oflags.
	 */
	public short getF_oflags() {
		return f_oflags;
	}
	/**
	 * @return Returns the f_otype.
	 */
	public short getF_otype() {
		return f_otype;
	}
	/**
	 * @return Returns the f_owner.
	 */
	public int getF_owner() {
		return f_owner;
	}
	/**
	 * @return Returns the f_type.
	 */
	public short getF_type() {
		return f_type;
	}
}
