package com.qualatia.util.macos.macosx;

/**
 * The static block loads the native library before any native method here can be called.
 */
public class MacOSXNativeFileRoutines
{
	static {
		MacOSXSystemInfo.loadNative();
	}
	
	
	/**
	 * These are single-bit masks, ORed together to build the commonAttrs argument of getattrlist
	 * and setattrlist.
	 */
	public static final int ATTR_CMN_NAME          =  (0x00000001);    /*  ¥¥ Name (char *)                              */
	public static final int ATTR_CMN_DEVID            = (0x00000002);    /*  ¥¥ Device id number (dev_t)                   */
	public static final int ATTR_CMN_FSID             = (0x00000004);    /*  ¥¥ File system id (fsid_t)                    */
	public static final int ATTR_CMN_OBJTYPE          = (0x00000008);    /*  ¥¥ Object type (fsobj_type_t)                 */
	public static final int ATTR_CMN_OBJTAG           = (0x00000010);    /*  ¥¥ Object tag type (fsobj_tag_t)              */
	public static final int ATTR_CMN_OBJID            = (0x00000020);    /*  ¥¥ Object id (fsobj_id_t)                     */
	public static final int ATTR_CMN_OBJPERMANENTID   = (0x00000040);    /*  ¥¥ Permanent object id (fsobj_id_t)           */
	public static final int ATTR_CMN_PAROBJID         = (0x00000080);    /*  ¥¥ Parent object id (fsobj_id_t)              */
	public static final int ATTR_CMN_SCRIPT           = (0x00000100);    /*  ¥¥ Script (text encoding, uchar_t)            */
	public static final int ATTR_CMN_CRTIME           = (0x00000200);    /*  ¥¥ Creation time (struct timespec)            */
	public static final int ATTR_CMN_MODTIME          = (0x00000400);    /*  ¥¥ Modification time (struct timespec)        */
	public static final int ATTR_CMN_CHGTIME          = (0x00000800);    /*  ¥¥ Change time (struct timespec)              */
	public static final int ATTR_CMN_ACCTIME          = (0x00001000);    /*  ¥¥ Access time (struct timespec)              */
	public static final int ATTR_CMN_BKUPTIME         = (0x00002000);    /*  ¥¥ Backup time (struct timespec)              */
	public static final int ATTR_CMN_FNDRINFO         = (0x00004000);    /*  ¥¥ 32 bytes of Finder Info                    */
	public static final int ATTR_CMN_OWNERID          = (0x00008000);    /*  ¥¥ Owner ID (uid_t)                           */
	public static final int ATTR_CMN_GRPID            = (0x00010000);    /*  ¥¥ Group ID (gid_t)                           */
	public static final int ATTR_CMN_ACCESSMASK       = (0x00020000);    /*  ¥¥ Access granted rights mask (uint32_t)      */
	public static final int ATTR_CMN_FLAGS            = (0x00040000);    /*  ¥¥ Flags (uint32_t)                           */
	public static final int ATTR_CMN_NAMEDATTRCOUNT   = (0x00080000);    /*  ¥¥ Named attribute count (uint32_t)           */
	public static final int ATTR_CMN_NAMEDATTRLIST    = (0x00100000);    /*  ¥¥ Named attribute list (struct attrlist_ref) */
	public static final int ATTR_CMN_USERACCESS       = (0x00200000);    /*  ¥¥ Access rights of the user (uint32_t)       */
	/**
	 * This is the OR of every ATTR_CMN bit above: 22 bits, 0x1 through 0x200000.
	 */
	public static final int ATTR_CMN_VALIDMASK        = (0x003FFFFF);
	/**
	 * Covers ATTR_CMN_SCRIPT (0x100) through ATTR_CMN_FLAGS (0x40000), bits 8 to 18.
	 */
	public static final int ATTR_CMN_SETMASK          = (0x0007FF00);
	/**
	 * 0x100 | 0x200 | 0x400 | 0x2000 | 0x4000: script, creation, modification and backup times,
	 * and Finder info.
	 */
	public static final int ATTR_CMN_VOLSETMASK       = (0x00006700);
	
