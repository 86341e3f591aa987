/*
 * Receives remote method calls for the executor control object and runs them on an
 * ExecutorControlImpl. dispatch first checks the caller's interface hash. It then uses the
 * operation number to select a case. Each case reads any arguments, releases the call's input
 * stream, calls the matching server method, and opens the result stream to write the return value.
 * Read failures become UnmarshalException and write failures become MarshalException. Exceptions
 * thrown by the server methods themselves pass out of dispatch unchanged.
 */
package com.qualatia.indelible.client.executor;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ExecutorControlImpl_Skel implements Skeleton
{
  /**
   * The position of each entry is the operation number that dispatch switches on. For example,
   * index 7 is register with three strings and index 14 is setSubprocessControl. Reordering or
   * inserting entries would send callers' calls to the wrong case.
   */
  private static final Operation[] operations = {new Operation("void abortCurrentPlan()"), new Operation("int daysRemainingInTrial()"), new Operation("int getExecutorStatus()"), new Operation("java.lang.String getRegCode()"), new Operation("java.lang.String getRegisteredCompany()"), new Operation("java.lang.String getRegisteredUser()"), new Operation("void pauseExecutor()"), new Operation("void register(java.lang.String, java.lang.String, java.lang.String)"), new Operation("int registrationStatus()"), new Operation("void reloadPreferences()"), new Operation("void requestTrial()"), new Operation("void resumeExecutor()"), new Operation("void setEngineStatus(int, int)"), new Operation("void setLogDestination(int)"), new Operation("void setSubprocessControl(int, com.qualatia.indelible.client.executor.SubprocessControl)")};
  /**
   * Compared against the hash each incoming call supplies, so a caller built against a different
   * method set is refused before any method runs.
   */
  private static final long interfaceHash = -8808881278853459586L;

  public ExecutorControlImpl_Skel()
  {
  }

  public Operation[] getOperations()
  {
    // Returns a clone so callers can rearrange their array without disturbing the shared table
    // that fixes operation numbers.
    return (Operation[]) operations.clone();
  }

  public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
    throws Exception
  {
    // This is checked before the cast or any stream access, so a mismatched caller never reaches a
    // server method.
    if (hash != interfaceHash)
      throw new SkeletonMismatchException("interface hash mismatch");

    // The remote object must be an ExecutorControlImpl, otherwise the cast throws
    // ClassCastException.
    ExecutorControlImpl server = (ExecutorControlImpl) obj;
    switch (opnum)
    {
    case 0: // abortCurrentPlan()V
    {
      // With no arguments to read, the input side is released at once, before the server method
      // runs.
      call.releaseInputStream();
      server.abortCurrentPlan();
      try
      {
        // Passing true marks a normal return. Void methods write nothing more, so the caller only
        // sees completion.
        call.getResultStream(true);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 1: // daysRemainingInTrial()I
    {
      call.releaseInputStream();
      int $result = server.daysRemainingInTrial();
      try
      {
        java.io.DataOutput out = call.getResultStream(true);
        // The int goes out as raw data with writeInt, so the calling side must read it with
        // readInt in the same position.
        out.writeInt($result);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 2: // getExecutorStatus()I
    {
      call.releaseInputStream();
      int $result = server.getExecutorStatus();
      try
      {
        java.io.DataOutput out = call.getResultStream(true);
        out.writeInt($result);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 3: // getRegCode()Ljava/lang/String;
    {
      call.releaseInputStream();
      String $result = server.getRegCode();
      try
      {
        java.io.ObjectOutput out = call.getResultStream(true);
        // Strings are written as objects, so a null result reaches the caller as null.
        out.writeObject($result);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 4: // getRegisteredCompany()Ljava/lang/String;
    {
      call.releaseInputStream();
      String $result = server.getRegisteredCompany();
      try
      {
        java.io.ObjectOutput out = call.getResultStream(true);
        out.writeObject($result);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 5: // getRegisteredUser()Ljava/lang/String;
    {
      call.releaseInputStream();
      String $result = server.getRegisteredUser();
      try
      {
        java.io.ObjectOutput out = call.getResultStream(true);
        out.writeObject($result);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 6: // pauseExecutor()V
    {
      call.releaseInputStream();
      server.pauseExecutor();
      try
      {
        call.getResultStream(true);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 7: // register(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V
    {
      String $param_String_1;
      String $param_String_2;
      String $param_String_3;
      try
      {
        // Arguments are read in declaration order, so the caller must write user, company and code
        // strings in that same order.
        java.io.ObjectInput in = call.getInputStream();
        $param_String_1 = (String) in.readObject();
        $param_String_2 = (String) in.readObject();
        $param_String_3 = (String) in.readObject();
      } catch (java.io.IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally
      {
        // Runs in finally, so the input stream is released even when reading or casting an
        // argument fails.
        call.releaseInputStream();
      }
      // The call happens only after all three arguments were read and the input released. A failed
      // read never reaches register.
      server.register($param_String_1, $param_String_2, $param_String_3);
      try
      {
        call.getResultStream(true);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 8: // registrationStatus()I
    {
      call.releaseInputStream();
      int $result = server.registrationStatus();
      try
      {
        java.io.DataOutput out = call.getResultStream(true);
        out.writeInt($result);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 9: // reloadPreferences()V
    {
      call.releaseInputStream();
      server.reloadPreferences();
      try
      {
        call.getResultStream(true);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 10: // requestTrial()V
    {
      call.releaseInputStream();
      server.requestTrial();
      try
      {
        call.getResultStream(true);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 11: // resumeExecutor()V
    {
      call.releaseInputStream();
      server.resumeExecutor();
      try
      {
        call.getResultStream(true);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 12: // setEngineStatus(II)V
    {
      int $param_int_1;
      int $param_int_2;
      try
      {
        // Both ints are read as raw data in the order engine number then status, matching the
        // setEngineStatus parameters.
        java.io.DataInput in = call.getInputStream();
        $param_int_1 = in.readInt();
        $param_int_2 = in.readInt();
      } catch (java.io.IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally
      {
        call.releaseInputStream();
      }
      server.setEngineStatus($param_int_1, $param_int_2);
      try
      {
        call.getResultStream(true);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 13: // setLogDestination(I)V
    {
      int $param_int_1;
      try
      {
        java.io.DataInput in = call.getInputStream();
        $param_int_1 = in.readInt();
      } catch (java.io.IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally
      {
        call.releaseInputStream();
      }
      server.setLogDestination($param_int_1);
      try
      {
        call.getResultStream(true);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    case 14: // setSubprocessControl(ILcom/qualatia/indelible/client/executor/SubprocessControl;)V
    {
      int $param_int_1;
      SubprocessControl $param_SubprocessControl_2;
      try
      {
        java.io.ObjectInput in = call.getInputStream();
        // The int is read first, then the SubprocessControl object. A caller writing them in the
        // other order would fail here or pass a wrong value.
        $param_int_1 = in.readInt();
        $param_SubprocessControl_2 = (SubprocessControl) in.readObject();
      } catch (java.io.IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally
      {
        call.releaseInputStream();
      }
      server.setSubprocessControl($param_int_1, $param_SubprocessControl_2);
      try
      {
        call.getResultStream(true);
      } catch (java.io.IOException ioe)
      {
        throw new MarshalException("error marshalling return", ioe);
      }
      break;
    }

    default:
      // Any number outside 0 through 14 is rejected without touching the server.
      throw new UnmarshalException("invalid method number");
    }
  }
}
