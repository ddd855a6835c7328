/*
 * Describes an image by url and declared size, and caches its decoded bitmap, which stays null
 * until a loader or caller sets it.
 */
package ads.media.common.models;

import android.graphics.Bitmap;

public class ImageData
	{
	public final String url;
	public final int width;
	public final int height;
	private Bitmap bitmap;

	public ImageData(final String url, final int width, final int height)
		{
		this.url = url;
		this.width = width;
		this.height = height;
		}

	public Bitmap getBitmap()
		{
		return bitmap;
		}

	public void setBitmap(final Bitmap bitmap)
		{
		this.bitmap = bitmap;
		}
	}
