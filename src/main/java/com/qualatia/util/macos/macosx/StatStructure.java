package com.qualatia.util.macos.macosx;

/**
 * Plain holder with package-private fields and no accessors. Each time is split into whole seconds
 * plus a separate nanoseconds field.
 */
public class StatStructure {
    int st_dev;      /* device inode resides on */
    int    st_ino;      /* inode's number */
    int   st_mode;     /* inode protection mode */
    int   st_nlink;    /* number of hard links */
    int   st_uid;      /* user ID of the file's owner */
    int   st_gid;      /* group ID of the file's group */
    int st_rdev;     /* device the file represents */
	int st_atime;      /* time of last access */
	int st_atimensec;      /* nanoseconds of last access */
	int st_mtime;      /* time of last data modification */
	int st_mtimensec;      /* nanoseconds of last data modification */
	int st_ctime;      /* time of last file status change */
	int st_ctimensec;      /* nanoseconds of last file status change */
    long    st_size;
    long    st_blocks;
    int    st_blksize;
    int    st_flags;
    int    st_gen;
	
}
