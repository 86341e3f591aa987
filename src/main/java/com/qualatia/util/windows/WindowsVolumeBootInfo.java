/*
 * Holds the Windows and system folders found on a boot volume, and can make a cloned volume
 * bootable by driving the Windows boot repair tools through a command shell. retargetBootInfo
 * reads osFolder to choose between a BIOS repair path and a BCDboot-only path, so setOsFolder must
 * be called before it.
 */
package com.qualatia.util.windows;

import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeBootInfo;
import com.qualatia.util.logging.DebugLogMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class WindowsVolumeBootInfo extends VolumeBootInfo
{
	private static final long	serialVersionUID	= -1275085856804917684L;
	/**
	 * Plain references set by the setters; the getters declare IOException but only return the
	 * stored value.
	 */
	private ClientFile systemFolder, osFolder;
	
	public ClientFile getOsFolder()
			throws IOException
	{
		return osFolder;
	}

	public void setOsFolder(ClientFile windowsFolder)
	{
		this.osFolder = windowsFolder;
	}

	public ClientFile getSystemFolder()
			throws IOException
	{
		return systemFolder;
	}
	
	public void setSystemFolder(ClientFile systemFolder)
	{
		this.systemFolder = systemFolder;
	}
	
	@Override
	public VolumeBootInfo retargetBootInfo (Volume destBootInfo, String destSysDriveLetter) throws IOException 
	{
		// The destination drive letter is the first character of its root path; for example, a
		// root of E:\ gives E.
		String winDriveLetter = destBootInfo.getRoot().getAbsolutePath().substring(0,1);
		String command[] = new String[] {"cmd.exe"};
		int returnCode = 0;
		Process p = null;
		PrintWriter stdout = null;
		BufferedReader stdInput = null ;
		BufferedReader stdError = null;
		try {
			p = Runtime.getRuntime().exec(command);
			stdout = new PrintWriter(p.getOutputStream());
			stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			// osFolder must already be set and belong to a WindowsVolume, or this line throws; the
			// drive index it yields selects the BIOS or the non-BIOS branch.
			int driveIndex = ((WindowsVolume)osFolder.getVolume()).GetDriveIndex();
			String pathBuffer = System.getProperty("com.qualatia.indelible.client.guiAppPath");
			if(((WindowsVolume)osFolder.getVolume()).getIsBiosBoot(driveIndex))
			{
				// BIOS branch: changes to the boot folder under the path in the
				// com.qualatia.indelible.client.guiAppPath property, rewrites the master boot
				// record and boot sector, then copies boot files from the target Windows folder
				// without naming a system partition.
				stdout.println("cd "+ pathBuffer+"\\boot");
				stdout.println("bootrec.exe /Fixmbr");
				stdout.println("bootrec.exe /FixBoot");
				stdout.println("BCDboot.exe "+winDriveLetter+":\\Windows /v");
			}
			else
			{
				// Other branch: with E as the target letter and S as destSysDriveLetter, this
				// sends BCDboot.exe E:\Windows /s S: /v, which places the boot files on the given
				// system drive.
				stdout.println("cd "+winDriveLetter+":\\");
				stdout.println("BCDboot.exe "+winDriveLetter+":\\Windows /s "+destSysDriveLetter+": /v");
			}				
			// Send the commands and end the shell's input so it exits when done
			stdout.close();

			// Both streams are drained and logged at debug level, standard output fully before
			// standard error, and only then does the code wait for the exit code.
			String line;
			Logger.getLogger(getClass()).debug(new DebugLogMessage("Retarget standard output of the command:\n"));
			while ((line = stdInput.readLine()) != null) {
				Logger.getLogger(getClass()).debug(new DebugLogMessage(line)); 
			}
			Logger.getLogger(getClass()).debug(new DebugLogMessage("Retarget standard error of the command (if any):\n"));
			while ((line = stdError.readLine()) != null) {
				Logger.getLogger(getClass()).debug(new DebugLogMessage(line));
			}
			// A nonzero exit code from the shell becomes an IOException, as does an interrupt
			// while waiting.
			returnCode = p.waitFor();
			if (returnCode != 0)
				throw new IOException("Faild to Retarget Cloned Drive.");
		}
		catch(InterruptedException e)
		{
			throw new IOException("Could not Making the new Drive bootable.\n "+e);
		}
		finally	{
			if (stdout != null)
				stdout.close();
			if (stdInput != null)
				stdInput.close();
			if (stdError != null)
				stdError.close();
		}
		// Returns this same object, because the destination is changed on disk and not in this
		// instance's fields.
		return this;
	}
}
