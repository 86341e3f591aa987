/*
 * Stands in for a disc-burner device (a CD/DVD drive that writes discs), which these machines
 * lack.  The drive keeps its state in a directory (system property standin.discburner.dir, else
 * <java.io.tmpdir>/standin-discburner), so every process on the machine sees the same drive:
 *   device.properties  settings, all optional: discSize (bytes on a blank disc, default 734003200,
 *                      a 700 MB CD-R; small for tests), mediaType (CD-R, CD-RW, DVD+R, DVD+RW,
 *                      DVD+R DL; default CD-R), mountDir (where a disc in the drive is mounted,
 *                      default /media);
 *   state.properties   whether the tray is open and which disc is on it;
 *   discs/<n>/         every disc the drive has taken: disc.properties and the files burned onto
 *                      it under contents/.
 * A new drive has a blank disc in it.  Closing an empty tray loads the next blank disc, as a user
 * putting one in would; ejecting takes the disc out.  A disc holding data that is in the drive is mounted at mountDir/<label> (a bind
 * mount of its contents, so the volume manager sees it appear as a disc would; where mounting is
 * not allowed, its contents folder is where it is read).  burn() writes a layout (paths on the
 * disc, each with the local file it is burned from, null for a folder) in the phases a drive
 * goes through, telling a listener how far it is; each file keeps its modification time, as on a
 * disc a real drive writes.  main() is the user's hands: status, open, close, eject, list,
 * load <label>.
 */
package standin.discburner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;

public class DiscBurnerDevice
{
	/**
	 * Told how far a burn is: phase 0 preparing, 1 session open, 2 track open, 3 writing, 4 track
	 * close, 5 session close, 6 verifying; fraction 0 to 1.  Returning false stops the burn.
	 */
	public interface BurnListener
	{
		public boolean burnProgress(int phase, float fraction);
	}

	public static final long kBlockSize = 2048;
	private File deviceDir;

	/**
	 * The drives attached: the one stand-in drive.
	 */
	public static DiscBurnerDevice [] getDevices()
	{
		String dirPath = System.getProperty("standin.discburner.dir", new File(System.getProperty("java.io.tmpdir"), "standin-discburner").getPath());
		return new DiscBurnerDevice[]{new DiscBurnerDevice(new File(dirPath))};
	}

	/**
	 * A drive seen for the first time has a blank disc in it.
	 */
	public DiscBurnerDevice(File deviceDir)
	{
		this.deviceDir = deviceDir.getAbsoluteFile();
		new File(deviceDir, "discs").mkdirs();
		if (!new File(deviceDir, "state.properties").exists())
		{
			try
			{
				setState(true, null);
				closeTray();
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Can't set up the drive in "+deviceDir, e);
			}
		}
	}

	public String getID()
	{
		return deviceDir.getPath();
	}

	public String getName()
	{
		return "Stand-in disc burner ("+deviceDir.getPath()+")";
	}

