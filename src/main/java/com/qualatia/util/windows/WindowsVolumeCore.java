/*
 * Carries one Windows volume's identity and state, either as loose fields (mount point, file
 * system, label, serial, drive type, provider) or wrapped around a WinVolumeProperties. It also
 * holds a volume event type and the volume's capability set. The field constructor fills
 * everything and looks up capabilities by file-system name. The constructor that takes only a
 * WinVolumeProperties leaves infoRead false until setInfoRead(true) wakes threads waiting on the
 * object. Equality groups volumes by drive type, then by serial number, or by mount point when a
 * serial is missing.
 */
package com.qualatia.util.windows;

public class WindowsVolumeCore
{
	/**
	 * Values stored in eventType through setEventType; nothing in this class interprets them.
	 */
	public static final int kNotificationMountEvent = 0;
	public static final int kNotificationUnmountEvent = 1;
	public static final int kNotificationMedeaChangeEvent = 2;
	public static final int kNotificationChangeCompletion = 3;
	
	int eventType;
	WinVolumeProperties volumeInfo;
	WindowsVolumeAttributesAndCapabilities attributesAndCapabilities;
	/**
	 * infoRead tells whether volume details and capabilities are filled in; IsCompletion is a
	 * separate flag that only its accessor pair sets and reads.
	 */
	boolean infoRead = false, IsCompletion = false;
	
	/*********************************
	 *  Strings members...
	 */
	String
			_mountPoint,
			_fileSystem,
			_name,
			_serialNumber,
			_providerName;
	    
		boolean
			_compressed,
			_isReady;
		int _driveType;
		
	public WindowsVolumeCore(String mountPoint, String fileSystem, String name, boolean compressed, String serialNumber, int driveType, String providerName)
	{
		_mountPoint = mountPoint;
		_fileSystem = fileSystem;
		_name = name;
		_compressed = compressed;
		_serialNumber = serialNumber;
		_driveType = driveType;
		_providerName = providerName;
		// A volume counts as ready only when it reported a nonempty serial number; a null or empty
		// serial means not ready.
		_isReady = (serialNumber != null && serialNumber.length() > 0) ? true : false;
		
		//now set the attributes and capabilities
		attributesAndCapabilities = WindowsVolumeAttributesAndCapabilities.getAttributesAndCapabilitiesForFSType(fileSystem);

		infoRead = true;
	}
	
	public WindowsVolumeCore(WinVolumeProperties volumeInfo, WindowsVolumeAttributesAndCapabilities attributesAndCapabilities)
	{
		this.volumeInfo = volumeInfo;
		this.attributesAndCapabilities = attributesAndCapabilities;
		_isReady = volumeInfo.getIsReady();
		infoRead = true;
	}
	
	/**
	 * Leaves attributesAndCapabilities null, the loose fields unset and infoRead false, so callers
	 * must fill them in and call setInfoRead(true) before relying on them.
	 */
	public WindowsVolumeCore(WinVolumeProperties volumeInfo)
	{
		this.volumeInfo = volumeInfo;
		infoRead = false;
	}
	
	public void setCompletion(boolean value)
	{
		this.IsCompletion = value;
	}
	
	public boolean IsCompletion()
	{
		return IsCompletion;
	}
	
	public int getEventType() 
	{
		return eventType;
	}
	
	/**
	 * Keeps the first two characters, so C:\ becomes C:. It throws if the mount point is null or
	 * shorter than two characters, and equals and toString inherit that.
	 */
	String getMountPoint()
	{
		return _mountPoint.substring(0, 2);
	}

	String getFileSystem()
	{
		return _fileSystem;		
	}
	
	String getLabel()
	{
		return _name;		
	}
	
	boolean getCompressed()
	{
		return _compressed;		
	}
	
	String getSerialNumber()
	{
		return _serialNumber;		
	}
	
	/**
	 * The drive type is stored as its integer id and converted back through EDriveType.fromInteger
	 * on each call.
	 */
	WinVolumeProperties.EDriveType getDriveType()
	{
		return  WinVolumeProperties.EDriveType.fromInteger(_driveType);
	}
	
	boolean getIsReady()
	{
		return _isReady;		
	}
	
	String getProviderName()
	{
		return _providerName;	
	}
	
	public void setEventType(int event) 
	{
		eventType = event;
	}
	
	void setMountPoint(String value)
	{			
		_mountPoint = value;
	}

	void setFileSystem(String value)
	{			
		_fileSystem = value;		
	}
	
	void setName(String value)
	{			
		_name = value;		
	}
	
	void setCompressed(boolean value)
	{			
		_compressed =value;		
	}
	
	void setSerialNumber(String value)
	{			
		_serialNumber = value;		
	}
	
	void setDriveType(WinVolumeProperties.EDriveType value)
	{			
		_driveType = value.getID();		
	}
	
	void setIsReady(boolean value)
	{			
		_isReady = value;		
	}
	
	void setProviderName(String value)
	{			
		_providerName = value;		
	}
	
	public boolean isExternal()
	{
		return true;
	}
	
	/**
	 * Reads volumeInfo, so this works only on objects built from a WinVolumeProperties.
	 */
	public boolean isRemovable()
	{
		return volumeInfo.getDriveType() == WinVolumeProperties.EDriveType.Removable;	
	}
	
	/**
	 * Two cores match only when their drive types are equal. If both have serial numbers, the
	 * serials alone decide, so differing serials give false even at the same mount point.
	 * Otherwise the two-character mount points must match; for example, two serial-less cores at
	 * E:\ and E:\Backup are equal.
	 */
	@Override
	public boolean equals(Object checkObject)
	{
		if (!(checkObject instanceof WindowsVolumeCore))
			return false;
		
		WindowsVolumeCore checkCore = (WindowsVolumeCore)checkObject;	
		if(this.getDriveType() == checkCore.getDriveType()){
			if (this.getSerialNumber() != null && checkCore.getSerialNumber() != null)
			{
				if (this.getSerialNumber().equals(checkCore.getSerialNumber()))
				return true;
			}         
			else if (this.getMountPoint() != null && checkCore.getMountPoint() != null && 
					this.getMountPoint().length() > 0 && checkCore.getMountPoint().length() > 0 && this.getMountPoint().equals(checkCore.getMountPoint()) && this.getDriveType().equals(checkCore.getDriveType())) // if no serial number, equal if mount point is the same
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only the drive type is used, since it is the one field that every pair of equal volumes
	 * shares.
	 */
	@Override
	public int hashCode()
	{
		WinVolumeProperties.EDriveType type = this.getDriveType();
		return type == null ? 0 : type.hashCode();
	}
	
	public void setAttributesAndCapabilities(WindowsVolumeAttributesAndCapabilities attributesAndCapabilities)
	{
		this.attributesAndCapabilities = attributesAndCapabilities;
	}
	
	public WindowsVolumeAttributesAndCapabilities getAttributesAndCapabilities()
	{
		return attributesAndCapabilities;
	}

	public boolean isInfoRead() {
		return infoRead;
	}

	/**
	 * Synchronized so the thread holds this object's monitor, which notifyAll requires; the call
	 * wakes any thread waiting on that monitor.
	 */
	public synchronized void setInfoRead(boolean value) {
		this.infoRead = value;
		notifyAll();
	}
	
	@Override
	public String toString()
	{
		return "MountPoint = "+this.getMountPoint()+" SerialNumber = "+this.getSerialNumber();
	}
}
