/*
 * Server-side RMI skeleton for RemoteRestoreFileDescriptorImpl. After checking the interface hash,
 * dispatch selects a branch by operation number. Most operations take no arguments: the branch
 * releases the input stream, calls the descriptor, and writes the result. The two getChild
 * overloads read a single argument before the call. Primitive results are written with the
 * matching primitive write method, and everything else as an object.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class RemoteRestoreFileDescriptorImpl_Skel implements Skeleton {
    /**
     * Array position equals the opnum used in dispatch. The two getChild overloads sit at 2
     * (FilePath) and 3 (String), so the caller must use the same numbering to reach the right
     * overload.
     */
    private static final Operation[] operations = {
	new Operation("java.lang.String getAbsolutePath()"),
	new Operation("com.qualatia.util.FilePath getBackupPartialPath()"),
	new Operation("com.qualatia.util.FileLike getChild(com.qualatia.util.FilePath)"),
	new Operation("com.qualatia.util.FileLike getChild(java.lang.String)"),
	new Operation("com.qualatia.indelible.server.RemoteRestoreFileDescriptor getChildren()[]"),
	new Operation("com.qualatia.util.FilePath getFilePath()"),
	new Operation("com.qualatia.util.ClientFileMetaData getMetaData()"),
	new Operation("java.lang.String getName()"),
	new Operation("boolean isDirectory()"),
	new Operation("boolean isFile()"),
	new Operation("boolean isMountPoint()"),
	new Operation("long lastModified()"),
	new Operation("long length()"),
	new Operation("java.lang.String list()[]"),
	new Operation("long totalLength()")
    };
    
    /**
     * Compared with the hash sent on each call; a stub built for a different interface gets
     * SkeletonMismatchException.
     */
    private static final long interfaceHash = 6108257033208869968L;
    
    public Operation[] getOperations() {
	// A copy is returned, so callers cannot reorder or replace the shared static table.
	return operations.clone();
    }
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	if (hash != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");
	
	// Throws ClassCastException if the exported object is some other class.
	RemoteRestoreFileDescriptorImpl server = (RemoteRestoreFileDescriptorImpl) obj;
	switch (opnum) {
	case 0:	// getAbsolutePath()Ljava/lang/String;
	{
	    // getAbsolutePath has no arguments, so the input stream is released before the descriptor
	    // is called.
	    call.releaseInputStream();
	    String $result = server.getAbsolutePath();
	    try {
		// Opening the result stream with true marks the call as a normal return before the value
		// is written.
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 1:	// getBackupPartialPath()Lcom/qualatia/util/FilePath;
	{
	    call.releaseInputStream();
	    FilePath $result = server.getBackupPartialPath();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 2:	// getChild(Lcom/qualatia/util/FilePath;)Lcom/qualatia/util/FileLike;
	{
	    FilePath $param_FilePath_1;
	    try {
		ObjectInput in = call.getInputStream();
		// The single argument must have been written as an object; a class missing on this side
		// gives ClassNotFoundException, which is reported as an unmarshalling error.
		$param_FilePath_1 = (FilePath) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// The stream is released whether or not the argument could be read, and before the
		// descriptor is called.
		call.releaseInputStream();
	    }
	    // Exceptions from the descriptor, including IOException, leave dispatch unwrapped; only
	    // errors while writing the result become MarshalException.
	    FileLike $result = server.getChild($param_FilePath_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 3:	// getChild(Ljava/lang/String;)Lcom/qualatia/util/FileLike;
	{
	    String $param_String_1;
	    try {
		ObjectInput in = call.getInputStream();
		// Same pattern as case 2, but the argument is a String, which selects the String overload
		// of getChild.
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    FileLike $result = server.getChild($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 4:	// getChildren()[Lcom/qualatia/indelible/server/RemoteRestoreFileDescriptor;
	{
	    call.releaseInputStream();
	    // The array holds RemoteRestoreFileDescriptorImpl objects, which RMI replaces with their
	    // stubs while marshalling, so the client receives remote references rather than copies.
	    RemoteRestoreFileDescriptor[] $result = server.getChildren();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 5:	// getFilePath()Lcom/qualatia/util/FilePath;
	{
	    call.releaseInputStream();
	    FilePath $result = server.getFilePath();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 6:	// getMetaData()Lcom/qualatia/util/ClientFileMetaData;
	{
	    call.releaseInputStream();
	    ClientFileMetaData $result = server.getMetaData();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 7:	// getName()Ljava/lang/String;
	{
	    call.releaseInputStream();
	    String $result = server.getName();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 8:	// isDirectory()Z
	{
	    call.releaseInputStream();
	    // Booleans are written with writeBoolean, not writeObject, so the caller must read them
	    // back as a primitive.
	    boolean $result = server.isDirectory();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 9:	// isFile()Z
	{
	    call.releaseInputStream();
	    boolean $result = server.isFile();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 10:	// isMountPoint()Z
	{
	    call.releaseInputStream();
	    boolean $result = server.isMountPoint();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 11:	// lastModified()J
	{
	    call.releaseInputStream();
	    // long results go out through writeLong, which the reading side has to match with
	    // readLong.
	    long $result = server.lastModified();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeLong($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 12:	// length()J
	{
	    call.releaseInputStream();
	    long $result = server.length();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeLong($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 13:	// list()[Ljava/lang/String;
	{
	    call.releaseInputStream();
	    // The String array is written as one object, so a null array is sent as null.
	    String[] $result = server.list();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 14:	// totalLength()J
	{
	    call.releaseInputStream();
	    long $result = server.totalLength();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeLong($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	default:
	    // Any opnum outside 0 to 14 ends here.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
