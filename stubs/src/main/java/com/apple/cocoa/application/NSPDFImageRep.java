// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSPDFImageRep): the PDF file and current page; nothing drawn.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

import java.io.File;

/**
 * pageCount is always 1 and bounds 612 by 792 here; Cocoa reads both from the PDF.
 */
public class NSPDFImageRep extends NSImageRep
{
	private String path;
	private int currentPage;

	private NSPDFImageRep(String path)
	{
		this.path = path;
	}

	public static NSPDFImageRep imageRepWithContentsOfFile(String path)
	{
		return (path != null && new File(path).isFile()) ? new NSPDFImageRep(path) : null;
	}

	public int pageCount()
	{
		return 1;
	}

	public void setCurrentPage(int page)
	{
		currentPage = page;
	}

	public NSRect bounds()
	{
		return new NSRect(0, 0, 612, 792);
	}

	public boolean drawInRect(NSRect rect)
	{
		return true;
	}
}
