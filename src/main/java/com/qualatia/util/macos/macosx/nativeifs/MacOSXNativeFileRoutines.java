/*
 * Exposes POSIX and Darwin file-system calls as native instance methods, and the library is loaded
 * when the class is initialized. Most methods return an int; readlink returns a String and close
 * returns nothing. The constants are the bit masks and command numbers those calls take: ATTR_
 * bits for the attribute-group arguments of getattrlist and setattrlist, S_IF values for decoding
 * mode fields, XATTR_ flags and names for the extended-attribute calls, O_ flags for open and F_
 * codes for fcntl. The extended-attribute calls, open, close and fcntl also declare
 * OSXUnixErrorException.
 */
package com.qualatia.util.macos.macosx.nativeifs;

import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.macos.macosx.PasswordStructure;
import com.qualatia.util.macos.macosx.StatStructure;
import com.qualatia.util.macos.macosx.unixerrors.OSXUnixErrorException;

import java.io.FileDescriptor;

public class MacOSXNativeFileRoutines 
{
	/**
	 * Must run before any native method is bound. Compile-time constants such as ATTR_CMN_NAME can
	 * be read without running it.
	 */
	static
	{
		MacOSXSystemInfo.loadNative();
	}
	
	/**
	 * The five int masks each select attributes from one group: commonAttr takes ATTR_CMN_ bits,
	 * volAttr ATTR_VOL_ bits and fileAttr ATTR_FILE_ bits. For example, ATTR_CMN_NAME |
	 * ATTR_CMN_MODTIME is 0x401. No dir or fork constants are defined here.
	 */
	public native int getattrlist(String path, byte [] attrBuf, int commonAttr, int volAttr, int dirAttr, int fileAttr, int forkAttr, int options);
	/**
	 * Takes the same five masks as getattrlist. Only bits inside the matching SETMASK constant are
	 * listed as settable.
	 */
	public native int setattrlist(String path, byte [] attrBuf, int commonAttr, int volAttr, int dirAttr, int fileAttr, int forkAttr, int options);

	/**
	 * The int return can't carry the record, so the account data goes through the
	 * PasswordStructure the caller passes in.
	 */
	public native int getpwnam(String login, PasswordStructure passwd);
	
	public native int getpwuid(int uid, PasswordStructure passwd);
	
	/**
	 * Stats the path into the caller's StatStructure. Its mode can be decoded with the S_IF
	 * constants below.
	 */
	public native int lstat(String path, StatStructure statBuf);
	
	/**
	 * In the POSIX order, path1 is the existing file and path2 is the new name.
	 */
	public native int link(String path1, String path2);
	
	/**
	 * In the POSIX order, path1 is the text stored in the link and path2 is where the link is
	 * created.
	 */
	public native int symlink(String path1, String path2);
	
	public native String readlink(String path);
	
	/**
	 * Seconds and microseconds are split, and the argument order is access seconds, modification
	 * seconds, access microseconds, modification microseconds. For example, 1.5 s is 1 second plus
	 * 500000 microseconds. Int seconds limit times to 2147483647.
	 */
	public native int utimes(String path, int aSeconds, int mSeconds, int a_uSeconds, int m_uSeconds);

	public native int rename(String path1, String path2);
	
	/**
	 * The result arrives as raw bytes, and the caller must decode the buffer's layout.
	 */
	public native int statfs(String path, byte[] statfsBuf);
	
	/**
	 * mode holds permission bits; the S_IF type bits below describe file type, not permissions.
	 */
	public native int chmod(String path, int mode);
	
	public native int chown(String path, int owner, int group);
	
	public native int chflags(String path, int flags);

