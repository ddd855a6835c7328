/*
 * Test helpers. events collects one word per listener call, in arrival order. image writes a PNG
 * that ImageLoader can read through a file url. await and setWindowVisible move the main looper
 * along, and bitmapOf reads back what an ImageView shows.
 */
package ads.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import ads.media.common.models.ImageData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's part: a listener that records what it is told, image files to load.
 */
public class AdTestSupport implements NativeViewBinder.ViewBinderListener
	{
	public final List<String> events = new ArrayList<>();

	public static ImageData image(final File dir, final String name, final int width, final int height) throws IOException
		{
		final File file = new File(dir, name + ".png");
		try (final FileOutputStream out = new FileOutputStream(file))
			{
			// The file is always a 40 by 30 bitmap; width and height only set the declared size on
			// the ImageData.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		return new ImageData(file.toURI().toString(), width, height);
		}

	public static void await(final BooleanSupplier done) throws InterruptedException
		{
		// Polls up to 200 times, 10 ms apart, for about two seconds, idling the main looper each
		// time so ImageLoader's posted results run. The assert then fails the test if done never
		// came true.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			}
		assertTrue(done.getAsBoolean());
		}

	/**
	 * Robolectric leaves a window's app visibility off; this plays the window manager's part.
	 */
	public static void setWindowVisible(final View view, final boolean visible)
		{
		ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, visible));
		// Runs the tasks due now, such as visibility callbacks; delayed ones, like a stat report,
		// still wait.
		shadowOf(Looper.getMainLooper()).idle();
		}

	public static Bitmap bitmapOf(final ImageView view)
		{
		// Null when there is no drawable; any drawable is taken to be a BitmapDrawable, as
		// setImageBitmap makes.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
		}

	@Override
	public void onClick(final View view)
		{
		events.add("click");
		}

	@Override
	public void onDialogDismiss()
		{
		events.add("dismiss");
		}

	@Override
	public void onVideoPlay()
		{
		events.add("play");
		}

	@Override
	public void onVideoPause()
		{
		events.add("pause");
		}

	@Override
	public void onVideoComplete()
		{
		events.add("complete");
		}

	@Override
	public void onCardClick(final int position)
		{
		events.add("card " + position);
		}
	}