	/**
	 * Single-bit masks for the fileAttrs argument.
	 */
	public static final int ATTR_FILE_LINKCOUNT       = 0x00000001;
	public static final int ATTR_FILE_TOTALSIZE       = 0x00000002;
	public static final int ATTR_FILE_ALLOCSIZE       = 0x00000004;
	public static final int ATTR_FILE_IOBLOCKSIZE     = 0x00000008;
	public static final int ATTR_FILE_CLUMPSIZE       = 0x00000010;
	public static final int ATTR_FILE_DEVTYPE         = 0x00000020;
	public static final int ATTR_FILE_FILETYPE        = 0x00000040;
	public static final int ATTR_FILE_FORKCOUNT       = 0x00000080;
	public static final int ATTR_FILE_FORKLIST        = 0x00000100;
	public static final int ATTR_FILE_DATALENGTH      = 0x00000200;
	public static final int ATTR_FILE_DATAALLOCSIZE   = 0x00000400;
	public static final int ATTR_FILE_DATAEXTENTS     = 0x00000800;
	public static final int ATTR_FILE_RSRCLENGTH      = 0x00001000;
	public static final int ATTR_FILE_RSRCALLOCSIZE   = 0x00002000;
	public static final int ATTR_FILE_RSRCEXTENTS     = 0x00004000;
	/**
	 * This is the OR of all fifteen ATTR_FILE bits, 0x1 through 0x4000.
	 */
	public static final int ATTR_FILE_VALIDMASK       = 0x00007FFF;
	/**
	 * Only ATTR_FILE_DEVTYPE is in this mask.
	 */
	public static final int ATTR_FILE_SETMASK         = 0x00000020;
	
	/**
	 * The leading 0 makes these Java octal literals, so 0170000 is 0xF000. Test a type with (mode
	 * & S_IFMT) == S_IFDIR and never with a bare bit test, because types share bits (S_IFLNK
	 * includes the S_IFREG bit).
	 */
	public static final int S_IFMT  =   0170000;  /* type of file */
	public static final int    S_IFIFO =   0010000;  /* named pipe (fifo) */
	public static final int    S_IFCHR =   0020000;  /* character special */
	public static final int    S_IFDIR =   0040000;  /* directory */
	public static final int    S_IFBLK =   0060000;  /* block special */
	public static final int    S_IFREG =   0100000;  /* regular */
	public static final int    S_IFLNK =   0120000;  /* symbolic link */
	public static final int    S_IFSOCK =  0140000;  /* socket */
	public static final int    S_IFWHT =   0160000;  /* whiteout */
	
	/**
	 * Creating an instance runs the static initializer, which loads the library.
	 */
	public MacOSXNativeFileRoutines()
	{
		// Force the native routines to get loaded
	}

	/**
	 * Each mask selects attributes from one group, and the results are written into resultBuf,
	 * which must be large enough for them.
	 */
	public native int getattrlist(String path, byte[] resultBuf, int attrCount, int commonAttrs,
			int volAttrs, int dirAttrs, int fileAttrs, int forkAttrs);

	public native int setattrlist(String path, byte[] bufWith4ByteLen, int attrCount, int commonAttrs,
			int volAttrs, int dirAttrs, int fileAttrs, int forkAttrs);

	public native int getpwnam(String pwNam, PasswordStructure fillIn);
	public native int getpwuid(int uid, PasswordStructure fillIn);
	/**
	 * Fills fillIn and returns a status code. Callers treat 0 as success and 2 as a missing file.
	 */
	public native int lstat(String path, StatStructure fillIn);
	public native int link(String existingPath, String newPath);
	public native int symlink(String existingPath, String linkPath);
	public native String readlink(String path);
	public native int utimes(String path, int mtimeSec, int mTimeUSec, int aTimeSec, int aTimeUSec);
	public native int rename(String fromPath, String toPath);
	public native int statfs(String path, byte volStatFS[]);
	public native int chmod(String path, int newMode);
	public native int chflags(String path, int flags);
	public native int chown(String path, int uid, int gid);
	public native int getfsstat(byte[] buf, int bufsize);
	public native int mount(String type, String dir, int flags, byte[] data);
	
}
