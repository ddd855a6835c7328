/*
 * Carries one ad's content in public fields that callers set and read directly. Only the card list
 * is private, and getCards returns that same live list, which callers fill in place.
 */
package ads.media;

import ads.media.common.models.ImageData;

import java.util.ArrayList;
import java.util.List;

public class AdSlot
	{
	public ImageData image;
	public ImageData icon;
	public ImageData ctaIcon;
	public String ctaText;
	public VideoBanner videoBanner;
	public PromoVideoBanner ctaBanner;
	public IconBanner iconBanner;
	public final List<String> statHolder = new ArrayList<>();
	public int viewabilityData;
	private final List<ImageData> cards = new ArrayList<>();

	public List<ImageData> getCards()
		{
		return cards;
		}
	}
