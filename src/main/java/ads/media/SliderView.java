/*
 * The slider contract: a card-click listener, saved state and disposal.
 */
package ads.media;

import android.os.Parcelable;

public interface SliderView
	{
	void setPromoCardSliderListener(Listener listener);

	Parcelable getState();

	void dispose();

	interface Listener
		{
		void onCardClick(int position);
		}
	}
