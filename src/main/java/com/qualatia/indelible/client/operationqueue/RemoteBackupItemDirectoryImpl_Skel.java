/*
 * Server-side RMI skeleton that unpacks incoming calls for a RemoteBackupItemDirectoryImpl and
 * hands them to it. The RMI runtime calls dispatch with the target object, the call, an operation
 * number and an interface hash. Once the hash is checked, the operation number selects a case.
 * That case reads the arguments from the call's input stream, releases the stream, invokes the
 * matching method on the server object and writes any result to the result stream. Operation
 * numbers are positions in the operations array, so the array order, the switch cases and the
 * caller's stub must stay in step.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.FilePath;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.Serializable;
import java.rmi.MarshalException;
import java.rmi.UnmarshalException;
import java.rmi.server.Skeleton;

public final class RemoteBackupItemDirectoryImpl_Skel implements Skeleton {
	/**
	 * Signatures are kept in sorted order, and index i is operation number i in dispatch; for
	 * example, index 2 is finished() and case 2 calls server.finished(). Inserting or reordering
	 * an entry shifts every later number and breaks callers built against the old order.
	 */
	private static final java.rmi.server.Operation[] operations = { new java.rmi.server.Operation(
			"com.qualatia.indelible.client.operationqueue.RemoteBackupItem createChild(java.lang.String, int)"),
			new java.rmi.server.Operation(
					"com.qualatia.indelible.client.operationqueue.RemoteBackupItemDirectory createChildDirectory(java.lang.String, int)"),
			new java.rmi.server.Operation("void finished()"), new java.rmi.server.Operation("java.lang.String getAbsolutePath()"),
			new java.rmi.server.Operation("com.qualatia.util.FilePath getBackupPartialPath()"),
			new java.rmi.server.Operation("com.qualatia.indelible.client.operationqueue.RemoteBackupItem getChild(java.lang.String)"),
			new java.rmi.server.Operation("com.qualatia.util.FilePath getFilePath()"), new java.rmi.server.Operation("java.lang.Object getIDObject()"),
			new java.rmi.server.Operation("java.lang.String getName()"), new java.rmi.server.Operation("int getNumAttachedChildren()"),
			new java.rmi.server.Operation("int getOperation()"),
			new java.rmi.server.Operation("com.qualatia.indelible.client.operationqueue.RemoteBackupItemDirectory getParent()"),
			new java.rmi.server.Operation("java.io.Serializable getProperty(java.lang.String)"),
			new java.rmi.server.Operation("java.lang.String getPropertyNames()[]"), new java.rmi.server.Operation("int getRootNum()"),
			new java.rmi.server.Operation("boolean isDirectory()"), new java.rmi.server.Operation("boolean isFile()"),
			new java.rmi.server.Operation("boolean isMountPoint()"), new java.rmi.server.Operation("long lastModified()"),
			new java.rmi.server.Operation("long length()"), new java.rmi.server.Operation("java.lang.String list()[]"),
			new java.rmi.server.Operation("void removeChild(java.lang.String)"), new java.rmi.server.Operation("void setOperation(int)"),
			new java.rmi.server.Operation("void setProperty(java.lang.String, java.io.Serializable)"),
			new java.rmi.server.Operation("long totalLength()") };

	/**
	 * Must equal the hash the calling stub sends with each call; dispatch rejects a call whose
	 * hash differs before reading anything from it.
	 */
	private static final long interfaceHash = -6413624235831482938L;

	/**
	 * Unmarshals one call, runs it on obj and marshals the reply. Exceptions thrown by the server
	 * method are not caught here and leave dispatch as they are. Only stream failures are wrapped:
	 * an UnmarshalException while reading arguments and a MarshalException while writing the
	 * result.
	 */
	public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash) throws java.lang.Exception {
		if (hash != interfaceHash)
			throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");

		// The cast fails with ClassCastException if obj is any other remote object type.
		RemoteBackupItemDirectoryImpl server = (RemoteBackupItemDirectoryImpl) obj;
		switch (opnum) {
		case 0: {
			String childName;
			int childOperation;
			try {
				// Arguments are read in declaration order, the String name before the int
				// operation, which is the order the stub writes them; swapping the reads would
				// misparse the stream.
				ObjectInput in = theCall.getInputStream();
				childName = (String) in.readObject();
				childOperation = in.readInt();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				// Released in finally so the input side is let go on both success and failure, and
				// always before getResultStream is requested.
				theCall.releaseInputStream();
			}
			// The server method runs only after every argument has been read and the input stream
			// released.
			RemoteBackupItem $result = server.createChild(childName, childOperation);
			try {
				// true requests a normal-return result stream; the value is then written with
				// writeObject, so a null result reaches the caller as null.
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 1: {
			String childName;
			int childOperation;
			try {
				ObjectInput in = theCall.getInputStream();
				childName = (String) in.readObject();
				childOperation = in.readInt();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			RemoteBackupItemDirectory $result = server.createChildDirectory(childName, childOperation);
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 2: {
			// There are no arguments to read, but the input stream is still released before the
			// call so the reply can be started.
			theCall.releaseInputStream();
			server.finished();
			try {
				// A void method still opens the result stream, so the caller receives a
				// normal-return reply that carries no value.
				theCall.getResultStream(true);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 3: {
			theCall.releaseInputStream();
			String $result = server.getAbsolutePath();
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 4: {
			theCall.releaseInputStream();
			FilePath $result = server.getBackupPartialPath();
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 5: {
			String childName;
			try {
				childName = (String) theCall.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			// The name is passed on exactly as received, including null if the caller sent null.
			RemoteBackupItem $result = server.getChild(childName);
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 6: {
			theCall.releaseInputStream();
			FilePath $result = server.getFilePath();
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 7: {
			theCall.releaseInputStream();
			Object $result = server.getIDObject();
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 8: {
			theCall.releaseInputStream();
			String $result = server.getName();
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 9: {
			theCall.releaseInputStream();
			int $result = server.getNumAttachedChildren();
			try {
				// Primitive results are written with the matching primitive write, here writeInt,
				// rather than boxed through writeObject, so the stub must read them back with the
				// same primitive read.
				theCall.getResultStream(true).writeInt($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 10: {
			theCall.releaseInputStream();
			int $result = server.getOperation();
			try {
				theCall.getResultStream(true).writeInt($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 11: {
			theCall.releaseInputStream();
			RemoteBackupItemDirectory $result = server.getParent();
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 12: {
			String propertyName;
			try {
				propertyName = (String) theCall.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			// The property value is returned as whatever Serializable the server holds, so its
			// class must be loadable on the caller's side for the reply to be read.
			Serializable $result = server.getProperty(propertyName);
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 13: {
			theCall.releaseInputStream();
			// The whole array is written as a single object rather than element by element.
			String[] $result = server.getPropertyNames();
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 14: {
			theCall.releaseInputStream();
			int $result = server.getRootNum();
			try {
				theCall.getResultStream(true).writeInt($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 15: {
			theCall.releaseInputStream();
			boolean $result = server.isDirectory();
			try {
				theCall.getResultStream(true).writeBoolean($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 16: {
			theCall.releaseInputStream();
			boolean $result = server.isFile();
			try {
				theCall.getResultStream(true).writeBoolean($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 17: {
			theCall.releaseInputStream();
			boolean $result = server.isMountPoint();
			try {
				theCall.getResultStream(true).writeBoolean($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 18: {
			theCall.releaseInputStream();
			long $result = server.lastModified();
			try {
				theCall.getResultStream(true).writeLong($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 19: {
			theCall.releaseInputStream();
			long $result = server.length();
			try {
				theCall.getResultStream(true).writeLong($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 20: {
			theCall.releaseInputStream();
			String[] $result = server.list();
			try {
				theCall.getResultStream(true).writeObject($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 21: {
			String childName;
			try {
				childName = (String) theCall.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			server.removeChild(childName);
			try {
				theCall.getResultStream(true);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 22: {
			int newOperation;
			try {
				// readInt cannot raise ClassNotFoundException, so only IOException is wrapped
				// here.
				newOperation = theCall.getInputStream().readInt();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			server.setOperation(newOperation);
			try {
				theCall.getResultStream(true);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 23: {
			String propertyName;
			Serializable property;
			try {
				ObjectInput in = theCall.getInputStream();
				propertyName = (String) in.readObject();
				// The second argument is cast to Serializable. A value of another type fails with
				// ClassCastException, which is not wrapped as an unmarshalling error, though the
				// finally block still releases the stream.
				property = (Serializable) in.readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			server.setProperty(propertyName, property);
			try {
				theCall.getResultStream(true);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}

		case 24: {
			theCall.releaseInputStream();
			long $result = server.totalLength();
			try {
				theCall.getResultStream(true).writeLong($result);
				return;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		}
		}

		// Reached only when opnum is outside 0 to 24, since every case returns or throws.
		throw new java.rmi.UnmarshalException("invalid method number");
	}

	public java.rmi.server.Operation[] getOperations() {
		// Returns a copy so callers cannot reorder or replace entries in the shared static array
		// that defines the operation numbering.
		return operations.clone();
	}
}
