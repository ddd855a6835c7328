/*
 * Adds to SliderView what a host needs to place a card slider: its view, state restore, card setup
 * and visibility.
 */
package ads.media;

import android.os.Parcelable;
import android.view.View;

import ads.media.common.models.ImageData;

import java.util.List;

public interface CardSliderView extends SliderView
	{
	View getView();

	void restoreState(Parcelable state);

	void setupCards(List<ImageData> cards);

	void setVisibility(int visibility);
	}
