package com.qualatia.util;

import java.util.LinkedList;

/**
 * A bounded first-in first-out queue handed between threads. addObject waits while the queue is
 * full; getObject waits while it is empty. Once closed, addObject drops its object and getObject
 * returns null.
 */
public class ObjectQueue<T>
{
	private LinkedList<T> queue = new LinkedList<T>();
	private int capacity;
	private boolean closed = false;

	public ObjectQueue(int inCapacity)
	{
		capacity = inCapacity;
	}

	public synchronized void addObject(T addObject)
	{
		while (!closed && queue.size() >= capacity)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
		if (closed)
			return;
		queue.addLast(addObject);
		notifyAll();
	}

	public synchronized T getObject()
	{
		while (!closed && queue.isEmpty())
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				return null;
			}
		}
		if (closed)
			return null;
		T returnObject = queue.removeFirst();
		notifyAll();
		return returnObject;
	}

	public synchronized void close()
	{
		closed = true;
		notifyAll();
	}
}