	private static Properties read(File file)
	{
		Properties returnProperties = new Properties();
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				returnProperties.load(in);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Can't read "+file, e);
			}
		}
		return returnProperties;
	}

	private static void write(File file, Properties properties)
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			properties.store(out, null);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Can't write "+file, e);
		}
	}

	private Properties settings()
	{
		return read(new File(deviceDir, "device.properties"));
	}

	private Properties state()
	{
		return read(new File(deviceDir, "state.properties"));
	}

	/**
	 * The disc on the tray (in the drive when the tray is closed), null when there is none.
	 */
	private File discDir()
	{
		String discName = state().getProperty("disc", "");
		return discName.length() > 0 ? new File(new File(deviceDir, "discs"), discName) : null;
	}

	private Properties disc()
	{
		File discDir = discDir();
		return discDir != null ? read(new File(discDir, "disc.properties")) : new Properties();
	}

	public synchronized boolean isTrayOpen()
	{
		return Boolean.parseBoolean(state().getProperty("trayOpen", "false"));
	}

	/**
	 * A disc is in the drive (on the tray, and the tray closed).
	 */
	public synchronized boolean isDiscLoaded()
	{
		return !isTrayOpen() && discDir() != null;
	}

	public synchronized boolean isBlank()
	{
		return isDiscLoaded() && Boolean.parseBoolean(disc().getProperty("blank"));
	}

	/**
	 * More can be written on the disc in the drive (it is blank, or was left open for another session).
	 */
	public synchronized boolean isAppendable()
	{
		return isDiscLoaded() && !Boolean.parseBoolean(disc().getProperty("closed"));
	}

	public synchronized String getMediaType()
	{
		return isDiscLoaded() ? disc().getProperty("mediaType") : null;
	}

	public synchronized String getLabel()
	{
		return isDiscLoaded() ? disc().getProperty("label") : null;
	}

	public synchronized long getFreeSpace()
	{
		if (!isAppendable())
			return 0;
		Properties disc = disc();
		return Long.parseLong(disc.getProperty("size")) - Long.parseLong(disc.getProperty("used"));
	}

	/**
	 * Writing speeds in KB per second, slowest first: 4x to 24x of a CD, 2x to 8x of a DVD.
	 */
	public synchronized double [] getSpeeds()
	{
		String mediaType = getMediaType();
		if (mediaType != null && mediaType.startsWith("DVD"))
			return new double[]{2770.0, 5540.0, 11080.0};
		return new double[]{705.6, 1411.2, 2822.4, 4233.6};
	}

	/**
	 * Where the disc in the drive is read, null when there is none or it is blank.
	 */
	public synchronized File getMountPoint()
	{
		if (!isDiscLoaded() || isBlank())
			return null;
		String mountPoint = state().getProperty("mountPoint");
		return mountPoint != null ? new File(mountPoint) : null;
	}

	private void setState(boolean trayOpen, File discDir)
	{
		Properties state = state();
		state.setProperty("trayOpen", Boolean.toString(trayOpen));
		state.setProperty("disc", discDir != null ? discDir.getName() : "");
		write(new File(deviceDir, "state.properties"), state);
	}

	/**
	 * The system mounts a disc with data when it comes into the drive.
	 */
	private void mount() throws IOException
	{
		File discDir = discDir();
		Properties state = state();
		state.remove("mountPoint");
		if (discDir != null && !Boolean.parseBoolean(disc().getProperty("blank")))
		{
			File contents = new File(discDir, "contents");
			File mountPoint = new File(settings().getProperty("mountDir", "/media"), disc().getProperty("label"));
			mountPoint.mkdirs();
			if (run("mount", "--bind", contents.getPath(), mountPoint.getPath()) == 0)
				state.setProperty("mountPoint", mountPoint.getPath());
			else
			{
				mountPoint.delete();
				state.setProperty("mountPoint", contents.getPath());
			}
		}
		write(new File(deviceDir, "state.properties"), state);
	}

	private void unmount() throws IOException
	{
		Properties state = state();
		String mountPoint = state.getProperty("mountPoint");
		if (mountPoint != null && discDir() != null && !mountPoint.equals(new File(discDir(), "contents").getPath()))
		{
			if (run("umount", mountPoint) != 0)
				throw new IOException("The disc is busy: could not unmount "+mountPoint);
			new File(mountPoint).delete();
		}
		state.remove("mountPoint");
		write(new File(deviceDir, "state.properties"), state);
	}

	/**
	 * The command's exit status, -1 when it can't be run.
	 */
	private static int run(String... command) throws IOException
	{
		try
		{
			return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		}
		catch (InterruptedException e)
		{
			throw new InterruptedIOException(command[0]+" interrupted");
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/**
	 * Opens the tray; the disc stays on it.
	 */
	public synchronized void openTray() throws IOException
	{
		if (!isTrayOpen())
		{
			unmount();
			setState(true, discDir());
		}
	}

	/**
	 * Closes the tray.  An empty tray gets the next blank disc (the user put one in).
	 */
	public synchronized void closeTray() throws IOException
	{
		if (!isTrayOpen())
			return;
		File discDir = discDir();
		if (discDir == null)
		{
			File [] discs = new File(deviceDir, "discs").listFiles();
			discDir = new File(new File(deviceDir, "discs"), Integer.toString(discs != null ? discs.length + 1 : 1));
			new File(discDir, "contents").mkdirs();
			Properties settings = settings();
			Properties disc = new Properties();
			disc.setProperty("blank", "true");
			disc.setProperty("closed", "false");
			disc.setProperty("size", settings.getProperty("discSize", "734003200"));
			disc.setProperty("used", "0");
			disc.setProperty("mediaType", settings.getProperty("mediaType", "CD-R"));
			write(new File(discDir, "disc.properties"), disc);
		}
		setState(false, discDir);
		mount();
	}

	/**
	 * Opens the tray and takes the disc out.
	 */
	public synchronized void eject() throws IOException
	{
		openTray();
		setState(true, null);
	}

	/**
	 * Puts the disc with this label in the drive, taking out the one that was in it.
	 */
	public synchronized void load(String label) throws IOException
	{
		File [] discs = new File(deviceDir, "discs").listFiles();
		for (int curDiscNum = 0; discs != null && curDiscNum < discs.length; curDiscNum++)
		{
			if (label.equals(read(new File(discs[curDiscNum], "disc.properties")).getProperty("label")))
			{
				eject();
				setState(true, discs[curDiscNum]);
				closeTray();
				return;
			}
		}
		throw new IOException("No disc labelled "+label);
	}

	/**
	 * The labels of the discs burned so far.
	 */
	public synchronized String [] listDiscs()
	{
		File [] discs = new File(deviceDir, "discs").listFiles();
		if (discs == null)
			return new String[0];
		Arrays.sort(discs);
		String [] labels = new String[discs.length];
		int numLabels = 0;
		for (int curDiscNum = 0; curDiscNum < discs.length; curDiscNum++)
		{
			String label = read(new File(discs[curDiscNum], "disc.properties")).getProperty("label");
			if (label != null)
				labels[numLabels++] = label;
		}
		return Arrays.copyOf(labels, numLabels);
	}

	private static long blocks(long length)
	{
		return ((length + kBlockSize - 1) / kBlockSize) * kBlockSize;
	}

	/**
	 * Burns the layout onto the disc in the drive as a new session, labelling a blank disc.  A
	 * test burn goes through the phases and writes nothing.  Fails when there is no disc that can
	 * be written, when the layout doesn't fit, when the listener stops it and when the verify finds
	 * a difference.
	 */
	public synchronized void burn(String label, String [] discPaths, String [] sourcePaths, boolean leaveAppendable, boolean verify,
			boolean testBurn, BurnListener listener) throws IOException
	{
		if (!isDiscLoaded())
			throw new IOException("No disc in the drive");
		if (!isAppendable())
			throw new IOException("The disc in the drive can't be written");
		long burnLength = 0;
		for (int curPathNum = 0; curPathNum < discPaths.length; curPathNum++)
			burnLength += sourcePaths[curPathNum] == null ? kBlockSize : blocks(new File(sourcePaths[curPathNum]).length());
		if (burnLength > getFreeSpace())
			throw new IOException("Not enough space on the disc: "+burnLength+" bytes to burn, "+getFreeSpace()+" free");
		for (int curPhase = 0; curPhase < 3; curPhase++)
			progress(listener, curPhase, 1.0f);
		File contents = new File(discDir(), "contents");
		unmount();
		long bytesWritten = 0;
		for (int curPathNum = 0; curPathNum < discPaths.length; curPathNum++)
		{
			File destFile = new File(contents, discPaths[curPathNum]);
			if (!testBurn)
			{
				if (sourcePaths[curPathNum] == null)
					destFile.mkdirs();
				else
				{
					destFile.getParentFile().mkdirs();
					Files.copy(new File(sourcePaths[curPathNum]).toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
			bytesWritten += sourcePaths[curPathNum] == null ? kBlockSize : blocks(new File(sourcePaths[curPathNum]).length());
			progress(listener, 3, (float)bytesWritten / burnLength);
		}
		progress(listener, 4, 1.0f);
		if (!testBurn)
		{
			Properties disc = disc();
			if (Boolean.parseBoolean(disc.getProperty("blank")))
				disc.setProperty("label", label);
			disc.setProperty("blank", "false");
			disc.setProperty("closed", Boolean.toString(!leaveAppendable));
			disc.setProperty("used", Long.toString(Long.parseLong(disc.getProperty("used")) + burnLength));
			write(new File(discDir(), "disc.properties"), disc);
		}
		progress(listener, 5, 1.0f);
		if (verify && !testBurn)
		{
			for (int curPathNum = 0; curPathNum < discPaths.length; curPathNum++)
			{
				if (sourcePaths[curPathNum] != null &&
						!Arrays.equals(Files.readAllBytes(new File(sourcePaths[curPathNum]).toPath()), Files.readAllBytes(new File(contents, discPaths[curPathNum]).toPath())))
					throw new IOException("Verify failed for "+discPaths[curPathNum]);
				progress(listener, 6, (float)(curPathNum + 1) / discPaths.length);
			}
		}
		mount();
	}

	private static void progress(BurnListener listener, int phase, float fraction) throws IOException
	{
		if (listener != null && !listener.burnProgress(phase, fraction))
			throw new InterruptedIOException("Burn stopped");
	}

	public static void main(String [] args) throws IOException
	{
		DiscBurnerDevice device = getDevices()[0];
		String command = args.length > 0 ? args[0] : "status";
		if (command.equals("open"))
			device.openTray();
		else if (command.equals("close"))
			device.closeTray();
		else if (command.equals("eject"))
			device.eject();
		else if (command.equals("load") && args.length > 1)
			device.load(args[1]);
		else if (command.equals("list"))
		{
			for (String curLabel : device.listDiscs())
				System.out.println(curLabel);
			return;
		}
		else if (!command.equals("status"))
		{
			System.err.println("usage: DiscBurnerDevice [status | open | close | eject | list | load <label>]");
			System.exit(1);
		}
		System.out.println(device.getName()+": tray "+(device.isTrayOpen() ? "open" : "closed")
				+(device.isDiscLoaded() ? ", "+(device.isBlank() ? "blank " : "")+device.getMediaType()+" disc"
						+(device.getLabel() != null ? " \""+device.getLabel()+"\"" : "")+", "+device.getFreeSpace()+" bytes free"
						+(device.getMountPoint() != null ? ", read at "+device.getMountPoint() : "") : ", no disc"));
	}
}
