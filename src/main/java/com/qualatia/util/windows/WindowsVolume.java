/*
 * Represents one Windows disk volume and can rebuild another disk as a bootable copy of the system
 * disk. A core object from the volume manager supplies live state, which update copies into a
 * WinVolumeProperties record; most queries read that record. While a snapshot is attached, getRoot
 * and getVolumeName point at the snapshot's mount point instead of the live volume.
 * createPartitions writes diskpart scripts into a DataBackup folder under the temporary directory
 * and runs them, makeBootable retargets boot files and runs the last script, and Cleanup deletes
 * the script files. Each disk operation sets AutoRun to 0xFF and restores the prior value in a
 * finally block.
 */
package com.qualatia.util.windows;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeBootInfo;
import com.qualatia.util.VolumeIdentifier;
import com.qualatia.util.logging.DebugLogMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

public class WindowsVolume extends Volume
{
	private static final long serialVersionUID = 4793824468514276936L;
	
	/**
	 * The IDs match the positions createPartScript uses in its returned array (BIOS script at 0,
	 * EFI script at 1), so createPartitions uses getID as an index into partScriptPaths.
	 */
	public enum EBootType {
		Bios (0),
		UEFI(1);
		
		private int flag;
		
		  private EBootType(int type) {
		    flag = type;
		  }
		  public int getID(){ 
			  return flag;
		  }
		  
		  public boolean compare(int i){
			  return (flag==i)?true:false;
		  }
		  /**
		   * Scans every constant and falls back to Bios when nothing matches, so getValue(7)
		   * returns Bios; fromInteger below returns null for the same input.
		   */
		  public static EBootType getValue(int _id) {
		        EBootType[] types = EBootType.values();
		        for (int i = 0; i < types.length; i++) {
		            if (types[i].compare(_id))
		                return types[i];
		        }
		        return Bios;
		    }
		  public static EBootType fromInteger(int x) {
			    switch(x) {
			    case 0:
			      return Bios;
			    case 1:
				      return UEFI;
			    }
			    return null;
			  }

		}
	private WindowsClientFile volumeRoot = null;
	private WinVolumeProperties volumeProperties = null;
	private WindowsVolumeIdentifier volumeIdentifier = null;
	/**
	 * Transient, so a deserialized volume starts with no core and loadCore must fetch one from the
	 * volume manager again.
	 */
	protected transient WindowsVolumeCore core = null;
	protected transient WinSnapshot snapshotImage;
	/**
	 * Set only while a snapshot is attached; closeSnapshotImage clears it together with
	 * snapshotImage.
	 */
	private WindowsClientFile snapshotRoot;
	
	public String LogicalId;
	public int Partitions;
	
	
	private VolumeBootInfo bootInfo;
	/**
	 * Filled only by the non-BIOS branch of createPartitions: [0] assigns a letter to the source
	 * system partition, [1] removes that letter, [2] removes the destination system partition's
	 * letter.
	 */
	private transient Path sysScriptPaths[] = null;
	private transient Path partScriptPaths[] = null;
	
	
	public WindowsVolume(WindowsVolumeCore inCore) throws IOException
	{
		
		core = inCore;
		
		doInit();
		
		
	}

	
	
	
	/**
	 * With no core, doInit returns at once, so no properties are read here.
	 */
	public WindowsVolume() throws IOException
	{
		doInit();
	}
	
