package com.qualatia.util.windows;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.DataSource;
import com.qualatia.util.FileDataSource;
import com.qualatia.util.FilePackage;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * A Windows file taken as its data stream plus its metadata. The user is the one the file is read
 * as; callers impersonate that user around reads of a remote file.
 */
public class WindowsFilePackage extends FilePackage
{
	private User user;
	private FilePath filePath;
	private WindowsClientFile sourceFile;
	private WindowsFileMetaData metaData;

	public WindowsFilePackage()
	{
	}

	public WindowsFilePackage(User user, FilePath filePath, WindowsClientFile sourceFile, boolean createMetadata) throws IOException
	{
		this.user = user;
		this.filePath = filePath;
		this.sourceFile = sourceFile;
		if (createMetadata)
		{
			try
			{
				metaData = fileToMd(sourceFile, true, null);
			}
			catch (SAXException e)
			{
				throw new IOException(e.getMessage());
			}
			catch (AbortedException e)
			{
				throw new IOException(e.getMessage());
			}
		}
	}

	public FilePath getFilePath()
	{
		return filePath;
	}

	public WindowsClientFile getSourceFile()
	{
		return sourceFile;
	}

	public User getUser()
	{
		return user;
	}

	/**
	 * The metadata taken when the package was made, or read from the file now if none was.
	 */
	public ClientFileMetaData getMetaData() throws IOException
	{
		if (metaData == null)
			metaData = sourceFile.getMetaData();
		return metaData;
	}

	public DataSource getDataDescriptorForDataFork()
	{
		return new FileDataSource(sourceFile);
	}

	/**
	 * Reads the file's metadata; readAll also reads its security descriptor and link target.
	 */
	public WindowsFileMetaData fileToMd(WindowsClientFile file, boolean readAll, PauserControlleeIF pauser) throws IOException, SAXException, AbortedException
	{
		if (pauser != null)
			pauser.checkPauseAndAbort();
		WindowsFileMetaData returnMD = new WindowsFileMetaData(file.getAbsolutePath());
		returnMD.getData();
		if (!readAll)
		{
			returnMD.securityDescriptor = null;
			returnMD.symlinkTarget = null;
		}
		return returnMD;
	}

	/**
	 * Writes the metadata onto the file.
	 */
	public void mdToFile(WindowsClientFile file, WindowsFileMetaData md, PauserControlleeIF pauser) throws IOException, SAXException, AbortedException
	{
		if (pauser != null)
			pauser.checkPauseAndAbort();
		md.path = file.getAbsolutePath();
		md.setData();
	}
}
