/*
 * Represents a Windows file or directory as a ClientFile with a single fork named "data", which is
 * the file's plain content. Most methods that take a User check whether the volume is remote. For
 * a remote volume they take the WindowsSecurityManager.Sync lock, revert to the process identity,
 * set security tokens, run as that user, call the matching no-user method and revert again. For a
 * local volume they call the no-user method directly. Metadata is read and written through
 * WindowsFileMetaData on local volumes and through WindowsFilePackage on remote ones, and links
 * are made through WindowsJunctionPoints.
 */
package com.qualatia.util.windows;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLikeFilenameFilter;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.ForkNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class WindowsClientFile extends ClientFile
{
	static final long serialVersionUID = -5768336823403254168L;
	/**
	 * The only fork name the fork stream and channel methods accept; any other name ends in
	 * ForkNotFoundException.
	 */
	public static final String kDataForkName = "data";
	
	public WindowsClientFile(String base, String fileName)
	{
		super(base, fileName);
	}

	public WindowsClientFile(Volume volume, String base, String fileName)
	{
		super(volume, base, fileName);
	}

	public WindowsClientFile(WindowsClientFile parent, String fileName)
	{
		super(parent, fileName);
	}

	public WindowsClientFile(Volume volume, WindowsClientFile parent, String fileName) 
	{
		super(volume, parent, fileName);
	}
	
	@Override
	public String[] getForkNames() {
		String [] returnStrings = new String[1];
		returnStrings[0] = kDataForkName;
		return returnStrings;
	}

	@Override
	public int getNumForks() {
		return(1);
	}


	/**
	 * Reads the metadata under the given user first, then sets the hidden attribute through that
	 * metadata object. Only the remote branch impersonates again for the write.
	 */
	public boolean setHidden(User backupSetUser) throws IllegalArgumentException, IOException
	{
		WindowsFileMetaData md = (WindowsFileMetaData)getMetaData(backupSetUser);
		if (!getVolume().isRemote())
		{
			return md.setHidden();
		}
		else
		{
			boolean retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				// Reverting before setting tokens makes every impersonation start from the
				// process's own identity. Holding Sync keeps other code that uses the same lock
				// from switching identity until the closing RevertToSelf.
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
				
				retValue = md.setHidden();
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
	}
	

	@Override
	public boolean renameTo(User backupSetUser, File dest)
	{
		if (getVolume().isRemote())
		{
			boolean retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
				
				retValue = super.renameTo(dest);
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
		else
			return super.renameTo(dest);
	}
	
	@Override
	public boolean delete(User backupSetUser)
	{
		if (getVolume().isRemote())
		{
			boolean retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
				
				retValue = super.delete();
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
		else
			return super.delete();
	}
	
	@Override
	public boolean isDirectory(User backupSetUser)
	{
		if (getVolume().isRemote())
		{
			boolean retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
				
				retValue = super.isDirectory();
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
		else
			return super.isDirectory();
	}
	
	@Override
	public boolean isFile(User backupSetUser)
	{
		if (getVolume().isRemote())
		{
			boolean retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
				
				retValue = super.isFile();
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
		else
			return isFile();
	}

	@Override
	public ClientFile getParentClientFile() throws IOException
	{
		String parentFile = getParent();
		if (parentFile == null)
			return null;
		ClientFile returnFile = SystemInfo.getSystemInfo().getClientFileForPath(parentFile);
		if (returnFile.getVolume().equals(getVolume()) && returnFile.getFilePath().getNumComponents() > base.getNumComponents())
			returnFile.setBase(base);
		else
			returnFile.setBase(returnFile.getVolume().getRoot());
		return returnFile;
	}

	@Override
	public ClientFile getChild(User backupSetUser, String childName) throws IOException
	{
		ClientFile retValue = null;
		if (!exists(backupSetUser))
			throw new IOException (getAbsolutePath()+" does not exist or is not accessible");
		if (!isDirectory(backupSetUser))
			throw new IOException (getAbsolutePath()+" is not a directory - cannot resolve child "+childName);
		retValue = getVolume().getClientFile(this, childName);
		return retValue;
	}
	
	@Override
	public ClientFile getChild(User backupSetUser, FilePath childPath) throws IOException
	{
		ClientFile retValue = null;
		if (!isDirectory(backupSetUser))
			throw new IOException (getAbsolutePath()+" is not a directory - cannot resolve child "+childPath);
		retValue = getVolume().getClientFile(this, childPath.getPath());
		return retValue;
	}

	@Override
	public FilePath getFilePath(User backupSetUser)
	{
		if (getVolume().isRemote())
		{
			FilePath retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
				retValue = super.getFilePath();
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
		else
			return super.getFilePath();
	}
	
	@Override
	public void setMetaData(User backupSetOwner, ClientFileMetaData sourceMetaData) throws IOException,
		IllegalArgumentException
	{
		if(getVolume().isRemote())
		{
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetOwner);
				setMetaData(sourceMetaData);
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
		}
		else
		{
			setMetaData(sourceMetaData);
		}
	}
	
	@Override
	public void setMetaData(ClientFileMetaData sourceMetaData) throws IOException,
			IllegalArgumentException
	{
		if (!(sourceMetaData instanceof WindowsFileMetaData))
			return;
		WindowsFileMetaData winSourceMetaData = (WindowsFileMetaData)sourceMetaData;
		WindowsFileMetaData thisMD = null;
		try {
			// Starts from this file's current metadata so that any field without a setter call
			// below keeps its on-disk value.
			thisMD = getMetaData();
			if (thisMD.fileType != winSourceMetaData.fileType)
				return;
			thisMD.setAttributes(winSourceMetaData.getAttributes());
			thisMD.setCreateTime(winSourceMetaData.getCreateTime().getTime());
			thisMD.setAccessTime(winSourceMetaData.getAccessTime().getTime());
			thisMD.setModifyTime(winSourceMetaData.getModifyTime().getTime());
			thisMD.setFileType(winSourceMetaData.getFileType());
			thisMD.setGroup(winSourceMetaData.getGroup());
			thisMD.setOwner(winSourceMetaData.getOwner());
			thisMD.setSecurityDescriptor(winSourceMetaData.getSecurityDescriptor());
			if (winSourceMetaData.isSymlink())
			{
				thisMD.setSymlinkTarget(winSourceMetaData.getSymlinkTarget());
			}
			thisMD.setOwnerReadOnly(winSourceMetaData.getOwnerReadOnly());
			// A remote volume writes through WindowsFilePackage.mdToFile; a local one has the
			// metadata object write itself.
			if (getVolume().isRemote())
			{
				new WindowsFilePackage().mdToFile(this, thisMD, null);
			}
			else
			{
				thisMD.setData();
			}
		} catch (IOException e) {
			// Three failure messages are tolerated and only logged as warnings: untranslatable
			// identity references, a file in use by another process, and an exceeded maximum path.
			// Any other IOException is logged and rethrown as a new IOException carrying only the
			// message.
			String message = e.getMessage();

			if (!message.equals("Some or all identity references could not be translated.")
					&& !message.contains("because it is being used by another process.") && !message.equals("MAX file Path was exceeded."))
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				throw new IOException(e.getMessage());
			}
			// The maximum-path case logs its own message with the path. The other two tolerated
			// messages both log the identity-reference warning text.
			if (message.equals("MAX file Path was exceeded."))
			{
				Logger.getLogger(getClass()).warn(new WarnLogMessage(message+": " +this.getPath()));
			}
			else
			{
				Logger.getLogger(getClass()).warn(new WarnLogMessage("Some or all identity references could not be translated: " +this.getPath()), e);
			}
		} catch (IllegalArgumentException ie) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), ie);
			throw new IllegalArgumentException(ie.getMessage());
		} catch (SAXException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Insufficient  Security rights."), e);
			throw new IOException(e.getMessage());
		} catch (AbortedException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("User Aborted Opearation"), e);
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public ClientFileMetaData getMetaData(User backupSetUser) throws IOException,
			IllegalArgumentException
	{
		if (getVolume() == null)
			throw new IOException("getVolume error");
		ClientFileMetaData retValue = null;

		try {
			synchronized(WindowsSecurityManager.Sync)
			{
				if (!getVolume().isRemote())
				{
					retValue = getMetaData();
				}
				else
				{
					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
					SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
					SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
					// On remote volumes the metadata comes from WindowsFilePackage.fileToMd rather
					// than from WindowsFileMetaData.getData.
					retValue = new WindowsFilePackage().fileToMd(this, true, null);
					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				}
			}
			return retValue;
		} catch (SAXException e) {
			throw new IOException("Security exception, geting metadata.");			
		} catch (AbortedException e) {
			throw new IOException("Security exception, geting metadata.");
		}
	}
	@Override
	public WindowsFileMetaData getMetaData() throws IOException,
			IllegalArgumentException
	{
		WindowsFileMetaData returnMD = null;
		String path = getFilePath().toString();
		returnMD =  new WindowsFileMetaData(path);
		returnMD.getData();
		return returnMD;
	}
	@Override
	public InputStream getForkInputStream(String forkName, boolean noCache)
	throws ForkNotFoundException {
		if (forkName.equals(kDataForkName))
		{
			try {
				return new FileInputStream(this);
			} catch (FileNotFoundException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		throw new ForkNotFoundException(forkName);
	}

	@Override
	public InputStream getForkInputStream(String forkName)
	throws ForkNotFoundException {
		return getForkInputStream(forkName, false);
	}

	@Override
    public OutputStream getForkOutputStream(String forkName) throws ForkNotFoundException {
        return getForkOutputStream(forkName, false);
    }
    
    @Override
    public InputStream getForkInputStream(User backupSetOwner, String forkName)
            throws ForkNotFoundException {
        if(getVolume().isRemote())
        {
            InputStream retValue;
            synchronized(WindowsSecurityManager.Sync)
            {
                SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetOwner);
                try {
                    retValue = getForkInputStream(forkName, false);
                } finally {
                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                }
            }
            return retValue;
        }
        else
            return getForkInputStream(forkName, false);
    }

    @Override
    public OutputStream getForkOutputStream(User backupSetOwner, String forkName)
            throws ForkNotFoundException {
        if(getVolume().isRemote())
        {
            OutputStream retValue;
            synchronized(WindowsSecurityManager.Sync)
            {
                SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetOwner);
                try {
                    retValue = getForkOutputStream(forkName, false);
                } finally {
                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                }
            }
            return retValue;
        }
        else
            return getForkOutputStream(forkName, false);
    }

    @Override
	public OutputStream getForkOutputStream(String forkName, boolean noCache) throws ForkNotFoundException {
		if (forkName.equals(kDataForkName))
		{
			try {
				return new FileOutputStream(this);
			} catch (FileNotFoundException e) {
			}
		}
		throw new ForkNotFoundException(forkName);
	}

	@Override
	public FileChannel getForkChannel(String forkName, boolean writeable)
			throws ForkNotFoundException {
		return getForkChannel(forkName, false, writeable);
	}


	@Override
	public FileChannel getForkChannel(String forkName, boolean noCache, boolean writeable)
	throws ForkNotFoundException {
		FileChannel fc = null;
		RandomAccessFile raf = null;
		if (forkName.equals(kDataForkName))
		{
			try {
				if (writeable)
					raf = new RandomAccessFile(this, "rw");
				else
					raf = new RandomAccessFile(this, "r");
				fc = raf.getChannel();
				return fc;
			} catch (FileNotFoundException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		throw new ForkNotFoundException(forkName);
	}
	
	@Override
	public WindowsClientFile[] listClientFiles(FilenameFilter filter) {
		return listClientFilesInt(filter, WindowsClientFile.class);
	}

	@Override
	public String[] list(User owner, FilenameFilter filter)
	{
		if (!getVolume().isRemote())
			return list(filter);
		else
		{
			String [] retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(owner);
				retValue = list(filter);
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
	}

	@Override
	public boolean exists(User owner)
	{
		if (!getVolume().isRemote())
			return super.exists();
		else
		{
			boolean retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(owner);
				retValue = super.exists();
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
	}
	
	@Override
	public boolean mkdirs(User backupSetUser) {
		if (!getVolume().isRemote())
			return super.mkdirs();
		else
		{
			boolean retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
				retValue = super.mkdirs();
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
	}
	
	@Override
	public boolean mkdir(User backupSetUser) {
		if (!getVolume().isRemote())
			return super.mkdir();
		else
		{
			boolean retValue;
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
				retValue = super.mkdir();
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			return retValue;
		}
	}
	
	@Override
	public String[] list(User backupSetUser)
	{
		if (!getVolume().isRemote())
		{
			return list();
		}
		String [] retValue;
		synchronized(WindowsSecurityManager.Sync)
		{
			SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
			SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
			retValue = list();
			SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		}
		return retValue;
	}
	
	@Override
	public String[] list()
	{
		String [] fileNames = null;
		int counter = 0;
		try {
			while(fileNames == null && exists() && counter < 30)
			{
				fileNames = super.list();
				if (fileNames == null)
				{
					Thread.sleep(1000);
					// Diagnostics go to standard output, not the logger, and report the existence
					// and directory state on each failed attempt.
					System.out.println(getPath()+" return null for list, exists = "+exists()+", directory = "+isDirectory()+" Counter = "+counter);
				}
				counter++;
			}
		} catch (InterruptedException e) {
			System.out.println(getPath()+" return null for list, exists = "+exists()+", directory = "+isDirectory());
			return null;
		}
		if (fileNames == null)
		{
			System.out.println(getPath()+" return null for list, exists = "+exists()+", directory = "+isDirectory());
			return null;
		}
		return fileNames;
	}
	
	@Override
	public String[] list(FilenameFilter filter) {
		String [] fileNames = null;
		int counter = 0;
		try {
			while(fileNames == null && exists() && counter < 30)
			{
				if (filter != null)
					fileNames = super.list(filter);
				else
					fileNames = super.list();
				if (fileNames == null)
				{
					Thread.sleep(1000);
					System.out.println(getPath()+" return null for list, exists = "+exists()+", directory = "+isDirectory()+" Counter = "+counter);
				}
				counter++;
			}
		} catch (InterruptedException e) {
			System.out.println(getPath()+" return null for list, exists = "+exists()+", directory = "+isDirectory());
			return null;
		}
		if (fileNames == null)
		{
			System.out.println(getPath()+" return null for list, exists = "+exists()+", directory = "+isDirectory());
			return null;
		}
		return fileNames;
	}

	public String[] list(FileLikeFilenameFilter filter) throws IOException
	{
		String [] list = list();
		if (list == null)
			return null;
		String [] tempList = new String[list.length];
		int nextTempPos = 0;
		for (String curListName:list)
		{
			if (filter.accept((ClientFile)this, curListName))
				tempList[nextTempPos++] = curListName;
		}
		String [] returnList = new String[nextTempPos];
		System.arraycopy(tempList, 0, returnList, 0, nextTempPos);
		return returnList;
	}
	
	@Override
	public boolean isMountPoint()
	{
		throw new UnsupportedOperationException("Unsuported in this platform.");
	}
	
	@Override
	public boolean isMountPoint(User backupSetUser)
	{
		boolean retValue = false;

		try
		{
			if (!getVolume().isRemote())
				return (getMetaData().isSymlink());
			else
			{
				synchronized(WindowsSecurityManager.Sync)
				{

					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
					SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
					SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
					WindowsFileMetaData returnMD = new WindowsFilePackage().fileToMd(this, true, null);
					retValue = returnMD.isSymlink();
					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
					// Returning inside the synchronized block still releases the lock. The revert
					// comes before the return.
					return retValue;
				}
			}
		} catch (IOException e) {
			if (!e.getMessage().contains("Attempted to perform an unauthorized operation."))
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				throw new InternalError("Got an unexpected IOException "+e.getMessage());
			}
		} catch (SAXException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Got an unexpected IOException "+e.getMessage());
		} catch (AbortedException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return retValue;
	}
	
	@Override
	public boolean mkSymlink(String symlinkTarget, boolean isDirectory, boolean isSymLinkHard, boolean isClone) throws IOException
	{
		if (symlinkTarget == null || symlinkTarget.length() == 0)
			return false;
		
		WindowsJunctionPoints wjp = new WindowsJunctionPoints();
		if (wjp.Exists(this))
			delete();
		if (isDirectory)
			return wjp.CreateDirectory(getAbsolutePath(), symlinkTarget, isSymLinkHard, isClone);
		else
			return wjp.CreateFile(getAbsolutePath(), symlinkTarget, isSymLinkHard);
	}
	
	public String IsFirstHardLink(WindowsFileMetaData sourceMD, WindowsClientFile dest) throws IOException
	{
		if(!sourceMD.isSymLinkHard())
			return sourceMD.getSymlinkTarget();
		WindowsJunctionPoints wjp = new WindowsJunctionPoints();
		return wjp.findTarget(sourceMD, dest);	
	}

	@Override
	public String getName() 
	{
		int index = getPath().lastIndexOf(File.separatorChar);
		if(index < 3)
			return getPath().substring(3);
		else
			return getPath().substring(index+1);
	}

}
