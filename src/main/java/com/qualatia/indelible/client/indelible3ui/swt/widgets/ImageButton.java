/*
 * Implements a clickable canvas button that draws an image. SWT mouse, key, focus and traverse
 * listeners update the pressed, focused and toggle-selected state, and each change calls
 * selectImage to pick the image to paint before redraw. The paint listener draws that image at the
 * top-left and centres optional text over the control. Selected and disabled images may be
 * supplied by the caller or generated lazily from the default image. Only generated ones belong to
 * the button, and they are disposed when the default image changes or the widget is disposed.
 * Mouse clicks and Enter, Return or space all go through doButtonClicked, which flips toggle state
 * and fires SWT.Selection.
 */
package com.qualatia.indelible.client.indelible3ui.swt.widgets;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.swt.IndelibleSWTResources;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.wb.swt.SWTResourceManager;

public class ImageButton extends Canvas
{	
    /**
     * innerMarginHeight is added twice to the image height in computeSize. imagePadding is added
     * to the width there and after the image in drawImage.
     */
    protected int        innerMarginWidth = 8, innerMarginHeight = 0, borderWidth = 1,
                         imagePadding = 0;
    /**
     * enabled is this class's own flag, kept apart from the Control's enabled state. selected
     * holds toggle state and changes only for SWT.TOGGLE-style buttons.
     */
    protected boolean	 enabled = true, roundedCorners = true, isFocused = false, selectionBorder = false, selected;
    protected Listener   keyListener;
    protected Image      image;
    private Image        selectedImage;
    private Image        disabledImage;
    /**
     * The image chosen by selectImage and painted by drawImage; selectImage must run after any
     * state change so this stays current.
     */
    private Image        curDisplayImage;
    protected boolean    pressed;
	private String		text;

    /**
     * Size cached by computeSize for default hints; zero means nothing is cached.
     */
    private int lastWidth, lastHeight;
    /**
     * True when the matching image was made by GraphicsUtils, so this button owns and disposes it.
     */
    private boolean selectedImageGenerated, disabledImageGenerated;
    
    /**
     * Values for backgroundImageStyle; of these, only BG_IMAGE_FIT changes sizing or painting in
     * this class.
     */
    public static int BG_IMAGE_CROP = 0;
    public static int BG_IMAGE_STRETCH = 1;
    public static int BG_IMAGE_TILE = 2;
    public static int BG_IMAGE_CENTER = 3;
    public static int BG_IMAGE_FIT = 4;
    
    protected int backgroundImageStyle = BG_IMAGE_CROP;	    // Tile, Crop, Fit or Center
    
    public static int IMAGE_LEFT = 0;
    public static int IMAGE_RIGHT = 1;
    protected int imageStyle = IMAGE_LEFT;	        // imageLeft, imageRight
    /**
     * Style bit OR'ed into every instance's style, chosen once per class load from the os.name
     * system property: NO_BACKGROUND on Mac, TRANSPARENT elsewhere.
     */
    static int bgStyle;
    static
    {
    	if (System.getProperty("os.name").startsWith("Mac"))
    		bgStyle = SWT.NO_BACKGROUND;
    	else
    		bgStyle = SWT.TRANSPARENT;
    }

    public ImageButton(Composite parent, int style)
	{
		super(parent, style | bgStyle);
        
		// Child controls inherit this control's background by default.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		addListeners();
	}

    /**
     * Overridable hook run by the dispose listener after generated images are released; empty
     * here.
     */
    protected void widgetDisposed(DisposeEvent e)
    {

    }

