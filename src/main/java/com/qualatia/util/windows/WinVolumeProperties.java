/*
 * Holds one volume's properties in fields inherited from the native layer, which Retrieve fills
 * from a mount point. It adds accessors, drive-type mapping through EDriveType, owner assignment,
 * and UUID extraction from the identifier. Partition queries and unmounting pass the stored Name,
 * which is the mount point, to native calls.
 */
package com.qualatia.util.windows;

import com.qualatia.util.windows.nativeifs.WinVolumePropertiesNative;

import java.io.IOException;
import java.util.UUID;

public class WinVolumeProperties extends WinVolumePropertiesNative
{

	private static final long serialVersionUID = 6860747259323186145L;

	public static final String kNTFSFileSystemType = "NTFS";

	public static final String kFAT32FileSystemType = "FAT32";

	public static final String kEXFATFileSystemType = "EXFAT";

	public static final String kUDFFileSystemType = "UDF";

	public static final String kCDFIleSystemType = "CDFS";

	protected boolean Compressed;

	protected String ProviderName;

	/**
	 * Maps the integer drive-type codes 0 through 6 to named constants.
	 */
	public enum EDriveType
	{
		Unknown(0), NoRootDirectory(1), Removable(2), Fixed(3), Network(4), CDRom(
				5), Ram(6);

		private int flag;

		EDriveType(int type)
		{
			flag = type;

		}

		public int getID()
		{
			return this.flag;
		}

		public boolean isEmpty()
		{
			return this.equals(EDriveType.Unknown);
		}

		public boolean compare(int i)
		{
			if (this.flag == i)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		/**
		 * Searches linearly, so an unmatched code such as 9 gives Unknown rather than null.
		 */
		public static EDriveType getValue(int _id)
		{
			EDriveType[] types = EDriveType.values();
			for (int i = 0; i < types.length; i++)
			{
				if (types[i].compare(_id))
				{
					return types[i];
				}
			}
			return EDriveType.Unknown;
		}

		/**
		 * Uses the same mapping as getValue, but a code outside 0 to 6 returns null.
		 */
		public static EDriveType fromInteger(int x)
		{
			switch (x)
			{
				case 0:

					return EDriveType.Unknown;
				case 1:

					return EDriveType.NoRootDirectory;
				case 2:

					return EDriveType.Removable;
				case 3:

					return EDriveType.Fixed;
				case 4:

					return EDriveType.Network;
				case 5:

					return EDriveType.CDRom;
				case 6:

					return EDriveType.Ram;
			}
			return null;
		}
	}

	public WinVolumeProperties()
	{

	}

	/**
	 * Returns the result of Retrieve, which fills the inherited fields for the core's mount point.
	 */
	public boolean getData(WindowsVolumeCore value)
	{
		String mountpoint = value.getMountPoint();
		return super.Retrieve(mountpoint);
	}

	public boolean getData(String volume)
	{
		return super.Retrieve(volume);
	}

	/**
	 * Returns true when no owner change is attempted; otherwise returns setOwner's result for the
	 * current Owner field.
	 */
	public boolean setData()
	{
		boolean retvalue = true;

		// skip the C: drive
		if (!getMountPoint().contains("C:"))
		{
			// dont have to set owner if it doesn't have a drive letter
			if (this.DriveType != EDriveType.NoRootDirectory.getID())
			{
				// only set the owner when the volume is ready
				if (getIsReady())
				{
					retvalue = setOwner(Owner);
				}
			}
		}

		return retvalue;
	}

	public boolean setOwner(String newOwner)
	{
		WindowsProcess wp = new WindowsProcess();
		// The take-ownership privilege is enabled on the current process first; if that fails the
		// owner is not changed.
		if (!wp.ModifyPrivilege(WindowsProcess.PrivilegesName.SE_TAKE_OWNERSHIP_NAME,
				true))
		{
			return false;
		}


		if (!super.SetOwner(Name, newOwner))
		{
			return false;
		}

		return true;
	}

	public boolean getCompressed()
	{
		return Compressed;
	}

	public void setCompressed(boolean value)
	{
		Compressed = value;
	}

	public String getSerialNumber()
	{
		return SerialNumber;
	}

	public void setSerialNumber(String value)
	{
		SerialNumber = value;
	}

	public void setProviderName(String value)
	{
		ProviderName = value;
	}

	public String getProviderName()
	{
		return ProviderName;
	}

	public long getAvailableFreeSpace()
	{
		return this.AvailableFreeSpace;
	}

	public void setDriveFormat(String value)
	{
		DriveFormat = value;
	}

	public String getDriveFormat()
	{
		return DriveFormat;
	}

	public void setDriveType(int value)
	{
		DriveType = value;
	}

	public void setDriveType(EDriveType value)
	{
		DriveType = value.getID();
	}

	public EDriveType getDriveType()
	{
		// DriveType is stored as an int, so a code with no matching constant reads back as
		// Unknown.
		return EDriveType.getValue(DriveType);
	}

	public boolean getIsReady()
	{
		return IsReady;
	}

	public boolean isSuportedVolume()
	{
		String volumeType = getDriveFormat();

		// Matching is case-sensitive and exact, so "ntfs" is rejected, and the UDF constant is not
		// among the accepted formats.
		if (volumeType.equals(kCDFIleSystemType)
				|| volumeType.equals(kEXFATFileSystemType)
				|| volumeType.equals(kFAT32FileSystemType)
				|| volumeType.equals(kNTFSFileSystemType))
		{
			return true;
		}

		return false;
	}

	public void setMountPoint(String value)
	{
		// Name doubles as the mount point passed to the native partition and unmount calls.
		Name = value;
	}

	public String getMountPoint()
	{
		return this.Name;
	}

	public long getTotalFreeSpace()
	{
		return this.TotalFreeSpace;
	}

	public long getTotalSize()
	{
		return TotalSize;
	}

	public void setLabel(String value)
	{
		VolumeLabel = value;
	}

	public String getLabel()
	{
		return VolumeLabel;
	}

	public String getOwner()
	{
		return this.Owner;
	}

	public int getAttributes()
	{
		return this.Attributes;
	}

	public String getIdentifier()
	{
		// the UUID is taken from between the braces of the identifier
		String strVolumeID = Identifier;
		UUID uuid = null;
		if (strVolumeID != null && !strVolumeID.isEmpty())
		{
			// Takes the text between the first '{' and the first '}', so
			// "x{123e4567-e89b-12d3-a456-426614174000}" gives that UUID.
			uuid = UUID.fromString(strVolumeID.substring(strVolumeID.indexOf('{') + 1, strVolumeID
					.indexOf('}')));
		}
		else
		{
			// With no identifier, every call makes a new random UUID, so results differ between
			// calls.
			uuid = UUID.randomUUID();
		}
		return uuid.toString();
	}

	public void setIsReady(boolean value)
	{
		IsReady = value;
	}

	public int GetNumPartitions() throws IOException
	{
		return super.GetNumOfPartitions();
	}

	public int GetDriveIndex() throws IOException
	{
		return super.GetDriveIndex(Name);
	}

	public int GetSystemPartIndex() throws IOException
	{
		return super.GetSystemPartIndex(Name);
	}

	public int GetWindowsPartIndex() throws IOException
	{
		return super.GetWindowsPartIndex(Name);
	}

	public boolean UnmountVolume() throws IOException
	{
		return super.UnmountVolume(Name);
	}

}
