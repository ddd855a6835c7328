/*
 * Frames a video ad: an image at the back, then a centered Play button and a progress bar on top.
 * NativeVideoController relies on this child order when it inserts its video view at index 1. Once
 * setMediaSize gives a positive size, measuring takes the width from the spec and the height from
 * the media's ratio; otherwise FrameLayout measures as usual.
 */
package ads.media.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ads.media.SizedImageView;

public class VideoContainer extends FrameLayout
	{
	private final SizedImageView imageView;
	private final Button playButton;
	private final ProgressBar progressBar;
	private int mediaWidth;
	private int mediaHeight;

	public VideoContainer(final Context context)
		{
		super(context);
		imageView = new SizedImageView(context);
		playButton = new Button(context);
		playButton.setText("Play");
		progressBar = new ProgressBar(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

	public ImageView getImageView()
		{
		return imageView;
		}

	public View getPlayButtonView()
		{
		return playButton;
		}

	public View getProgressBarView()
		{
		return progressBar;
		}

	public void setMediaSize(final int width, final int height)
		{
		mediaWidth = width;
		mediaHeight = height;
		requestLayout();
		}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
		{
		if (mediaWidth <= 0 || mediaHeight <= 0)
			{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
			}
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Both dimensions are then exact: 640 by 360 media at 1080 px wide makes the frame 1080 by
		// 1080 * 360 / 640 = 607 px.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width * mediaHeight / mediaWidth, MeasureSpec.EXACTLY));
		}
	}
