package ads.media.ui.views;

import android.content.Context;

import ads.media.CardSliderLayout;

/**
 * The card slider that an app places in its own layout.
 */
public class PromoCardSlider extends CardSliderLayout
	{
	public PromoCardSlider(final Context context)
		{
		super(context);
		}
	}
