package com.qualatia.util.windows;

import com.qualatia.util.BitMaskAttr;

/**
 * Each constant is a distinct single bit (bits 0 to 18), so capabilities combine into one int
 * mask. For example, ATTR_HARD_LINKS | ATTR_SOFT_LINKS = 64 | 128 = 192. A new constant needs an
 * unused bit, and 1 << 31 would be negative.
 */
public enum WindowsVolumeAttr implements BitMaskAttr
{
	 ATTR_CREATION_TS(1),					// Supports creation time stamps
	 ATTR_ACCESS_TS(1 << 1),				// Supports last access time stamps
	 ATTR_CHANGE_TS(1 << 2),				// Supports last modification time stamps
	 ATTR_ARCHIVE_TS(1 << 3),				// Supports last backup time stamps
	 
	 ATTR_CASE_SENSITIVE(1 << 4),			// File system is case-sensitive
	 ATTR_CASE_PRESERVING(1 << 5),			// File system preserves case
	 ATTR_HARD_LINKS(1 << 6),				// Supports hard links
	 ATTR_SOFT_LINKS(1 << 7),				// Supports soft links
	 
	 ATTR_SPARSE_FILES(1 << 8),				// Supports sparse files
	 ATTR_NAMED_STREAMS(1 << 9),			// Supports named streams (aka resource forks)
	 ATTR_OPLOCKS(1 << 10),					// Supports opportunistic locks
	 ATTR_EXTENDED_ATTRS(1 << 11),			// Supports extended attributes
	 
	 ATTR_ALTERNATE_DATA_STREAMS(1 << 12),	// Supports NTFS alternate data streams
	 ATTR_MOUNT_POINTS(1 << 13),			// Supports mount points
	 ATTR_FILE_OWNER(1 << 14),				// Supports specification of file owner
	 ATTR_POSIX_PERMS(1 << 15),				// Supports POSIX permissions
	 
	 ATTR_ACLS(1 << 16),						// Supports NFS v4 style ACLs
	 ATTR_ENCRYPTION(1 << 17),				// Supports encryption at the file system level
	 ATTR_COMPRESSION(1 << 18);				// Supports compression at the file system level
	
	 
	 private int attrBitMask;
	 
	 private WindowsVolumeAttr(int attrBitMask)
	 {
		 this.attrBitMask = attrBitMask;
	 }
	 
	 public int getAttrBitMask()
	 {
		 return attrBitMask;
	 }
}
