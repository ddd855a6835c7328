/*
 * Shows image cards in a horizontally scrolling row and reports each tap to the listener by card
 * index. setupCards rebuilds the row from scratch and dispose empties it. The only saved state is
 * the scroll offset, kept in a Bundle under one key.
 */
package ads.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ads.media.common.models.ImageData;

import java.util.List;

/**
 * A restored scroll position waits for the next layout, when the cards are there again.
 */
public class CardSliderLayout extends HorizontalScrollView implements CardSliderView
	{
	private final LinearLayout row;
	private Listener listener;
	/**
	 * -1 means no offset is pending; any value of 0 or above is applied once and then reset.
	 */
	private int restoredScrollX = -1;

	public CardSliderLayout(final Context context)
		{
		super(context);
		row = new LinearLayout(context);
		addView(row);
		}

	@Override
	public void setPromoCardSliderListener(final Listener listener)
		{
		this.listener = listener;
		}

	@Override
	public Parcelable getState()
		{
		final Bundle state = new Bundle();
		state.putInt("scrollX", getScrollX());
		return state;
		}

	@Override
	public void restoreState(final Parcelable state)
		{
		// Expects the Bundle that getState made; any other Parcelable type throws
		// ClassCastException here.
		restoredScrollX = ((Bundle) state).getInt("scrollX");
		requestLayout();
		}

	@Override
	public void dispose()
		{
		row.removeAllViews();
		}

	@Override
	public View getView()
		{
		return this;
		}

	@Override
	public void setupCards(final List<ImageData> cards)
		{
		row.removeAllViews();
		for (int i = 0; i < cards.size(); i++)
			{
			// A final copy per pass, so each click lambda keeps its own index, for example 2 for
			// the third card.
			final int position = i;
			final SizedImageView card = new SizedImageView(getContext());
			card.setImageData(cards.get(i));
			card.setOnClickListener(view ->
				{
				// listener is read at tap time, so a listener set after setupCards still hears
				// taps.
				if (listener != null)
					{
					listener.onCardClick(position);
					}
				});
			row.addView(card);
			}
		}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
		{
		super.onLayout(changed, left, top, right, bottom);
		if (restoredScrollX >= 0)
			{
			scrollTo(restoredScrollX, 0);
			restoredScrollX = -1;
			}
		}
	}