	/**
	 * The ATTR_CMN_ constants are single bits for the commonAttr argument.
	 */
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_NAME = 0x00000001;
	
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_DEVID = 		0x00000002;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_FSID = 		0x00000004;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_OBJTYPE =  		0x00000008;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_OBJTAG = 		0x00000010;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_OBJID = 		0x00000020;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_OBJPERMANENTID = 	0x00000040;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_PAROBJID = 		0x00000080;

	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_SCRIPT = 		0x00000100;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_CRTIME = 		0x00000200;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_MODTIME = 		0x00000400;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_CHGTIME = 		0x00000800;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_ACCTIME = 		0x00001000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_BKUPTIME =	 	0x00002000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_FNDRINFO = 	0x00004000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_OWNERID =  		0x00008000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_GRPID =  		0x00010000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_ACCESSMASK = 	0x00020000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_FLAGS =  		0x00040000;
		@SuppressWarnings("javadoc")
		public static final int ATTR_CMN_NAMEDATTRCOUNT =	0x00080000;
		@SuppressWarnings("javadoc")
		public static final int ATTR_CMN_NAMEDATTRLIST =	0x00100000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_CMN_USERACCESS =	0x00200000;
		/**
		 * ORs all 22 common bits from ATTR_CMN_NAME at 0x1 through ATTR_CMN_USERACCESS at
		 * 0x200000.
		 */
		@SuppressWarnings("javadoc")
		public static final int ATTR_CMN_VALIDMASK =	0x003FFFFF;
		/**
		 * Covers bits 0x100 through 0x40000, from ATTR_CMN_SCRIPT to ATTR_CMN_FLAGS. So
		 * ATTR_CMN_MODTIME (0x400) is in the mask and ATTR_CMN_NAME (0x1) is not.
		 */
		@SuppressWarnings("javadoc")
		public static final int ATTR_CMN_SETMASK =		0x0007FF00;
		/**
		 * 0x6700 is SCRIPT | CRTIME | MODTIME | BKUPTIME | FNDRINFO, that is 0x100 + 0x200 + 0x400
		 * + 0x2000 + 0x4000.
		 */
		@SuppressWarnings("javadoc")
		public static final int ATTR_CMN_VOLSETMASK =	0x00006700;

	/**
	 * The ATTR_VOL_ constants are single bits for the volAttr argument.
	 */
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_FSTYPE		=	0x00000001;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_SIGNATURE	=	0x00000002;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_SIZE	=		0x00000004;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_SPACEFREE	=	0x00000008;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_SPACEAVAIL	=	0x00000010;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_MINALLOCATION	=0x00000020;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_ALLOCATIONCLUMP
						=							0x00000040;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_IOBLOCKSIZE =0x00000080;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_OBJCOUNT 	=			0x00000100;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_FILECOUNT =			0x00000200;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_DIRCOUNT =			0x00000400;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_MAXOBJCOUNT =			0x00000800;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_MOUNTPOINT =			0x00001000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_NAME =				0x00002000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_MOUNTFLAGS =			0x00004000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_MOUNTEDDEVICE =		0x00008000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_ENCODINGSUSED =		0x00010000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_CAPABILITIES =		0x00020000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_ATTRIBUTES =			0x40000000;
	/**
	 * 0x80000000 is Integer.MIN_VALUE as a Java int, so test it with &, not with a sign or
	 * ordering comparison.
	 */
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_INFO =				0x80000000;

	/**
	 * The 18 bits from ATTR_VOL_FSTYPE to ATTR_VOL_CAPABILITIES make 0x3FFFF; ATTR_VOL_ATTRIBUTES
	 * and ATTR_VOL_INFO add 0xC0000000.
	 */
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_VALIDMASK = 			0xC003FFFF;
	/**
	 * Combines ATTR_VOL_INFO with ATTR_VOL_NAME (0x2000).
	 */
	@SuppressWarnings("javadoc")
	public static final int ATTR_VOL_SETMASK =    		0x80002000;

	/**
	 * These are bits of a volume capabilities word, not of volAttr. The values overlap:
	 * VOL_CAP_FMT_HARDLINKS and ATTR_VOL_SIZE are both 0x4.
	 */
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_PERSISTENTOBJECTIDS	= 0x00000001;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_SYMBOLICLINKS =		0x00000002;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_HARDLINKS	=			0x00000004;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_JOURNAL	=			0x00000008;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_JOURNAL_ACTIVE =		0x00000010;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_NO_ROOT_TIMES =		0x00000020;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_SPARSE_FILES	 =		0x00000040;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_ZERO_RUNS	 =		0x00000080;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_CASE_SENSITIVE	 =	0x00000100;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_CASE_PRESERVING =		0x00000200;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_FAST_STATFS	 	=	0x00000400;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_FMT_2TB_FILESIZE		=	0x00000800;


