package com.qualatia.indelible.client;

import com.qualatia.indelible.client.objectstorage.SimpleIndelibleObject;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.scripting.Script;

import java.io.Serializable;
import java.util.Vector;

/**
 * Instances are written to disk with Java serialization. Changing serialVersionUID makes
 * previously stored sets fail to deserialize.
 */
public abstract class OperationSet extends SimpleIndelibleObject implements Serializable
{
	static final long serialVersionUID = 1513198889661855277L;
	protected   String name;
	protected   Vector excludeRulesVec;
	protected   Vector includeRulesVec;
	protected	int usage;
	private		boolean	nameSet;
	protected	Script[] beforeExecutionScripts = new Script[0];
	protected	Script[] afterExecutionScripts = new Script[0];

	public OperationSet ()
	{
		excludeRulesVec = new Vector();
		includeRulesVec = new Vector();
	}
	
	protected void setID(OperationSetID newID)
	{
		oid = newID;
	}

	public OperationSetID getID()
	{
		return (OperationSetID)oid;
	}

	/**
	 * Scripts run before the set's operation starts
	 */
	public Script[] getBeforeExecutionScripts()
	{
		return beforeExecutionScripts;
	}

	public void setBeforeExecutionScripts(Script[] newScripts)
	{
		beforeExecutionScripts = newScripts;
	}

	/**
	 * Scripts run after the set's operation ends
	 */
	public Script[] getAfterExecutionScripts()
	{
		return afterExecutionScripts;
	}

	public void setAfterExecutionScripts(Script[] newScripts)
	{
		afterExecutionScripts = newScripts;
	}

	public String getName()
	{
		// A null name, or one starting with "Unnamed" that never came through setName, is shown as
		// the short description instead.
		if (nameSet == false && (name == null || name.startsWith("Unnamed")))
			return getShortDescription();
		return name;
	}

	public void setName(String newName)
	{
		// Passing null clears nameSet, so getName falls back to the short description again.
		if (newName != null)
			nameSet = true;
		else
			nameSet = false;
		name = newName;
	}

	public synchronized boolean isFileExcluded(ClientFile checkFile)
	{
		return false;
	}

	/**
	 * Increment the usage count for this set.
	 */
	protected void incrementUsage()
	{
		// The usage count is persisted with the set. OperationSetStorageImpl removes the file once
		// a decrement brings it to zero or below.
		usage++;
	}
	/**
	 * Decrement the usage count for this set.
	 */
	protected void decrementUsage()
	{
		usage--;
	}
	/**
	 * Get the current usage count
	 */
	protected int getUsageCount()
	{
		return usage;
	}
	/**
	 * Adds a rule to the list of file include rules for this set
	 */
	public void addIncludeRule(Rule newIncludeRule)
	{
		includeRulesVec.add(newIncludeRule);
	}
	/**
	 * Adds a rule to the list of file exclude rules for this set
	 */
	public void addExcludeRule(Rule newExcludeRule)
	{
		excludeRulesVec.add(newExcludeRule);
	}
	  /**
	   * Returns an array of all the rules that include files
	   *
	   * @return an array of all rules that include files, or null if there are none
	   */
	  public Rule []getIncludeRules()
	  {
	  	// Callers must handle null rather than an empty array when no rules exist.
	  	Rule returnRules[] = null;
	  	if (includeRulesVec.size() > 0)
	  	{
	  		returnRules = new Rule[includeRulesVec.size()];
	  		includeRulesVec.toArray(returnRules);
	  	}
	  	return returnRules;
	  }
	  /**
	   * Returns an array of all the rules that exclude files
	   *
	   * @return an array of all rules that exclude files, or null if there are none
	   */
	  public Rule [] getExcludeRules()
	  {
	  	Rule returnRules[] = null;
	  	if (excludeRulesVec.size() > 0)
	  	{
	  		returnRules = new Rule[excludeRulesVec.size()];
	  		excludeRulesVec.toArray(returnRules);
	  	}
	  	return returnRules;
	  }
	
	public abstract boolean isFileIncluded(ClientFile checkFile);
	public abstract String getShortDescription();
	public abstract String getLongDescription();
	
	public boolean equals(Object checkObject)
	{
		// Sets compare by id when both have one; otherwise by name when both have one; otherwise
		// they are unequal.
		if (checkObject instanceof OperationSet)
		{
			OperationSet checkSet = (OperationSet)checkObject;
			if (oid != null && checkSet.oid != null)
				return(oid.equals(checkSet.oid));
			if (name != null && checkSet.name != null)
				return name.equals(checkSet.name);
		}
		return false;
	}
}
