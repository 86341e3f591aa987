package com.qualatia.util.windows;

/**
 * Shows notification balloons from the tray icon. A click on a clickable balloon is reported to
 * the owner.
 */
public class WindowsShell
{
	static
	{
		System.loadLibrary("prosoftcore");
	}

	/**
	 * The icon shown in a balloon, with its Win32 NIIF value.
	 */
	public enum BalloonIcon
	{
		Info(1), Error(3);

		private int niifValue;

		BalloonIcon(int niifValue)
		{
			this.niifValue = niifValue;
		}

		public int getValue()
		{
			return niifValue;
		}
	}

	private BalloonClickEvent owner;

	public WindowsShell(BalloonClickEvent owner)
	{
		this.owner = owner;
	}

	public void ShowBalloon(String title, String text, BalloonIcon icon, boolean clickable)
	{
		ShowBalloon(title, text, icon.getValue(), clickable);
	}

	private native void ShowBalloon(String title, String text, int niifIcon, boolean clickable);

	/**
	 * Called from the native side when the user clicks the balloon.
	 */
	void balloonClicked()
	{
		if (owner != null)
			owner.OnBalloonClick();
	}
}
