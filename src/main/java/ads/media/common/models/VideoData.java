/*
 * Holds a video's url, fixed at construction.
 */
package ads.media.common.models;

public class VideoData
	{
	public final String url;

	public VideoData(final String url)
		{
		this.url = url;
		}
	}
