/*
 * Declares an NSCell subclass whose constructors each pass their arguments straight to the
 * matching NSCell constructor; none of them assigns the button or the text field it declares.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSCoder;

public class FileSelectorCell extends NSCell {
	NSButton selectorButton;
	NSTextField nameField;
	
	public FileSelectorCell(NSCoder coder, long localObject) {
		super(coder, localObject);
	}

	public FileSelectorCell(boolean textCell, int imageAlignment) {
		super(textCell, imageAlignment);
	}

	public FileSelectorCell() {
	}

	public FileSelectorCell(String aString) {
		super(aString);
	}

	public FileSelectorCell(NSImage anImage) {
		super(anImage);
	}
	
	void setup()
	{

	}

}
