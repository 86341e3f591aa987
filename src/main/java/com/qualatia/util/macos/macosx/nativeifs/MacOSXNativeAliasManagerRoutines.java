/*
 * Creates and resolves file aliases by running helper executables from the system's helpers
 * directory, and gets alias details through native calls. FSNewAlias runs CreateAlias on a target
 * path and builds an FSAlias from the first line the helper prints. MatchAlias runs ResolveAlias
 * with an alias's hex string and a flag word, then reads back a length-prefixed UTF-8 path. Each
 * call starts its own process, so no state is kept between calls. The native library is loaded
 * when the class is initialized.
 */
package com.qualatia.util.macos.macosx.nativeifs;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.FSAlias;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class MacOSXNativeAliasManagerRoutines 
{
	/**
	 * Runs on first class initialization, before any native method here can be bound. Reading one
	 * of the constant ints alone doesn't run it, because the compiler inlines compile-time
	 * constants.
	 */
	static
	{
		MacOSXSystemInfo.loadNative();
	}
   /**
    * The kResolveAlias values 0x1 and 0x2 are the same numbers as kARMMountVol and kARMNoUI, so
    * read a flag word against the set it was built from.
    */
   public static final int kResolveAliasFileNoUI = 0x00000001;   // ARM won't put up any dialogs
   public static final int kResolveAliasTryFileIDFirst = 0x00000002;	// attempt to resolve by fileID instead
	
    /**
     * These are single-bit flags meant to be ORed. For example, kARMNoUI | kARMSearch gives 0x102.
     */
    public static final int kARMMountVol = 0x00000001;              /* mount the volume automatically*/
    public static final int kARMNoUI = 0x00000002;                  /* no user interface allowed*/
    public static final int kARMMultVols = 0x00000008;              /* search for alias across multiple volumes*/
    public static final int kARMSearch = 0x00000100;                /* search quickly for the file*/
    public static final int kARMSearchMore = 0x00000200;            /* search more aggressively for the file*/
    public static final int kARMSearchRelFirst = 0x00000400;        /* search target's folder first*/
    public static final int kARMTryFileIDFirst = 0x00000800;        /* revert to old-style search on failure*/

    /**
     * These are signed selectors, not bits: -3 through 1 can't be ORed meaningfully, so pass
     * exactly one.
     */
    public static final int asiZoneName = -3;                    /* get zone (if any) alias is in*/
    public static final int asiServerName = -2;                  /* get server (if any) alias is on*/
    public static final int asiVolumeName = -1;                  /* get volume alias is on*/
    public static final int asiAliasName = 0;                    /* get aliased object's name*/
    public static final int asiParentName = 1;                   /* get aliased object's parent's*/		

	public MacOSXNativeAliasManagerRoutines()
	{
		
	}
	
	public FSAlias FSNewAlias(String target)
	{
		// The cast throws ClassCastException unless the running SystemInfo instance is a
		// MacOSXSystemInfo.
		FilePath helpersPath = ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getHelpersDirPath();
		FilePath createAliasesPath = helpersPath.getChild(FilePath.getFilePath("CreateAlias"));
		// Runtime.exec with an array runs no shell, so the target reaches the helper as one
		// argument even when it contains spaces.
		String [] args = new String[2];
		args[0] = createAliasesPath.toString();
		args[1] = target;
		FSAlias returnAlias = null;
		Process subProcess;
		try {
			subProcess = Runtime.getRuntime().exec(args);
			BufferedReader pathReader = new BufferedReader(new InputStreamReader(subProcess.getInputStream(), "UTF-8"));
			try 
			{
				
				// Waits for the helper to exit before reading its output, so both the exit code
				// and the printed line are known before deciding.
				int retVal = subProcess.waitFor();
				String aliasHexString = pathReader.readLine();
				// Success needs exit code 0 and a line of output. readLine returns null when the
				// helper printed nothing before closing its output.
				if (retVal == 0 && aliasHexString != null)
					returnAlias = new FSAlias(aliasHexString);
				else
				{
					Logger logger = Logger.getLogger(getClass());
					if (aliasHexString == null)
						logger.error("Got back a null string from CreateAlias, retVal = "+retVal+
										" arg[0] = "+args[0]+" args[1] = "+args[1]);
					else
						logger.error("CreateAlias returned retVal = "+retVal+", aliasHexString = "+aliasHexString+
										" arg[0] = "+args[0]+" args[1] = "+args[1]);
					return null;
				}
			} catch (InterruptedException e) {
				// On interruption or NumberFormatException, returnAlias stays null, so the method
				// returns null once the finally block has run.
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception InterruptedException", e);
			} catch (NumberFormatException e) 
			{
				e.printStackTrace();
			}finally {
				// Closes the helper's output stream on every path, including the early return of
				// null above.
				pathReader.close();
			}
		} catch (IOException e1) {
			// An IOException from starting the helper, reading its output or closing the reader
			// also yields null.
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e1);
			return null;
		}

		return returnAlias;
	}
	
	public String MatchAlias(/* const AliasRecord ** */ FSAlias resolveAlias,
            /* UInt32 */ int flags) throws FileNotFoundException
	{
		FilePath helpersPath = ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getHelpersDirPath();
		FilePath resolveAliasPath = helpersPath.getChild(FilePath.getFilePath("ResolveAlias"));
		String returnPath = "";
		String [] args = new String[3];
		args[0] = resolveAliasPath.toString();
		args[1] = resolveAlias.getHexString();
		// The flags go out as lowercase hex without a 0x prefix. kARMNoUI | kARMSearch becomes
		// "102", and -1 becomes "ffffffff".
		args[2] = Integer.toHexString(flags);

		Process subProcess;
		try {
			subProcess = Runtime.getRuntime().exec(args);
			InputStream inStream = subProcess.getInputStream();

			try {
				
				// Output is read only when the exit code is 0. Any other code becomes a
				// FileNotFoundException.
				int resolveAliasRetVal = subProcess.waitFor();
				if (resolveAliasRetVal == 0)
				{
					// The first two bytes are the path length, decoded with kBigEndian ordering.
					byte [] lenArray = new byte[2];
					lenArray[0] = (byte)inStream.read();
					lenArray[1] = (byte)inStream.read();
					
					int pathLen = BitTwiddle.byteArrayToShort(lenArray, 0, BitTwiddle.kBigEndian);
					byte [] pathBytes = new byte[pathLen];
					// A single read must return exactly pathLen bytes, or the method throws. When
					// pathLen is 0, read returns 0 and the result is the empty string.
					int bytesRead = inStream.read(pathBytes);
					if (bytesRead != pathLen)
						throw new FileNotFoundException("Expected to read "+pathLen+" bytes, actually read "+bytesRead); // Aliased to a non-existent target is the same as not-found to us
					returnPath = new String(pathBytes, "UTF-8");
				}
				else
					throw new FileNotFoundException("ResolveAlias failed with error code "+resolveAliasRetVal); // Aliased to a non-existent target is the same as not-found to us
			} catch (InterruptedException e) 
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception InterruptedException", e);
				// Restores the interrupt flag, so callers still see the interruption after it has
				// been turned into FileNotFoundException.
				Thread.currentThread().interrupt();
				throw new FileNotFoundException("Interrupted while waiting for ResolveAlias");
			} 
			finally
			{
				inStream.close();
			} 
		} catch (IOException e) {
			// FileNotFoundException is an IOException, so the exceptions thrown above also land
			// here. Callers get this generic message, and the specific one appears only in the
			// debug log.
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.debug("Caught exception IOException", e);
			throw new FileNotFoundException("Got IOException during ResolveAlias execution");
			
		}
		return returnPath;
	}

	public native String GetAliasInfo(FSAlias fsAlias, int infoID);
	public native String IntelBugFixGetAliasInfo(FSAlias fsAlias, int infoID);
}
