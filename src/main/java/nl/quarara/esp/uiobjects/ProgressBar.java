package nl.quarara.esp.uiobjects;

/**
 * A Progress bar
 *
 *<em>Description:</em><br> 
 *A progress bar object
 *<p>
 */

public class ProgressBar extends UIObject
{
	/** Serialver UID for java objects. */
	private static final long serialVersionUID = -6831280848678726287L;

	public static String ATTRIBUTE_WIDTH = "width";
	public boolean highLight = false;
	public boolean smooth = false;
	public int width, progressStart, progressEnd; 
	
	protected static final String TAG = "progress-bar";

	/**
	 * Constructor
	 * @param width, the width of progressBar
	 * @param highLight, whether the progress bar is highlighted
	 * @param smooth, whether the progress bar is drawn smoothly
	 */
	public ProgressBar(int width, boolean highLight, boolean smooth )
	{
		this.width = width;
		this.highLight = highLight;
		this.smooth = smooth;
	}

	/*
	 *@see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return TAG;
	}

	/**
	 * returns the HighLight variable
	 * @return boolean highLight
	 */
	public boolean isHighLight()
	{
		return highLight;
	}

	/**
	 * sets the highlight variable
	 * @param highLight The highLight to set.
	 */
	public void setHighLight(boolean highLight)
	{
		this.highLight = highLight;
	}

	/**
	 * returns the smooth variable
	 * @return Returns the smooth.
	 */
	public boolean isSmooth()
	{
		return smooth;
	}

	/**
	 * sets the smooth variable
	 * @param smooth The smooth to set.
	 */
	public void setSmooth(boolean smooth)
	{
		this.smooth = smooth;
	}

	/**
	 * Function to determine the ProgressBar width
	 * @return int width
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Function to set the ProgressBar width
	 * @param width The width to set.
	 */
	public void setWidth(int width)
	{
		this.width = width;
		setModified();
	}
	
	/**
	 * sets the progressstart and progressend variables, in - out 
	 * @param start
	 * @param end
	 */
	public void setProgressFromTo( int start, int end )
	{
		if (end < start)
			start = end;
		progressStart = start;
		progressEnd = end;
		setModified();
	}
	
	public int getProgressStart()
	{
		return progressStart;
	}
	public int getProgressEnd()
	{
		return progressEnd;
	}
	/**
	 * sets the progress variable, sets to start to end and then updates the end pos
	 * @param progress
	 */
	public void setProgress(int progress)
	{
		progressStart = progressEnd;
		progressEnd = progress;
		setModified();
	}

}
