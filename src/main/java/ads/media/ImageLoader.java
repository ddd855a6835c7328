/*
 * Downloads images one at a time on a single background thread and hands each result back on the
 * main thread. A decoded bitmap is always cached on its ImageData. The view gets it only if it
 * still waits on that same ImageData, so after a later load or a cancel, a stale result skips the
 * view. A failed read or decode leaves the bitmap null, and a view that is still waiting is then
 * cleared.
 */
package ads.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import ads.media.common.models.ImageData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * waiting, touched on the main thread only, maps each view to the data it is to show.
 */
public final class ImageLoader
	{
	/**
	 * Weak keys let a view that is dropped while its download runs be garbage collected.
	 */
	private static final Map<ImageView, ImageData> waiting = new WeakHashMap<>();
	private static final Executor executor = Executors.newSingleThreadExecutor();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void load(final ImageData imageData, final ImageView view)
		{
		waiting.put(view, imageData);
		executor.execute(() ->
			{
			Bitmap bitmap = null;
			try (final InputStream in = new URL(imageData.url).openStream())
				{
				bitmap = BitmapFactory.decodeStream(in);
				}
			catch (final IOException e)
				{
				DebugLog.error("Unable to load image " + imageData.url + ": " + e);
				}
			final Bitmap loaded = bitmap;
			handler.post(() ->
				{
				if (loaded != null)
					{
					imageData.setBitmap(loaded);
					}
				if (waiting.remove(view, imageData))
					{
					view.setImageBitmap(loaded);
					}
				});
			});
		}

	public static void cancel(final ImageData imageData, final ImageView view)
		{
		waiting.remove(view, imageData);
		}
	}
