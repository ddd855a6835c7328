/*
 * A VideoBanner subtype for call-to-action promo video, adding no state of its own.
 */
package ads.media;

import ads.media.common.models.VideoData;

public class PromoVideoBanner extends VideoBanner
	{
	public PromoVideoBanner(final VideoData mediaData, final int width, final int height)
		{
		super(mediaData, width, height);
		}
	}
