/*
 * A TextureView that, once given a positive video size, keeps its measured width and derives the
 * height from the video's ratio. For example, 640 by 360 at 1080 px wide gives 1080 * 360 / 640 =
 * 607 px, rounded down.
 */
package ads.media;

import android.content.Context;
import android.view.TextureView;

public class VideoTextureView extends TextureView
	{
	private int videoWidth;
	private int videoHeight;

	public VideoTextureView(final Context context)
		{
		super(context);
		}

	public void setVideoSize(final int width, final int height)
		{
		videoWidth = width;
		videoHeight = height;
		requestLayout();
		}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
		{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0)
			{
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * videoHeight / videoWidth);
			}
		}
	}
