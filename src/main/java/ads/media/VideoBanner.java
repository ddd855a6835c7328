/*
 * Holds a video's media data, plus the width and height that players hand to
 * VideoTextureView.setVideoSize to shape the view.
 */
package ads.media;

import ads.media.common.models.VideoData;

public class VideoBanner
	{
	public final Object mediaData;
	public final int width;
	public final int height;

	public VideoBanner(final VideoData mediaData, final int width, final int height)
		{
		this.mediaData = mediaData;
		this.width = width;
		this.height = height;
		}

	public int getWidth()
		{
		return width;
		}

	public int getHeight()
		{
		return height;
		}
	}
