/*
 * Shows an ImageData and sizes itself from the image's declared width and height. setImageData
 * shows a cached bitmap at once, or hands the view to ImageLoader. Null data clears both the
 * picture and the declared size, so measuring falls back to ImageView's own.
 */
package ads.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import ads.media.common.models.ImageData;

public class SizedImageView extends ImageView
	{
	public int imageWidth;
	public int imageHeight;

	public SizedImageView(final Context context)
		{
		super(context);
		}

	public void setImageData(final ImageData imageData)
		{
		if (imageData == null)
			{
			imageWidth = 0;
			imageHeight = 0;
			setImageBitmap(null);
			return;
			}
		imageWidth = imageData.width;
		imageHeight = imageData.height;
		final Bitmap bitmap = imageData.getBitmap();
		setImageBitmap(bitmap);
		if (bitmap == null)
			{
			ImageLoader.load(imageData, this);
			}
		}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
		{
		if (imageWidth <= 0 || imageHeight <= 0)
			{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
			}
		final int width = resolveSize(imageWidth, widthMeasureSpec);
		// Keeps the declared ratio: with 320 by 180 declared and a width resolved to 640 px, the
		// height is 640 * 180 / 320 = 360 px.
		setMeasuredDimension(width, width * imageHeight / imageWidth);
		}
	}
