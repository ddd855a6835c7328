/*
 * A frame holding one SizedImageView, returned by getImageView so the binding code can show an
 * image in it.
 */
package ads.media.ui.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ads.media.SizedImageView;

public class ImageBlock extends FrameLayout
	{
	private final SizedImageView imageView;

	public ImageBlock(final Context context)
		{
		super(context);
		imageView = new SizedImageView(context);
		addView(imageView);
		}

	public ImageView getImageView()
		{
		return imageView;
		}
	}
