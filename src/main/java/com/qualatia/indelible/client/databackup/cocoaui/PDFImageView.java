package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSPDFImageRep;
import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSMutableRange;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

/**
 * Shows every page of a PDF stacked vertically in one view. The page order depends on isFlipped().
 */
public class PDFImageView extends NSImageView {
    public PDFImageView() {
    }
    public PDFImageView(boolean nobody, int knows) {
        super(nobody, knows);
    }
    public PDFImageView(NSCoder coder, long l) {
        super(coder, l);
    }
    public PDFImageView(NSRect frame) {
        super(frame);
    }

    /**
     * Assumes the last representation is the NSPDFImageRep added by loadFromPath; before that call
     * there may be no image.
     */
    NSPDFImageRep pdfRep() {
        return (NSPDFImageRep) image().representations().lastObject();
    }

    public void loadFromPath(String path) {

        NSPDFImageRep pdfRep = (NSPDFImageRep) NSPDFImageRep.imageRepWithContentsOfFile(path);
        NSImage pdfImage = new NSImage();
        NSRect frame;
        pdfImage.addRepresentation(pdfRep);
        frame = pdfRep.bounds();
        // The frame is one page high times the page count: a 792-high page with 3 pages gives
        // 2376.
        NSSize newSize = new NSSize(frame.size().width(), frame.size().height() * pdfRep.pageCount());
        frame = new NSRect(frame.origin(), newSize);
        setImage(pdfImage);
        setFrame(frame);
        // Scrolls so that page 1, at the top, is visible.
        if (isFlipped())
            scrollPoint(new NSPoint(0.0f,0.0f));                // flipped is scrolling from top ...
        else
            scrollPoint(new NSPoint(0.0f,frame.size().height()));// not flipped is scrolling from bottom
    }

    // Do it myself. Easy, need to mind flipped coordinates.
    public void drawRect(NSRect rect) {
        NSColor.whiteColor().set();
        NSBezierPath.fillRect(rect);
        NSPDFImageRep rep = pdfRep();
        int pageCount = rep.pageCount();
        for (int pageNumber = 0; pageNumber < pageCount; pageNumber++) {
            // rectForPage counts pages from 1, while the rep counts them from 0.
            NSRect onePageBounds = rectForPage(1 + pageNumber);
            // Only pages that intersect the dirty rect are drawn.
            if (rect.intersectsRect(onePageBounds)) {
                rep.setCurrentPage(pageNumber);
                rep.drawInRect(onePageBounds);
            }
        }
    }

    public void setFrameSize(NSSize newSize) {

        // Some hacking to recalculate the total frame size. (new size is in pageRect coordinates)
        NSSize PDFsize = pdfRep().bounds().size();
        // Keeps the PDF aspect ratio for the new width. A 612x792 page with 2 pages at width 306
        // needs 2*(792/612)*306 = 792.
        float correctHeight = pdfRep().pageCount() * (PDFsize.height() / PDFsize.width()) * newSize.width();
        // Only need to mess with it if significantly wrong.
        if (Math.abs(correctHeight - newSize.height()) > 3.0) {
            newSize = new NSSize(newSize.width(), correctHeight);
        }
        super.setFrameSize(newSize);
    }

    // OK, the PageRangeInfo protocol:
    // Have it return that I know the page range,
    // and give the range: pages 1 to pageCount();
    public boolean knowsPageRange(NSMutableRange range) {
        // Pages are reported as 1 through pageCount.
        range.setLocation(1);
        range.setLength(pdfRep().pageCount());
   
        return true; // We've returned know, so must fill in the range.
    }

    // Now, for pagination to happen correctly we have to know, for each page
    // what the bounding rect for that page is. But, this must be correct whether
    // the window is flipped. That's the only interesting bit, we use the page number to
    // shift the super/sub rect to the correct position for the page.
    public NSRect rectForPage(int pageNumber) {
        NSPDFImageRep rep = pdfRep();
        int pageCount = rep.pageCount();
        NSRect result = rep.bounds();
        // Adjust it to the top in un-flipped coordinates, it generally
        // (PDFImageRep) is always loaded in un-flipped. But don't forget to
        // do it above problematically, we've set our own size in flipped
        // which is fine, except it gets re-interpreted into non-flipped ...
        if (!isFlipped())
            result = result.rectByOffsettingRect(0.0f, (pageCount - 1) * result.size().height());
        // Now adjust that for the given page, according to flipped vaule
        if (isFlipped())
            result = result.rectByOffsettingRect(0.0f,  (pageNumber-1)*result.size().height());
        else
            result = result.rectByOffsettingRect(0.0f,  -(pageNumber-1)*result.size().height());
       
        return result;
    }
}
