/*
 * Makes a remote file operation queue usable as an ordinary FileOperationQueue in this process.
 * Each call goes to the remote queue, and each remote item returned is wrapped by makeProxy in an
 * inner proxy class that forwards its own calls the same way. The inner proxies share this
 * object's logger through logRemoteException. Methods declaring IOException let RemoteException, a
 * subclass of IOException, reach the caller. The defaults returned after a lost connection also
 * end the wait loops, since 0 queued items and a 0 mark satisfy their exit tests.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.client.objectstorage.IndelibleObject;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Client-side FileOperationQueue over a RemoteFileOperationQueue (used by processes that reach
 * the executor's storage over RMI). Waits poll the remote queue once a second and check the local
 * pauser in between. Calls that cannot throw IOException log a lost connection and answer null,
 * false or 0.
 */
public class RemoteFileOperationQueueProxy implements FileOperationQueue, IndelibleObject
{
	/**
	 * The queue calls of this class go through this stub.
	 */
	private RemoteFileOperationQueue remoteQueue;
	/**
	 * Marked transient, so any serialized form of the proxy leaves it out; setLogger fills it
	 * again.
	 */
	private transient Logger logger;
	
	public RemoteFileOperationQueueProxy(RemoteFileOperationQueue remoteQueue)
	{
		this.remoteQueue = remoteQueue;
		setLogger();
	}
	
	public RemoteFileOperationQueue getQueue()
	{
		return remoteQueue;
	}

	public void setLogger()
	{
		logger = Logger.getLogger(getClass());
	}
	
	void logRemoteException(RemoteException e)
	{
		logger.error(new ErrorLogMessage("Lost connection to the file operation queue"), e);
	}

	/**
	 * open and close declare IOException, so a RemoteException passes to the caller here instead
	 * of being logged.
	 */
	public void open() throws IOException
	{
		remoteQueue.open();
	}

	public boolean isOpen()
	{
		try
		{
			return remoteQueue.isOpen();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return false;
		}
	}

	public void close() throws IOException
	{
		remoteQueue.close();
	}

	/**
	 * Each pass makes up to three remote calls. Example: with a start mark of 100, 40 queued and
	 * the queue not finished, it sleeps a second, checks the pauser and asks again, returning once
	 * 100 are queued or the queue is finished. If the connection drops, both counts read 0, 0 < 0
	 * is false, and the wait ends.
	 */
	public void waitForStart(PauserControlleeIF pauser) throws AbortedException
	{
		while (getNumQueuedObjects() < getStartMark() && !isFinished())
		{
			sleepAWhile();
			pauser.checkPauseAndAbort();
		}
	}

	/**
	 * The remote side waits up to 1000 ms per call. Null means that time passed with no item, so
	 * the pauser is checked and the call repeats. QueueEmptyException becomes a null return, which
	 * tells the caller the queue is finished and drained; a RemoteException escapes as
	 * IOException.
	 */
	public BackupItem getNext(PauserControlleeIF pauser) throws AbortedException, IOException
	{
		RemoteBackupItem nextItem;
		try
		{
			while ((nextItem = remoteQueue.getNext(1000)) == null)
				pauser.checkPauseAndAbort();
		} catch (QueueEmptyException e)
		{
			return null;
		}
		return makeProxy(nextItem);
	}

	public BackupItem peekForward(long howMany) throws IOException
	{
		return makeProxy(remoteQueue.peekForward(howMany));
	}

	public void setFinished()
	{
		try
		{
			remoteQueue.setFinished();
		} catch (RemoteException e)
		{
			logRemoteException(e);
		}
	}

	public boolean isFinished()
	{
		try
		{
			return remoteQueue.isFinished();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return false;
		}
	}

	public BackupItemDirectory getRoot(int rootNum)
	{
		try
		{
			return (BackupItemDirectory)makeProxy(remoteQueue.getRoot(rootNum));
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return null;
		}
	}