	/**
	 * Only asks the manager when no core is held; update is skipped for a core that is not ready,
	 * and an IOException is logged rather than thrown.
	 */
	private void loadCore()
	{
		if (core == null)
		{
			core = ((WindowsVolumeManager)SystemInfo.getSystemInfo().getVolumeManager()).getCoreForVolume(this);
			try 
			{
				if (core == null || core.getIsReady())
					update(core);
			} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
			
		}			
		}
		
	}
	/**
	 * A value containing a separator is used whole; otherwise a separator is appended, so "D:"
	 * becomes "D:\" on Windows.
	 */
	protected WindowsClientFile makeVolumeRoot(String volumePath)
	{
		if (volumePath.contains(File.separator))
			return new WindowsClientFile(this, File.separator, volumePath);	// We were really given the entire path
		else
			return new WindowsClientFile(this, File.separator, volumePath+File.separator);
	}
	
	void doInit() throws IOException
	{
		if (core == null)
			return;
		// Properties must be read before update, because update reads the identifier string from
		// them.
		volumeProperties = new WinVolumeProperties();
		volumeProperties.getData(core.getMountPoint());
		update(core);
	}
	
	
	void update(WindowsVolumeCore newCore) throws IOException
	{
		if (newCore == null)
			return;
		core = newCore;

		// Only NTFS volumes get an identifier, built from the bytes of the properties' identifier
		// string in the platform charset; any other file system keeps the previous identifier,
		// which starts as null.
		if (core.getFileSystem().equals("NTFS"))
		{
				String strUUID = volumeProperties.getIdentifier();
				byte[] uuidBytes = strUUID.getBytes();
		        volumeIdentifier = new WindowsVolumeIdentifier(getVolumeName(),uuidBytes);
		}
		
		volumeProperties.setMountPoint(core.getMountPoint());
		volumeProperties.setLabel(core.getLabel());
		volumeProperties.setDriveFormat(core.getFileSystem());
		volumeProperties.setCompressed(core.getCompressed());
		volumeProperties.setSerialNumber(core.getSerialNumber());
		volumeProperties.setDriveType(core.getDriveType());
		volumeProperties.setIsReady(core.getIsReady());
		volumeProperties.setProviderName(core.getProviderName());
		
		
	}
	
	boolean getIsBiosBoot(int driveIndex){
		// The drive index is passed as its decimal string, e.g. 2 becomes "2".
		return volumeProperties.GetIsBiosBoot(Integer.toString(driveIndex));
	}
	
	/**
	 * destMountPoint and the two system-partition arguments are bare drive letters, because ":\\"
	 * is appended to them. The source is always the volume at C:\.
	 */
	private Path[] createSysScript(String destMountPoint, String destSysMountPoint, String srcSysMountPoint) throws IOException{
		String content = null;
		File baseDirectory = SystemInfo.getSystemInfo().getTemporaryDirectory();
		
		File mountSystemPath = new File(baseDirectory, "/DataBackup/srcSysPath.txt");
		File unMountSrcSystemsPath = new File(baseDirectory, "/DataBackup/unSrcMountSysPaths.txt");
		File unMountDestSystemsPath = new File(baseDirectory, "/DataBackup/unDestMountSysPaths.txt");
		File buildPath = new File(baseDirectory,"/DataBackup");

		
		// Stale script files are deleted first so each run writes fresh content; mkdirs then makes
		// sure the folder exists.
		if (mountSystemPath.exists()) {
		  mountSystemPath.delete();
		}
		if (unMountSrcSystemsPath.exists()) {
			unMountSrcSystemsPath.delete();
		}
		if (unMountDestSystemsPath.exists()) {
			unMountDestSystemsPath.delete();
		}
		if (buildPath.exists()) {
			buildPath.delete();
		}
		buildPath.mkdirs();

		try
		{
			WindowsVolume destWinVolume = (WindowsVolume) SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(destMountPoint+":\\");
			int destDriveIndex = destWinVolume.GetDriveIndex();
			
			WindowsVolume srcWinVolume = (WindowsVolume) SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath("C:\\");
			int srcDriveIndex = srcWinVolume.GetDriveIndex();
			int srcSysIndex = srcWinVolume.GetSystemPartIndex();
		  
			 // With srcDriveIndex 0, srcSysIndex 1 and letter S, this yields "select disk 0",
			 // "select part 1", "assign letter="S"", "exit", separated by CRLF.
			 content = new String("select disk "+Integer.toString(srcDriveIndex)+"\r\n select part "+Integer.toString(srcSysIndex)+"\r\n assign letter=\""+srcSysMountPoint+"\"\r\n exit");
			 FileOutputStream writer = new FileOutputStream(mountSystemPath);
			 writer.write(content.getBytes());
			 writer.flush();
			 writer.close();
			 content = new String("select disk "+Integer.toString(srcDriveIndex)+ 
                                  "\r\n select volume=" +srcSysMountPoint+
                                  "\r\n remove letter=" +srcSysMountPoint+
                                  "\r\n exit");
			 
		
			 writer = new FileOutputStream(unMountSrcSystemsPath);
			 writer.write(content.getBytes());
			 writer.flush();
			 writer.close();
			 
			 content = new String("select disk "+Integer.toString(srcDriveIndex)+ 
                     "\r\n select disk "+Integer.toString(destDriveIndex)+ 
                     "\r\n select volume=" +destSysMountPoint+
                     "\r\n remove letter=" +destSysMountPoint+
                     "\r\n exit");
			 
			 writer = new FileOutputStream(unMountDestSystemsPath);
			 writer.write(content.getBytes());
			 writer.flush();
			 writer.close();
		}catch (PatternSyntaxException ex) {
            ex.printStackTrace();
            Logger.getLogger(ex.toString());
        }

		// Callers index this array by position, so the order must match sysScriptPaths: mount,
		// remove source letter, remove destination letter.
		Path[] paths = {mountSystemPath.toPath(),unMountSrcSystemsPath.toPath(),unMountDestSystemsPath.toPath()};
		return paths;
	}
	
	private Path[] createPartScript(String destDriveLetter, String destSysDriveLetter) throws IOException{
		String content = null;
		File baseDirectory = SystemInfo.getSystemInfo().getTemporaryDirectory();
		
		File biosPath = new File(baseDirectory, "/DataBackup/dpsBios.txt");
		File efiPath = new File(baseDirectory, "/DataBackup/dpsEFI.txt");
		File buildPath = new File(baseDirectory,"/DataBackup");

		
		if (biosPath.exists()) {
		  biosPath.delete();
		}
		if (efiPath.exists()) {
			efiPath.delete();
		}
		if (buildPath.exists()) {
			buildPath.delete();
		}
		buildPath.mkdirs();

		try
		{
		    WindowsVolume destWinVolume = (WindowsVolume) SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(destDriveLetter+":\\");
			int driveIndex = destWinVolume.GetDriveIndex();
		  
			 // Both scripts begin with clean, which wipes every partition on the destination disk.
			 // The BIOS layout is one active NTFS partition labelled Windows that gets
			 // destDriveLetter.
			 content = new String("select disk "+Integer.toString(driveIndex)+"\r\n clean \r\n"
                     + " create partition primary\r\n"
                     + " format quick fs=ntfs label=\"Windows\"\r\n"
                     + " active\r\n"
                     + " assign letter=\""+destDriveLetter+"\"\r\n"
                     + " exit");
			 FileOutputStream writer = new FileOutputStream(biosPath);
			 writer.write(content.getBytes());
			 writer.flush();
			 writer.close();
			 
			 // The EFI layout converts the disk to GPT and creates a 260 MB FAT32 EFI partition
			 // with destSysDriveLetter, a 128 MB MSR partition and an NTFS partition with
			 // destDriveLetter that takes the remaining space.
			 content = new String("select disk "+Integer.toString(driveIndex)+ 
                    "\r\n clean \r\n"
                   +" convert gpt \r\n"
                   +" create partition efi size=260 \r\n"
                   +" format quick fs=fat32 label=\"System\" \r\n"
                   +" assign letter=\""+destSysDriveLetter+"\" \r\n"
                   +" create partition msr size=128\r\n"
                   +" create partition primary\r\n"
                   +" format quick fs=ntfs label=\"Windows\"\r\n"
                   +" assign letter="+"\""+destDriveLetter+"\"\r\n"
                   +" exit");
			 writer = new FileOutputStream(efiPath);
			 writer.write(content.getBytes());
			 writer.flush();
			 writer.close();
		}catch (PatternSyntaxException ex) {
          ex.printStackTrace();
          Logger.getLogger(ex.toString());
      }

		Path[] paths = {biosPath.toPath(),efiPath.toPath()};
		return paths;
	}

	public String getSerialNumber() {
		return volumeProperties.getSerialNumber();
	}
	
	public long getAvailableFreeSpace() {
		return volumeProperties.AvailableFreeSpace;
	}

	public WinVolumeProperties.EDriveType getDriveType() {
		return volumeProperties.getDriveType();
	}
	
	public long getTotalSize() {
		return volumeProperties.getTotalSize();
	}
	
	public String getLabel() {
		return volumeProperties.getLabel();
	}
	
	@Override
	public boolean isBootVolume() {
		// The boot check is keyed by the Name field of the properties, not by the mount point.
		return volumeProperties.GetIsBootDrive(volumeProperties.Name);
	}
	
	@Override
	public WindowsClientFile getClientFile(ClientFile parent, String fileName) throws IOException 
	{
		return new WindowsClientFile(this, (WindowsClientFile)parent, fileName);
	}
	
	public void setRoot(WindowsClientFile value)
	{
		volumeRoot = value;
	}
	
	@Override
	public ClientFile getRoot() {
	      // While a snapshot is attached, callers get the snapshot's root, so file reads come from
	      // the frozen image.
	      if (snapshotImage == null)
	            return this.volumeRoot;
		return snapshotRoot;
	}

	/**
	 * Resolves against the live volume root even while a snapshot is attached; the FilePath
	 * overload of getRelativeClientFile uses getRoot and so follows the snapshot.
	 */
	public ClientFile getClientFile(String absolutePathName) throws IOException 
	{
		return new WindowsClientFile(this, volumeRoot.getAbsolutePath(), absolutePathName);
	}
	
	@Override
	public ClientFile getRelativeClientFile(String relativePathName) throws IOException 
	{
		return new WindowsClientFile(this, volumeRoot, relativePathName);
	}

	@Override
	public String getDeviceName() {
		// A constant, so hashCode in practice varies only with the volume name.
		return "Disk";
	}

	@Override
	public WindowsClientFile getClientFile(String basePath, String relativePath) throws IOException {
		return new WindowsClientFile(this, basePath, relativePath);
	}
	
	@Override
	public boolean isExternal()
	{
		// Network drives count as both external and remote (see isRemote).
		return volumeProperties.getDriveType() == WinVolumeProperties.EDriveType.Network;
	}
	@Override
	public boolean isRemovable() {
		return volumeProperties.getDriveType() == WinVolumeProperties.EDriveType.Removable;
	}

	@Override
	public boolean isOnline() {
		loadCore();
    	if (core != null) 
		{
    		// A volume counts as online only when it is ready and supported; otherwise the core is
    		// dropped so the next call's loadCore asks the manager for a current one.
    		if (volumeProperties.getIsReady() && volumeProperties.isSuportedVolume())
    			return true;
    		else
    		{
  			// This state might not be accurate.  Null out the reference and we'll get a new one.
    			core = null;
    		}
		}
    	return false;
	}
	
	@Override
	public VolumeBootInfo getBootInfo() throws IOException {
		// Built once and cached. The OS folder is taken from getRoot at that moment, so a later
		// snapshot change does not update it.
		if (bootInfo != null)
			return bootInfo;
		
		bootInfo = new WindowsVolumeBootInfo();
		((WindowsVolumeBootInfo)bootInfo).setOsFolder(getRoot());
		return bootInfo;
	}
	

	@Override
	public boolean isBootable() throws IOException {

		loadCore();
		// isOnline also calls loadCore; the earlier call only has an effect when the core is still
		// null.
		if (!isOnline())
			return false;
		WindowsVolumeBootInfo bootInfo = (WindowsVolumeBootInfo) getBootInfo();
		if (bootInfo == null)
			return false;
		if (bootInfo.getOsFolder() != null)
			return true;
		return false;
	}

	public int GetDriveIndex() throws IOException{
		return volumeProperties.GetDriveIndex();
	}

	@Override
	public int GetNumOfPartitions() throws IOException{
		return volumeProperties.GetNumPartitions();
	}
	
	public int GetSystemPartIndex() throws IOException{
		return volumeProperties.GetSystemPartIndex();
	}
	
	public int GetWindowsPartIndex() throws IOException{
		return volumeProperties.GetWindowsPartIndex();
	}
	
	
	
	@Override
	public boolean UnmountVolume() throws IOException{
		// Marking the volume not ready first makes a later isOnline return false and drop the
		// core.
		volumeProperties.setIsReady(false);
		return volumeProperties.UnmountVolume();
	}
	
	@Override
	public void makeBootable(VolumeBootInfo destBootInfo, String destSysDriveLetter) throws IOException,InterruptedException {
		// AutoRun is set to 0xFF while the boot files are retargeted, then restored to the user's
		// value, also when retargeting fails.
		int userValue = volumeProperties.GetAutoRunValue();
		volumeProperties.SetAutoRunValue(0xFF);
		try {
			WindowsVolumeBootInfo bootInfo = (WindowsVolumeBootInfo)destBootInfo;
			getBootInfo().retargetBootInfo(bootInfo.getOsFolder().getVolume(), destSysDriveLetter);       
		} finally {
			volumeProperties.SetAutoRunValue(userValue);
		}

		// The BIOS check uses this volume's own disk index.
		int driveIndex = GetDriveIndex();
		
		if (getIsBiosBoot(driveIndex)== true)
			return;
		// Index 2 is the script that removes the destination system partition's letter. It exists
		// only if createPartitions on this same object took the non-BIOS branch, so that call must
		// come first.
		ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c","diskpart","/s",sysScriptPaths[2].toFile().getPath());
		Process p = builder.start();
		int returnCode = p.waitFor();
		
		if (returnCode != 0) 
		{
			throw new IOException("Faild to unmount System Partitions.");
		}
		
		
	}
	
	@Override
	public void createPartitions(String destDriveLetter, String destSysDriveLetter) throws IOException,InterruptedException {
		// Both layout scripts are written before the boot type is known; the choice below depends
		// on the boot type of the disk that holds C:\.
		partScriptPaths = createPartScript(destDriveLetter,destSysDriveLetter);
		int userValue = volumeProperties.GetAutoRunValue();
		volumeProperties.SetAutoRunValue(0xFF);
		try{
			WindowsVolume OsVolume = (WindowsVolume) SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath("C:\\");

			if (getIsBiosBoot(OsVolume.GetDriveIndex())== true){
				ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c","diskpart","/s",partScriptPaths[EBootType.Bios.getID()].toFile().getPath()).inheritIO();
				Process p = builder.start();
				int returnCode = p.waitFor();
				if (returnCode != 0) 
				{
					throw new IOException("Faild to Create System Partitions.");
				}

			}
			else{
				ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c","diskpart","/s",partScriptPaths[EBootType.UEFI.getID()].toFile().getPath()).inheritIO();
				Process p = builder.start();
				int returnCode = p.waitFor();
				if (returnCode != 0) 
				{
					throw new IOException("Faild to Create System Partitions.");
				}
				// getLastUnusedDrive returns a letter followed by a colon, e.g. "Z:", and
				// substring(0,1) keeps only "Z" for the diskpart script.
				String srcSysDriveLetter = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath("C:\\").getLastUnusedDrive().substring(0,1);
				sysScriptPaths = createSysScript(destDriveLetter,destSysDriveLetter,srcSysDriveLetter);
				// Assigns the free letter to the source system partition so its files can be
				// copied.
				builder = new ProcessBuilder("cmd.exe", "/c","diskpart","/s",sysScriptPaths[0].toFile().getPath()).inheritIO();
				p = builder.start();
				returnCode = p.waitFor();
				if (returnCode != 0) 
				{
					throw new IOException("Faild to Create System Partitions.");
				}
			    // xcopy copies subdirectories (/s), hidden and system files (/h), ownership and
			    // ACLs (/o) and attributes (/k), and /y suppresses overwrite prompts.
			    String content = new String("@Echo off \r\n xcopy "+srcSysDriveLetter+":\\*.* "+ destSysDriveLetter+":\\ /s /h /y /o /k\r\n ");
				String[] command = { "cmd.exe" }; // xcopy is fed to an interactive shell through its stdin
				p = Runtime.getRuntime().exec(command);
				PrintWriter stdout = new PrintWriter(p.getOutputStream());
				InputStream stdin  = p.getInputStream();   
				InputStreamReader isr = new InputStreamReader (stdin);
				BufferedReader br = new BufferedReader (isr);
				stdout.println("cd c:/");
				stdout.println(content);
				// Closing the shell's input ends it after the commands run, so the read loop
				// reaches end of stream. Draining the output before waitFor keeps a full pipe from
				// stalling the process.
				stdout.close();
				String line ;
				while ((line = br.readLine())!= null){
					Logger.getLogger(getClass()).debug(new DebugLogMessage(line));
				}
				
				 returnCode = p.waitFor();
				if (returnCode != 0) 
				{
					throw new IOException("Faild to Create System Partitions.");
				}
				// Removes the temporary letter from the source system partition again.
				builder = new ProcessBuilder("cmd.exe", "/c","diskpart","/s",sysScriptPaths[1].toFile().getPath());
				p = builder.start();
				returnCode = p.waitFor();
				if (returnCode != 0) 
				{
					throw new IOException("Faild to Create System Partitions.");
				}
			}
			Thread.sleep(1500);
		}
	    catch (InterruptedException e) {
			// An interruption is reported as an IOException carrying the cause; the finally block
			// still restores AutoRun.
			throw new IOException("Faild to Create System Partitions.",e);
		}
		finally {
			volumeProperties.SetAutoRunValue(userValue);
		}

	}
	
	@Override
	public void enablePermissions() {

	}

	@Override
	public int hashCode()
	{
		int volPathHash = getVolumeName().hashCode();
		int deviceNameHash = getDeviceName().hashCode();
		
		// The volume name switches to the snapshot mount point while a snapshot is attached, so
		// the hash changes with it.
		return volPathHash ^ deviceNameHash;
	}
		
	public boolean MapVolume(long timeout) {
		// Takes the drive letter from the first character of the root path, so setRoot must have
		// been called.
		String absPath = volumeRoot.getAbsolutePath();
		char driveLetter = absPath.charAt(0);
		return volumeProperties.MapDrive(driveLetter, volumeProperties.getProviderName(), timeout);
	}

	@Override
	public void allowDismount() throws IOException {
		// Only removable volumes are locked or unlocked; both methods pass the first character of
		// the volume name as the drive letter.
		if (!isRemovable())
			return;
		volumeProperties.PreventRemovalOfVolume(getVolumeName().charAt(0), false);
	}

	@Override
	public void inhibitDismount() throws IOException {
		if (!isRemovable())
			return;
		volumeProperties.PreventRemovalOfVolume(getVolumeName().charAt(0), true);
	}

	@Override
	public WindowsClientFile getTrashDirectory(User user) {
		return getTrashDirectory(user, false);
	}

	@Override
	public WindowsClientFile getTrashDirectory(User user, boolean createIfNotPresent) {
		// Builds the same path for every user; createIfNotPresent has no effect here.
		return new WindowsClientFile(this, "$Recycle.Bin", "$Recycle.Bin");
	}
	
	@Override
	public boolean equals(Object checkObject)
	{
		if (checkObject == this)
			return true;
		if (checkObject == null)
			return false;
		if (!checkObject.getClass().equals(this.getClass()))
			return false;
		WindowsVolume checkVolume = (WindowsVolume)checkObject;
		if (this.core != null && checkVolume.core != null)
		{
			return this.core == checkVolume.core;	// Can do a raw comparison since the cores unique per physical volume
		}
		else
			return this.volumeProperties.getMountPoint().equals(checkVolume.getVolumeName());
	}

	/**
	 * Overload chosen at compile time when the argument's static type is WindowsVolume; it always
	 * compares by mount point and never looks at cores.
	 */
	public boolean equals(WindowsVolume checkVolume)
	{
		
		
			return this.volumeProperties.getMountPoint().equals(checkVolume.getVolumeName());
	}
	
	@Override
	public WindowsClientFile getRelativeClientFile(FilePath partialPath)throws IOException {
		return new WindowsClientFile(this, getRoot().getPath(), partialPath.toString());
	}

	@Override
	public boolean isRemote() {
		return volumeProperties.getDriveType() == WinVolumeProperties.EDriveType.Network;
	}

	@Override
	public boolean isReadOnly() {
		// Only CD-ROM drive types are reported as read-only.
		return volumeProperties.getDriveType() == WinVolumeProperties.EDriveType.CDRom;
	}

	@Override
	public long filesInUse() {
		return 0;
	}

	@Override
	public VolumeIdentifier getIdentifier() {
		// Null unless update found an NTFS file system.
		return (VolumeIdentifier) volumeIdentifier;
	}

    public WindowsVolumeAttributesAndCapabilities getAttributesAndCapabilities()
    {
        return WindowsVolumeAttributesAndCapabilities.getAttributesAndCapabilitiesForFSType(getFsType());
    }
    
    @Override
    public String getFsType()
    {
        return volumeProperties.getDriveFormat();
    }

	@Override
	public String getVolumeName() {
		if (snapshotImage == null)
			return volumeProperties.getMountPoint();
		return snapshotImage.getMountPoint();
	}

	@Override
	public long totalSpace() {
		return volumeProperties.getTotalSize();
	}

	@Override
	public long freeSpace() {
		return volumeProperties.getTotalFreeSpace();
	}
	@Override
    public void tackSnapshotImage(String mountPoint) throws IOException
    {
        // Does nothing if a snapshot already exists. With mountPoint "X:", the snapshot of the
        // volume name plus a backslash is attached at X: and its root becomes "X:\".
        if (snapshotImage != null)
            return;
        try {
		int userValue = volumeProperties.GetAutoRunValue();
		volumeProperties.SetAutoRunValue(0xFF);
        try {
        snapshotImage = WinSnapshot.Create(getVolumeName()+"\\");
        snapshotImage.Attach(mountPoint);
        snapshotRoot = getClientFile(mountPoint+"\\",mountPoint+"\\");
        Thread.sleep(1500);
        } finally {
        volumeProperties.SetAutoRunValue(userValue);
        }
        } catch (IOException e) {
			// A snapshot left half made would block every later call.
			closeSnapshotImage();
			throw e;
        } catch (InterruptedException e) {
			// Interruption is reported as an IOException without the cause.
			throw new IOException("Faild to Tack a System Snapshot.");
		}
    }
	@Override
	public String getLastUnusedDrive(){
		String  driveLetter = volumeProperties.GetLastUnusedDrive();
		return driveLetter+":";
	}
	
	
	@Override
	public void closeSnapshotImage() throws IOException
	{
		if (snapshotImage == null)
			return;
		// Detach and close each get a one-second pause. An interruption is only printed and the
		// fields are still cleared; an IOException from Detach or close leaves them set.
		try{
		snapshotImage.Detach();
		Thread.sleep(1000);
		snapshotImage.close();
		Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}	
		snapshotImage = null;
		snapshotRoot = null;

	}




	/**
	 * Each recorded script is deleted with Files.delete, which throws if a file is already missing
	 * and stops the loop. The arrays are not reset, so a second call fails on the first path.
	 */
	@Override
	public void Cleanup() throws IOException {
		
		if (partScriptPaths != null){
			for (Path item : partScriptPaths){
				Files.delete(item);
			}
		   
		}
		if (sysScriptPaths != null){
			for (Path item : sysScriptPaths){
				Files.delete(item);
			}
		   
		}
		
	}


	

}
