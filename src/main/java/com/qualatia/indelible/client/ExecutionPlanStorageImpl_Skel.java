/*
 * Receives incoming RMI calls for ExecutionPlanStorageImpl and routes each one by operation number
 * to the matching server method. The seven operation numbers index the operations array, which
 * lists the remote methods in alphabetical order of name. For each call the arguments are
 * unmarshalled, the input stream is released, the server method runs, and any result is marshalled
 * onto a normal result stream. addTransientExecutionPlan, getExecutionPlans and addInitiator have
 * no operation here, so they can only be called locally.
 */
package com.qualatia.indelible.client;

public final class ExecutionPlanStorageImpl_Skel implements java.rmi.server.Skeleton {
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("com.qualatia.indelible.client.ImmediateExecutionPlan createImmediateExecutionPlan()"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.ScheduledExecutionPlan createScheduledExecutionPlan()"),
	new java.rmi.server.Operation("void deleteExecutionPlan(com.qualatia.indelible.oid.ExecutionPlanID)"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.ExecutionPlanDisplayInfo getExecutionPlansForUser()[]"),
	new java.rmi.server.Operation("long getLastChangedTime()"),
	new java.rmi.server.Operation("com.qualatia.indelible.client.ExecutionPlan retrieveExecutionPlan(com.qualatia.indelible.oid.ExecutionPlanID)"),
	new java.rmi.server.Operation("void updateExecutionPlan(com.qualatia.indelible.client.ExecutionPlan, boolean)")
    };
    
    /**
     * Must match the hash the calling stub sends. On a mismatch, dispatch fails before reading
     * anything.
     */
    private static final long interfaceHash = -5372848311905223349L;

    public java.rmi.server.Operation[] getOperations() {
	// Returns a copy, so callers cannot change the shared static array.
	return operations.clone();
    }

    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
	throws java.lang.Exception
    {
	if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	
	// obj must be an ExecutionPlanStorageImpl, otherwise this throws ClassCastException.
	com.qualatia.indelible.client.ExecutionPlanStorageImpl server = (com.qualatia.indelible.client.ExecutionPlanStorageImpl) obj;
	switch (opnum) {
	case 0:
	{
	  // Operations with no arguments release the input stream before running the server method.
	  theCall.releaseInputStream();
	  com.qualatia.indelible.client.ImmediateExecutionPlan result =
	      server.createImmediateExecutionPlan();
	  try {
	      java.io.ObjectOutput out = theCall.getResultStream(true);
	      out.writeObject(result);
	  } catch (java.io.IOException e) {
	      throw new java.rmi.MarshalException("error marshalling return", e);
	  }
	  break;
	}

	case 1:
	{
	  theCall.releaseInputStream();
	  com.qualatia.indelible.client.ScheduledExecutionPlan result =
	      server.createScheduledExecutionPlan();
	  try {
	      java.io.ObjectOutput out = theCall.getResultStream(true);
	      out.writeObject(result);
	  } catch (java.io.IOException e) {
	      throw new java.rmi.MarshalException("error marshalling return", e);
	  }
	  break;
	}

	case 2:
	{
	  com.qualatia.indelible.oid.ExecutionPlanID $param_ExecutionPlanID_1;
	  // The finally block releases the input stream whether or not the argument was read.
	  try {
	      java.io.ObjectInput in = theCall.getInputStream();
	      $param_ExecutionPlanID_1 =
		  (com.qualatia.indelible.oid.ExecutionPlanID) in.readObject();
	  } catch (java.io.IOException e) {
	      throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	  } catch (java.lang.ClassNotFoundException e) {
	      throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	      theCall.releaseInputStream();
	  }
	  // Exceptions from the server method leave dispatch as they are and are not wrapped in
	  // MarshalException.
	  server.deleteExecutionPlan($param_ExecutionPlanID_1);
	  try {
	      // A void operation still opens the result stream with true, which marks a normal return
	      // that carries no value.
	      java.io.ObjectOutput out = theCall.getResultStream(true);
	  } catch (java.io.IOException e) {
	      throw new java.rmi.MarshalException("error marshalling return", e);
	  }
	  break;
	}

	case 3:
	{
	  theCall.releaseInputStream();
	  com.qualatia.indelible.client.ExecutionPlanDisplayInfo[] result$1array =
	      server.getExecutionPlansForUser();
	  try {
	      java.io.ObjectOutput out = theCall.getResultStream(true);
	      out.writeObject(result$1array);
	  } catch (java.io.IOException e) {
	      throw new java.rmi.MarshalException("error marshalling return", e);
	  }
	  break;
	}

	case 4:
	{
	  theCall.releaseInputStream();
	  long result$1 =
	      server.getLastChangedTime();
	  try {
	      java.io.ObjectOutput out = theCall.getResultStream(true);
	      // A primitive long is written with writeLong rather than as an object.
	      out.writeLong(result$1);
	  } catch (java.io.IOException e) {
	      throw new java.rmi.MarshalException("error marshalling return", e);
	  }
	  break;
	}

	case 5:
	{
	  com.qualatia.indelible.oid.ExecutionPlanID $param_ExecutionPlanID_1;
	  try {
	      java.io.ObjectInput in = theCall.getInputStream();
	      $param_ExecutionPlanID_1 =
		  (com.qualatia.indelible.oid.ExecutionPlanID) in.readObject();
	  } catch (java.io.IOException e) {
	      throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	  } catch (java.lang.ClassNotFoundException e) {
	      throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	      theCall.releaseInputStream();
	  }
	  com.qualatia.indelible.client.ExecutionPlan result =
	      server.retrieveExecutionPlan($param_ExecutionPlanID_1);
	  try {
	      java.io.ObjectOutput out = theCall.getResultStream(true);
	      out.writeObject(result);
	  } catch (java.io.IOException e) {
	      throw new java.rmi.MarshalException("error marshalling return", e);
	  }
	  break;
	}

	case 6:
	{
	  com.qualatia.indelible.client.ExecutionPlan $param_ExecutionPlan_1;
	  boolean $param_boolean_2;
	  try {
	      java.io.ObjectInput in = theCall.getInputStream();
	      // The plan object must be read before the boolean, the same order in which the caller
	      // wrote them.
	      $param_ExecutionPlan_1 =
		  (com.qualatia.indelible.client.ExecutionPlan) in.readObject();
	      $param_boolean_2 = in.readBoolean();
	  } catch (java.io.IOException e) {
	      throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	  } catch (java.lang.ClassNotFoundException e) {
	      throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	  } finally {
	      theCall.releaseInputStream();
	  }
	  server.updateExecutionPlan($param_ExecutionPlan_1, $param_boolean_2);
	  try {
	      java.io.ObjectOutput out = theCall.getResultStream(true);
	  } catch (java.io.IOException e) {
	      throw new java.rmi.MarshalException("error marshalling return", e);
	  }
	  break;
	}

	default:
	    // Any opnum outside 0 to 6 is rejected.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