	public int getNumRoots()
	{
		try
		{
			return remoteQueue.getNumRoots();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	public BackupItemDirectory[] getRoots()
	{
		// The root count is read once. If the connection drops during the loop, later slots hold
		// null from getRoot; a drop before the loop gives an empty array.
		BackupItemDirectory [] returnRoots = new BackupItemDirectory[getNumRoots()];
		for (int curRootNum = 0; curRootNum < returnRoots.length; curRootNum++)
			returnRoots[curRootNum] = getRoot(curRootNum);
		return returnRoots;
	}

	public int getNumQueuedObjects()
	{
		try
		{
			return remoteQueue.getNumQueuedObjects();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	public boolean addFile(int rootNum, FilePath relativePath, int operation) throws IOException
	{
		return remoteQueue.addFile(rootNum, relativePath, operation);
	}

	public boolean addDirectory(int rootNum, FilePath relativePath, int operation) throws IOException
	{
		return remoteQueue.addDirectory(rootNum, relativePath, operation);
	}

	/**
	 * A stall mark of 0 or less turns the wait off. Example: a mark of 500 with 800 queued polls
	 * each second until the count falls to 500 or fewer. A lost connection reads as mark 0 or
	 * count 0, so the wait ends instead of hanging.
	 */
	public void waitForQueueUnstall(PauserControlleeIF unpauser) throws AbortedException
	{
		int stallMark = getStallMark();
		if (stallMark <= 0)
			return;
		while (getNumQueuedObjects() > stallMark)
		{
			sleepAWhile();
			unpauser.checkPauseAndAbort();
		}
	}

	public BackupItem getItemByPath(int rootNum, FilePath normalizedPath, boolean createPath, boolean createDirectory,
			boolean addNewItemsToList) throws IOException
	{
		return makeProxy(remoteQueue.getItemByPath(rootNum, normalizedPath, createPath, createDirectory, addNewItemsToList));
	}

	public int getStallMark()
	{
		try
		{
			return remoteQueue.getStallMark();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	public void setStallMark(int stallMark)
	{
		try
		{
			remoteQueue.setStallMark(stallMark);
		} catch (RemoteException e)
		{
			logRemoteException(e);
		}
	}

	public int getStartMark()
	{
		try
		{
			return remoteQueue.getStartMark();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	public void setStartMark(int startMark)
	{
		try
		{
			remoteQueue.setStartMark(startMark);
		} catch (RemoteException e)
		{
			logRemoteException(e);
		}
	}

	public ObjectID getOID()
	{
		try
		{
			return remoteQueue.getOID();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return null;
		}
	}

	public User getOwner()
	{
		try
		{
			return remoteQueue.getOwner();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return null;
		}
	}

	public void setOwner(User owner)
	{
		try
		{
			remoteQueue.setOwner(owner);
		} catch (RemoteException e)
		{
			logRemoteException(e);
		}
	}

	public long getCacheHits()
	{
		try
		{
			return remoteQueue.getCacheHits();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	public long getCacheMisses()
	{
		try
		{
			return remoteQueue.getCacheMisses();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	public long getTotalObjectsAdded()
	{
		try
		{
			return remoteQueue.getTotalObjectsAdded();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	public Serializable getProperty(String propertyName)
	{
		try
		{
			return remoteQueue.getProperty(propertyName);
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return null;
		}
	}

	public void setProperty(String propertyName, Serializable newProperty)
	{
		try
		{
			remoteQueue.setProperty(propertyName, newProperty);
		} catch (RemoteException e)
		{
			logRemoteException(e);
		}
	}

	public void removeProperty(String propertyName)
	{
		try
		{
			remoteQueue.removeProperty(propertyName);
		} catch (RemoteException e)
		{
			logRemoteException(e);
		}
	}

	public String[] listPropertyNames()
	{
		try
		{
			return remoteQueue.listPropertyNames();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return new String[0];
		}
	}
	
	/**
	 * An interrupt is swallowed and the interrupt flag stays cleared, so the loop goes on to the
	 * pauser check; stopping a wait goes through the pauser, not through interruption.
	 */
	private void sleepAWhile()
	{
		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
		}
	}
	
	/**
	 * The directory interface is tested first because it extends RemoteBackupItem, so a directory
	 * would also pass the plain test. A new proxy is made on every call, so two lookups of one
	 * item give distinct objects.
	 */
	BackupItem makeProxy(RemoteBackupItem remoteItem)
	{
		if (remoteItem == null)
			return null;
		if (remoteItem instanceof RemoteBackupItemDirectory)
			return new RemoteBackupItemDirectoryProxy((RemoteBackupItemDirectory)remoteItem);
		return new RemoteBackupItemProxy(remoteItem);
	}
	
	/**
	 * A BackupItem of the remote queue.
	 */
	class RemoteBackupItemProxy implements BackupItem
	{
		/**
		 * For a directory proxy this holds a RemoteBackupItemDirectory, which the subclass casts
		 * back to.
		 */
		protected RemoteBackupItem remoteItem;
		
		RemoteBackupItemProxy(RemoteBackupItem remoteItem)
		{
			this.remoteItem = remoteItem;
		}

		public Object getIDObject()
		{
			try
			{
				return remoteItem.getIDObject();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return null;
			}
		}

		public BackupItemDirectory getParent()
		{
			try
			{
				return (BackupItemDirectory)makeProxy(remoteItem.getParent());
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return null;
			}
		}

		public int getOperation()
		{
			try
			{
				return remoteItem.getOperation();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				// After a lost connection the item reports kNoOperation rather than an error.
				return kNoOperation;
			}
		}

		public void setOperation(int operation)
		{
			try
			{
				remoteItem.setOperation(operation);
			} catch (RemoteException e)
			{
				logRemoteException(e);
			}
		}

		public int getRootNum()
		{
			try
			{
				return remoteItem.getRootNum();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return 0;
			}
		}

		public void finished()
		{
			try
			{
				remoteItem.finished();
			} catch (RemoteException e)
			{
				logRemoteException(e);
			}
		}

		/**
		 * The property calls declare IOException, so unlike most item calls a lost connection
		 * reaches the caller here.
		 */
		public void setProperty(String propertyKey, Serializable newProperty) throws IOException
		{
			remoteItem.setProperty(propertyKey, newProperty);
		}

		public Serializable getProperty(String propertyName) throws IOException
		{
			return remoteItem.getProperty(propertyName);
		}

		public String[] getPropertyNames() throws IOException
		{
			return remoteItem.getPropertyNames();
		}

		public String getName()
		{
			try
			{
				return remoteItem.getName();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return null;
			}
		}

		public String getAbsolutePath()
		{
			try
			{
				return remoteItem.getAbsolutePath();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return null;
			}
		}

		public FilePath getBackupPartialPath()
		{
			try
			{
				return remoteItem.getBackupPartialPath();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return null;
			}
		}

		public FilePath getFilePath()
		{
			try
			{
				return remoteItem.getFilePath();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return null;
			}
		}

		public FileLike getChild(String childName) throws IOException
		{
			return makeProxy(remoteItem.getChild(childName));
		}

		/**
		 * Walks the path one component at a time, with one remote getChild call per step; each
		 * result becomes the next parent, and the first component of an absolute path is skipped.
		 * Example: the relative path a/b calls getChild("a"), then getChild("b") on that result.
		 * If a step returns null, the loop stops and null is returned. An empty relative path
		 * returns this item.
		 */
		public FileLike getChild(FilePath childPath) throws IOException
		{
			FileLike curFile = this;
			for (int curComponentNum = childPath.isAbsolute() ? 1 : 0; curFile != null && curComponentNum < childPath.getNumComponents(); curComponentNum++)
				curFile = curFile.getChild(childPath.getComponent(curComponentNum));
			return curFile;
		}

		/**
		 * Answered locally without a remote call; the directory proxy overrides this and isFile,
		 * so the type makeProxy chose decides both.
		 */
		public boolean isDirectory()
		{
			return false;
		}

		public boolean isFile()
		{
			return true;
		}

		public boolean isMountPoint()
		{
			try
			{
				return remoteItem.isMountPoint();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return false;
			}
		}

		public long length()
		{
			try
			{
				return remoteItem.length();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return 0;
			}
		}

		public long totalLength()
		{
			try
			{
				return remoteItem.totalLength();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return 0;
			}
		}

		public long lastModified()
		{
			try
			{
				return remoteItem.lastModified();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return 0;
			}
		}

		public String[] list() throws IOException
		{
			return remoteItem.list();
		}
	}
	
	/**
	 * A BackupItemDirectory of the remote queue.
	 */
	class RemoteBackupItemDirectoryProxy extends RemoteBackupItemProxy implements BackupItemDirectory
	{
		RemoteBackupItemDirectoryProxy(RemoteBackupItemDirectory remoteDirectory)
		{
			super(remoteDirectory);
		}

		public boolean isDirectory()
		{
			return true;
		}

		public boolean isFile()
		{
			return false;
		}

		public int getNumAttachedChildren()
		{
			try
			{
				// The cast holds because the only constructor takes a RemoteBackupItemDirectory.
				return ((RemoteBackupItemDirectory)remoteItem).getNumAttachedChildren();
			} catch (RemoteException e)
			{
				logRemoteException(e);
				return 0;
			}
		}

		public void removeChild(String name)
		{
			try
			{
				((RemoteBackupItemDirectory)remoteItem).removeChild(name);
			} catch (RemoteException e)
			{
				logRemoteException(e);
			}
		}

		/**
		 * The result is cast back to a directory because makeProxy builds the directory proxy for
		 * a RemoteBackupItemDirectory result; null stays null.
		 */
		public BackupItemDirectory createChildDirectory(String entryName, int operation) throws IOException
		{
			return (BackupItemDirectory)makeProxy(((RemoteBackupItemDirectory)remoteItem).createChildDirectory(entryName, operation));
		}

		public BackupItem createChild(String entryName, int operation) throws IOException
		{
			return makeProxy(((RemoteBackupItemDirectory)remoteItem).createChild(entryName, operation));
		}
	}
}