	/**
	 * This set restarts at 0x1, so VOL_CAP_INT_SEARCHFS and VOL_CAP_FMT_PERSISTENTOBJECTIDS share
	 * a value and must be tested against different words.
	 */
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_SEARCHFS	= 			0x00000001;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_ATTRLIST =			0x00000002;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_NFSEXPORT =			0x00000004;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_READDIRATTR =		0x00000008;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_EXCHANGEDATA =		0x00000010;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_COPYFILE =			0x00000020;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_ALLOCATE =			0x00000040;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_VOL_RENAME =		0x00000080;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_ADVLOCK =			0x00000100;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_FLOCK =			0x00000200;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_EXTENDED_SECURITY =	0x00000400;
	@SuppressWarnings("javadoc")
	public static final int VOL_CAP_INT_USERACCESS =           0x00000800;

	/**
	 * The ATTR_FILE_ constants are single bits for the fileAttr argument.
	 */
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_LINKCOUNT =			0x00000001;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_TOTALSIZE =			0x00000002;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_ALLOCSIZE =			0x00000004;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_IOBLOCKSIZE	=		0x00000008;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_CLUMPSIZE =			0x00000010;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_DEVTYPE =			0x00000020;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_FILETYPE =			0x00000040;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_FORKCOUNT =			0x00000080;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_FORKLIST	=			0x00000100;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_DATALENGTH =			0x00000200;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_DATAALLOCSIZE =		0x00000400;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_DATAEXTENTS	=		0x00000800;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_RSRCLENGTH =			0x00001000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_RSRCALLOCSIZE = 		0x00002000;
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_RSRCEXTENTS =		0x00004000;
	/**
	 * ORs the 15 bits from ATTR_FILE_LINKCOUNT (0x1) through ATTR_FILE_RSRCEXTENTS (0x4000).
	 */
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_VALIDMASK = 			0x00007FFF;
	/**
	 * Only ATTR_FILE_DEVTYPE falls in this mask.
	 */
	@SuppressWarnings("javadoc")
	public static final int ATTR_FILE_SETMASK = 			0x00000020;


	/**
	 * Mask the mode with S_IFMT and then compare for equality; a single-bit test would be wrong.
	 * For mode 0x41ED, 0x41ED & 0xF000 is 0x4000, which is S_IFDIR. A socket's 0xC000 also has the
	 * 0x4000 bit set.
	 */
	public static final int  S_IFMT =		0xF000 ;
	public static final int  S_IFIFO =	0x1000 ;
	public static final int  S_IFCHR =	0x2000;
	public static final int  S_IFDIR =	0x4000;
	public static final int  S_IFBLK	=	0x6000;
	public static final int  S_IFREG =	0x8000;
	public static final int  S_IFLNK =	0xA000;
	public static final int  S_IFSOCK	=	0xC000;
	public static final int  S_IFWHT =	0xE000;


	/**
	 * Used as the options argument.
	 */
	public static final int FSOPT_NOFOLLOW = 0x00000001;

	/**
	 * data is passed through as raw bytes; the caller builds whatever layout the file-system type
	 * needs.
	 */
	public native int mount(
		      String        type,
		      String       path,
		      int		flags,
		      byte[]  data);

	public static final int XATTR_NOFOLLOW =		0x0001;
	public static final int XATTR_CREATE	=		0x0002;    
	public static final int XATTR_REPLACE	=		0x0004;
	public static final int XATTR_NOSECURITY =		0x0008;  
	public static final int XATTR_MAXNAMELEN =		127;

	/**
	 * Attribute names that can be passed as the name argument of getxattr, setxattr and
	 * removexattr.
	 */
	public static final String 		XATTR_FINDERINFO_NAME = "com.apple.FinderInfo";
	public static final String 		XATTR_RESOURCEFORK_NAME= "com.apple.ResourceFork";

	/**
	 * bufsize is passed alongside buf so the native side knows how much room is there.
	 */
	public native int getfsstat(
		     byte[]  buf,
		      int bufsize);
	/*
	 *  listxattr()
	 *  
	 *  Reads the list of extended attribute names of the file at path
	 *  into namebuf.
	 */

	public native int listxattr(
		        String   path,
		            byte[]  namebuf,
		               int    options)
		            		throws OSXUnixErrorException;



		/*
		 *  getxattr()
		 *  
		 *  Reads an extended attribute of the file at path into value.
		 */

		public native int getxattr(
		         String         path,
		           String          name,
		                  byte[]    value,
		                  int      size,
		                  int      position,
		                     int           options,
		                  int Int)
		            		throws OSXUnixErrorException;


