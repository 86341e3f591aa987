package com.qualatia.util.windows;

public interface FileWatcherChangeEvent {
	/**
	 * Every callback carries the watcherID, so one listener can serve several watchers.
	 */
	void CallbackOnCreated (int watcherID, String fullname, String header, int fileattribs); 
	   /** The specified directory has been deleted */
	void CallbackOnDeleted (int watcherID, String fullname, String header, int fileattribs); 
	   /** The specified directory has been renamed */
	void CallbackOnRenamed (int watcherID, String fullname, String header, int fileattribs); 
	   /** The specified file has been modified */
	void CallbackOnChanged (int watcherID, String fullname, String header, int fileattribs);
}
