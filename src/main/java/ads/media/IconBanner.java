/*
 * Wraps a single image, set once at construction and never changed.
 */
package ads.media;

import ads.media.common.models.ImageData;

public class IconBanner
	{
	public final ImageData image;

	public IconBanner(final ImageData image)
		{
		this.image = image;
		}
	}