	protected void addListeners()
	{
		addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                // Generated images are released before the subclass hook runs.
                disposeGeneratedImages();
                ImageButton.this.widgetDisposed(e);
            }
        });
		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				ImageButton.this.paintControl(e);
			}
		});
		addListener(SWT.MouseEnter, new Listener()
		{
			public void handleEvent(Event e)
			{
			}
		});

		addListener(SWT.MouseExit, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Leaving the control cancels the pressed look, so a button dragged off while held
				// shows its normal image again.
				pressed = false;
				selectImage();
				redraw();
			}
		});

		addListener(SWT.MouseUp, new Listener()
        {
            public void handleEvent(Event e)
            {
                // Only the primary mouse button counts; pressed is cleared for it whether or not a
                // click fires.
                if(e.button != 1)
                    return;
                pressed = false;
                selectImage();
                redraw();
                // A click fires only for a single click, while enabled, and when released inside
                // the client area, so releasing outside acts as a cancel. Because super.setEnabled
                // is never called, mouse events still arrive while disabled, and this check is
                // what blocks clicks.
                if(e.count == 1 && enabled)
                    if(getClientArea().contains(e.x, e.y))
                        doButtonClicked();
            }
        });
		addListener(SWT.MouseHover, new Listener()
		{
			public void handleEvent(Event e)
			{
			}
		});
		addListener(SWT.MouseDown, new Listener()
		{
			public void handleEvent(Event e)
			{
				// The pressed flag is set even when disabled, but selectImage lets the disabled
				// image win.
				if(e.button != 1)
				{
					return;
				} else
				{
					pressed = true;
					selectImage();
					redraw();
					return;
				}
			}
		});
		addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Setting doit lets these keyboard traversals move focus away from the canvas;
				// other details keep their default handling.
				switch(e.detail)
				{
				default:
					break;

				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
				case SWT.TRAVERSE_PAGE_PREVIOUS:
				case SWT.TRAVERSE_PAGE_NEXT:
					e.doit = true;
					break;
				}
			}
		});
		addListener(SWT.FocusIn, new Listener()
        {
            public void handleEvent(Event e)
            {
                isFocused = true;
                ImageButton.this.redraw();
            }
        });
        addListener(SWT.FocusOut, new Listener()
        {
            public void handleEvent(Event e)
            {
                isFocused = false;
                ImageButton.this.redraw();
            }
        });
        addListener(SWT.KeyUp, new Listener()
        {
            public void handleEvent(Event e)
            {
               
                // Any key release marks the button focused and repaints it.
                isFocused = true;
                ImageButton.this.redraw();
            }
        });
        // Activates the button on LF, CR or space. It is registered on KeyDown by setTraversable
        // and removed while disabled, so these keys do nothing then.
        keyListener = new Listener()
        {
            public void handleEvent(Event e)
            {
                switch(e.character)
                {
                case SWT.LF:
                case SWT.CR:
                case ' ':
                    {
                        ImageButton.this.redraw();
                        doButtonClicked();
                        break;
                    }
                default:
                    break;
                }
            }
        };
        setTraversable(true);
	}
	
    public void addSelectionListener(SelectionListener listener)
    {
        // Wrapping in TypedListener routes the SWT.Selection events sent by doButtonClicked to
        // widgetSelected.
        addListener(SWT.Selection, new TypedListener(listener));
    }

    public void removeSelectionListener(SelectionListener listener)
    {
        removeListener(SWT.Selection, listener);
    }
    
    protected void setTraversable(boolean canTraverse)
    {
        try
        {
            // Adds or removes the KeyDown key listener; any exception thrown here is swallowed.
            if(canTraverse)
                addListener(SWT.KeyDown, keyListener);
            else
            if(!canTraverse)
                removeListener(SWT.KeyDown, keyListener);
        }
        catch(Exception e) { }
    }

    protected void doButtonClicked()
    {
        Event e = new Event();
        e.item = this;
        e.widget = this;
        e.type = SWT.Selection;
        // Toggle-style buttons flip selected before notifying, so listeners calling getSelection
        // see the new state.
        if((getStyle() & SWT.TOGGLE) != 0)
        {
            selected = !selected;
            selectImage();
            redraw();
        }
        
        notifyListeners(SWT.Selection, e);
    }
	
	private void paintControl(PaintEvent e)
	{
		int x = 0, y = 0;
		// Box used to centre the text: the control size, or the raw image size under BG_IMAGE_FIT,
		// with width capped at the client-area width.
		Point p = getSize();
		if (image != null && backgroundImageStyle == BG_IMAGE_FIT)
		{
			p = new Point(image.getBounds().width, image.getBounds().height);
		}
        if(p.x > getClientArea().width)
            p.x = getClientArea().width;
		GC gc = e.gc;

		gc.setAntialias(SWT.ON);
		gc.setAdvanced(true);
		// The image goes at the top-left; the returned x is not used for text placement below.
		x = drawImage(gc, x, y);

		if(text != null)
		{
			gc.setFont(getFont());
			Point textExtent;
			try
			{
				// Measures through the application MVC factory. Any Throwable, including a failed
				// cast when the factory is not an SWTMVCFactory, falls back to gc.textExtent.
				textExtent = ((SWTMVCFactory)MVCFactory.getMVCFactory()).textExtent(gc, text);
			}
			catch (Throwable t)
			{
				// Fall back to the GC's own measurement
				textExtent = gc.textExtent(text);
			}
			if (enabled)
				gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
			else
				gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_GRAY));


			int textX;
			// Centres the text in p, or pins it to 0 when it is too wide or tall; e.g. p.x 100 and
			// a text width of 40 give textX 30.
			if (textExtent.x < p.x)
				textX = (p.x - textExtent.x) / 2;
			else
				textX = 0;
			int textY;
			if (textExtent.y < p.y)
				textY = (p.y - textExtent.y) / 2;
			else
				textY = 0;
			// The final true draws the text with a transparent background, so the image shows
			// through.
			gc.drawText(text, textX, textY, true);
		}
	}

	private int drawImage(GC gc, int x, int y)
	{
		// With no image, x is returned unchanged; otherwise x moves past the image plus
		// imagePadding, e.g. x 0, a 16-wide image and padding 4 give 20.
		if (curDisplayImage == null)
			return x;
		
		gc.drawImage(curDisplayImage, x, y);
		return x + curDisplayImage.getBounds().width + imagePadding;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// Reuses the cached size only for default hints with changed false and both cached values
		// positive; with no image the size is 0x0 and is never reused.
		if (wHint == -1 && hHint == -1 && !changed && lastWidth > 0 && lastHeight > 0)
			return new Point (lastWidth, lastHeight);
		int width = 0, height = 0;

		// E.g. a 32x24 image with padding 0 and innerMarginHeight 4 gives 32x32.
		if (image != null)
		{
			Rectangle bounds = this.image.getBounds();
            width = bounds.width + imagePadding;
            height = bounds.height + innerMarginHeight*2;
		}
		
		// Hints can only shrink the size, never grow it.
		if (wHint != -1 && width > wHint)
		{
			width = wHint;
		}
		if (hHint != -1 && height > hHint)
		{
			height = hHint;
		}
		// FIT overrides everything, hints included, with the raw image size.
		if (image != null && backgroundImageStyle == BG_IMAGE_FIT)	
		{
			width = image.getBounds().width;
			height = image.getBounds().height;
		}
		// Only unconstrained results are cached.
		if (wHint == -1 && hHint == -1)
		{
			lastWidth = width;
			lastHeight = height;
		}
		return new Point(width, height);
	}

	private void disposeGeneratedImages()
	{
		// Only images the button generated are disposed; caller-supplied ones are left to their
		// owner. Flags are reset so the getters regenerate on next need.
		if (selectedImageGenerated && selectedImage != null)
		{
			selectedImage.dispose();
			selectedImage = null;
		}
		if (disabledImageGenerated && disabledImage != null)
		{
			disabledImage.dispose();
			disabledImage = null;
		}
		selectedImageGenerated = false;
		disabledImageGenerated = false;
	}

	public void setImage(Image image)
	{
		// Clears the size cache and generated images so both rebuild from the new image.
		// Caller-supplied selected and disabled images are kept, and the previous default image is
		// not disposed.
		this.image = image;
		lastWidth = 0;
		lastHeight = 0;
		disposeGeneratedImages();
		selectImage();
		redraw();
	}

	public Image getImage()
	{
		return image;
	}

    public void setSelectedImage(Image selectedImage)
	{
		// A previously generated image is disposed before replacement. The new image belongs to
		// the caller and is never disposed here, and null lets getSelectedImage generate one
		// lazily.
		if (selectedImageGenerated && this.selectedImage != null)
			this.selectedImage.dispose();
		selectedImageGenerated = false;
		this.selectedImage = selectedImage;
		selectImage();
		redraw();
	}
    
    protected Image getSelectedImage()
    {
    	// Generated from the default image on first need and kept until the default image changes.
    	if (selectedImage == null && image != null)
    	{
    		// With no default image nothing is generated and null is returned, so selectImage
    		// keeps the default.
    		selectedImage = GraphicsUtils.generateSelectedDarkImage(getDisplay(), image);
    		selectedImageGenerated = true;
    	}
    	return selectedImage;
    }

    public void setDisabledImage(Image disabledImage)
    {
    	// Same ownership rule as setSelectedImage.
    	if (disabledImageGenerated && this.disabledImage != null)
    		this.disabledImage.dispose();
    	disabledImageGenerated = false;
    	this.disabledImage = disabledImage;
    	selectImage();
    	redraw();
    }

    public Image getDisabledImage()
    {
    	// Generated lazily from the default image and kept until setImage, setDisabledImage or
    	// dispose releases it.
    	if (disabledImage == null && image != null)
    	{
    		this.disabledImage = GraphicsUtils.generateDisabledImage(getDisplay(), image);
    		disabledImageGenerated = true;
    	}
    	return this.disabledImage;
    }
    
    protected void selectImage()
    {
    	// Priority runs default, then the selected image when pressed or toggled on, then the
    	// disabled image overriding both. The getters may generate images as a side effect.
    	curDisplayImage = image;
    	if((pressed || selected) && getSelectedImage() != null)
    	{
    		curDisplayImage = getSelectedImage();
    	}
    	if (enabled == false && this.getDisabledImage() != null)
    	{
    		curDisplayImage = getDisabledImage();
    	}
    }

	public void setImageStyle(int imageStyle)
	{
		this.imageStyle = imageStyle;
	}

	public int getImageStyle()
	{
		return imageStyle;
	}

	public void setBackgroundImageStyle(int backgroundImageStyle)
	{
		this.backgroundImageStyle = backgroundImageStyle;
	}

	public int getBackgroundImageStyle()
	{
		return backgroundImageStyle;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
        boolean oldSetting = this.enabled;
		this.enabled = enabled;
        // The key listener is attached or detached only when the enabled value actually changes;
        // image reselection and redraw happen on every call.
        if(oldSetting != enabled)
        {
            if(!enabled)
            {
                this.enabled = true;
                setTraversable(false);
                this.enabled = false;
            } else
            {
                setTraversable(true);
            }
        }
        
		selectImage();
		redraw();
	}

	/**
	 * Reports this class's own flag, not the Control's state, since super.setEnabled is not
	 * called.
	 */
	public boolean getEnabled()
	{
		return this.enabled;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setInnerMarginWidth(int innerMarginWidth)
	{
		// Negative values are ignored and the previous margin is kept.
		if (innerMarginWidth >= 0)
			this.innerMarginWidth = innerMarginWidth;
	}
	public int getInnerMarginWidth()
	{
		return innerMarginWidth;
	}
	public void setInnerMarginHeight(int innerMarginHeight)
	{
		if (innerMarginHeight >= 0)
			this.innerMarginHeight = innerMarginHeight;
	}
	public int getInnerMarginHeight()
	{
		return innerMarginHeight;
	}
	
	public void setRoundedCorners(boolean roundedCorners)
	{
		this.roundedCorners = roundedCorners;
	}
	
	public boolean hasRoundedCorners()
	{
		return roundedCorners;
	}
    
    public void setSelectionBorder(boolean selectionBorder)
    {
        this.selectionBorder = selectionBorder;
    }
    
    public boolean hasSelectionBorder()
    {
        return selectionBorder;
    }
    
    public void setBorderWidth(int borderWidth)
    {
        this.borderWidth = borderWidth;
    }
    public int getBorderWidth()
    {
        return this.borderWidth;
    }
    
    public boolean getSelection()
    {
        return selected;
    }
    
    public void setSelection(boolean selected)
    {
        // Ignored unless the style has SWT.TOGGLE; unlike a click, this fires no Selection event.
        if((getStyle() & SWT.TOGGLE) != 0)
        {
            this.selected = selected;
            selectImage();
            redraw();
        }
    }

	/**
	 * Returns the text on this button
	 */
	public String getText()
	{
		return text;
	}
	/**
	 * Sets the text on this button
	 */
	public void setText(String text)
	{
		// Only repaints; computeSize does not measure text, so the preferred size stays
		// image-based.
		this.text = text;
		redraw();
	}
	
	public void setImagePack(IndelibleSWTResources.ButtonIconIdentifier iconIdentifier)
	{
		// Looks up the image pack for the identifier from the shared resources, then applies it.
		setImagePack(IndelibleSWTResources.getImagesForButton(iconIdentifier));
	}
	
	public void setImagePack(ImageButtonImagePack imagePack)
	{
		// setImage runs first because it disposes generated images. The supplied selected and
		// disabled images follow, and any that are null are later generated from the default.
		setImage(imagePack.getDefaultImage());
		setSelectedImage(imagePack.getSelectedImage());
		setDisabledImage(imagePack.getDisabledImage());
	}
}
