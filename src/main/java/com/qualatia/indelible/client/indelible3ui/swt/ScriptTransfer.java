/*
 * Carries script text through SWT data transfer as one custom native type, handing out a single
 * shared instance from getInstance. javaToNative wraps a String in a length-prefixed byte frame
 * and passes it to ByteArrayTransfer, and nativeToJava unwraps such a frame back into a String.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

class ScriptTransfer extends ByteArrayTransfer {
    private static final String kScriptTypeName = "com.qualatia.util.scripting.Script";
	/**
	 * Registered once at class load; getTypeIds reports this ID, which isSupportedType checks
	 * against.
	 */
	private static final int kScriptTypeID = registerType(kScriptTypeName);
	
	private ScriptTransfer() {}
	private static ScriptTransfer _instance = new ScriptTransfer();

	public static ScriptTransfer getInstance() {
		return _instance;
	}

	public void javaToNative(Object object, TransferData transferData){
		// Null or non-String objects write nothing.
		if (object == null || !(object instanceof String)) return;

		if (isSupportedType(transferData)) {		  
		  String curString = (String)object;
		  try {
		    // write data to a byte array and then ask super to convert to pMedium
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    DataOutputStream writeOut = new DataOutputStream(out);
		    byte [] buffer = curString.getBytes();
		    // The frame is a 4-byte big-endian length followed by the bytes, so "abc" becomes 7
		    // bytes: 0,0,0,3 and then the three characters.
		    writeOut.writeInt(buffer.length);
		    writeOut.write(buffer);
		    buffer = out.toByteArray();
		    writeOut.close();
  
		    super.javaToNative(buffer, transferData);
		  } catch (IOException e) {
		  }
		}
  }

	public Object nativeToJava(TransferData transferData){
		String returnID = null;
		if (isSupportedType(transferData)) {
		  byte[] buffer = (byte[])super.nativeToJava(transferData);
		  if (buffer == null)return null;
		  try {
		    ByteArrayInputStream in = new ByteArrayInputStream(buffer);
		    DataInputStream readIn = new DataInputStream(in);
		    // Only buffers longer than six bytes are decoded; shorter ones leave returnID null.
		    if (readIn.available() > 6){
		      int size = readIn.readInt();
		      byte[] hexBytes = new byte[size];
		      readIn.read(hexBytes);
		      returnID = new String(hexBytes);
		    }
		    readIn.close();
		  } catch (IOException ex) {
		    return null;
		  }
		}
		return returnID;
  }

	protected String[] getTypeNames(){
		return new String[]{kScriptTypeName};
  }

	protected int[] getTypeIds(){
		return new int[]{kScriptTypeID};
  }
}
