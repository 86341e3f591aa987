package com.qualatia.util;

import java.io.Serializable;

/**
 * The hardware address of a network adapter, as the system prints it.
 */
public class EthernetID implements Serializable
{
	static final long serialVersionUID = 1L;
	private String address;
	
	public EthernetID(String address)
	{
		this.address = address;
	}
	
	public boolean equals(Object checkObject)
	{
		return (checkObject instanceof EthernetID) && address.equalsIgnoreCase(((EthernetID)checkObject).address);
	}
	
	public int hashCode()
	{
		return address.toLowerCase().hashCode();
	}
	
	public String toString()
	{
		return address;
	}
}