		/*
		 *  setxattr()
		 *  
		 *  Sets an extended attribute of the file at path from value.
		 */

		public native int setxattr(
		        String          path,
		           String          name,
		                 byte[]    value,
		                  int      size,
		                  int      position,
		                     int           options,
		                  int Int)
		            		throws OSXUnixErrorException;



		/*
		 *  removexattr()
		 *  
		 *  Removes an extended attribute from the file at path.
		 */
		public native int removexattr(
		        String          path,
		           String          name,
		                     int           options)
		            		throws OSXUnixErrorException;


	/**
	 * O_RDONLY is 0 and can't be bit-tested. Compare (oflag & O_ACCMODE) with one mode instead;
	 * for example, 0x0002 & 0x3 gives O_RDWR.
	 */
	public static final int O_RDONLY = 0x0000;					/* open for reading only */
	public static final int O_WRONLY = 0x0001;					/* open for writing only */
	public static final int O_RDWR = 0x0002;					/* open for reading and writing */
	public static final int O_ACCMODE = 0x0003;				/* mask for above modes */

	/*
	 *  open()
	 *  
	 *  Opens the file at path with the given O_ flags and returns the
	 *  file descriptor.
	 */
	public native int open(
	        String   path, 
	           int    oflag)
	    	throws OSXUnixErrorException;


	/*
	 *  close()
	 *  
	 *  Closes a file descriptor.
	 */

	public native void close(
	         int    fd)
	    	throws OSXUnixErrorException;

	/**
	 * These are plain command numbers, not bits, so pass exactly one as cmd. They run 0 to 9, then
	 * 41 to 55.
	 */
	public static final int F_DUPFD =   0;		/* Duplicate file descriptor. */
	public static final int F_GETFD =   1;	    	 /* Get file descriptor flags. */
	public static final int F_SETFD =   2;	    	 /* Set file descriptor flags. */
	public static final int F_GETFL =   3;	    	 /* Get file status flags. */
	public static final int F_SETFL =   4;	    	 /* Set file status flags. */
	public static final int F_GETOWN =  5;	    	 /* Get SIGIO/SIGURG proc/pgrp */
	public static final int F_SETOWN =  6;	    	 /* Set SIGIO/SIGURG proc/pgrp */
	public static final int F_GETLK =   7;	    	 /* Get record locking information. */
	public static final int F_SETLK =   8;	    	 /* Set record locking information. */
	public static final int F_SETLKW =  9;	    	 /* F_SETLK; wait if blocked. */
	public static final int F_CHKCLEAN =  41;		/* Used for regression test */
	public static final int F_PREALLOCATE =  42;	/* Prealllocate storage */
	public static final int F_SETSIZE =  43;		/* Truncate a file without zeroing space */
	public static final int F_RDADVISE =  44;		/* Issue an advisory read async with no copy to user */
	public static final int F_RDAHEAD =  45;		/* turn read ahead off/on */
	public static final int F_READBOOTSTRAP =  46;	/* read bootstrap from disk */
	public static final int F_WRITEBOOTSTRAP =  47;	/* write bootstrap on disk */
	public static final int F_NOCACHE =  48;		/* turn data caching off/on for this fd */
	public static final int F_LOG2PHYS =  49;		/* file offset to device offset */
	public static final int F_GETPATH =  50;		/* return the full path of the fd */
	public static final int F_FULLFSYNC = 51;		/* fsync + ask the drive to flush to the media */
	public static final int F_PATHPKG_CHECK = 52;	/* find which component (if any) is a package */	
	public static final int F_FREEZE_FS = 53;		/* "freeze" all fs operations */
	public static final int F_THAW_FS = 54;		/* "thaw" all fs operations */
	/**
	 * fcntl takes a FileDescriptor while open returns an int, so a descriptor from open can't be
	 * passed here directly.
	 */
	public static final int F_GLOBAL_NOCACHE = 55;	/* turn data caching off/on (globally) for this file */

	/*
	 *  fcntl()
	 *  
	 *  Performs the F_ command cmd, with argument arg, on the file
	 *  descriptor fd.
	 */


	public native int fcntl(FileDescriptor fd, 
	           int   cmd, 
	           int 				arg)
	    	throws OSXUnixErrorException;
}
