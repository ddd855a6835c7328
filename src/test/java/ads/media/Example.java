/*
 * Walks a video ad through bindViews, a pause and unbindAll in a Robolectric activity. After each
 * step it prints the binder's mode, the player's state and resume position, whether the image,
 * icon and play button show, and the events the app heard. Only the image wait asserts anything.
 */
package ads.media;

import static ads.media.AdTestSupport.bitmapOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.media.common.models.VideoData;
import ads.media.ui.views.ImageBlock;
import ads.media.ui.views.VideoContainer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The example, in the app's part: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
	{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final VideoContainer container = new VideoContainer(activity);
	private final ImageBlock block = new ImageBlock(activity);
	private final AdTestSupport app = new AdTestSupport();

	@Test
	public void run() throws Exception
		{
		final File dir = Files.createTempDirectory("ad").toFile();
		final AdSlot slot = new AdSlot();
		slot.image = AdTestSupport.image(dir, "image", 320, 180);
		slot.icon = AdTestSupport.image(dir, "icon", 64, 64);
		// No file is read at this url; ShadowMediaPlayer plays the media info registered on the
		// next line, which is 5000 ms long and takes 100 ms to prepare.
		slot.videoBanner = new VideoBanner(new VideoData("file:/ad.mp4"), 320, 180);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:/ad.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 100));
		final LinearLayout adView = new LinearLayout(activity);
		final TextView title = new TextView(activity);
		title.setText("Ad title");
		adView.addView(container);
		adView.addView(block);
		adView.addView(title);
		activity.setContentView(adView);

		// With true as the last argument, the tests see play reported right at bind, without a
		// tap.
		final NativeViewBinder binder = new NativeViewBinder(slot, app, true);
		binder.videoViewRef = new WeakReference<>(adView);
		binder.bindViews(adView);
		// Waits for both downloads, then advances the looper 2000 ms so the 100 ms preparation and
		// the posted results finish before the first print.
		AdTestSupport.await(() -> slot.image.getBitmap() != null && slot.icon.getBitmap() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		print("bindViews", binder);
		binder.playVideo(false);
		print("playVideo(false)", binder);
		binder.unbindAll();
		print("unbindAll", binder);
		}

	private void print(final String step, final NativeViewBinder binder)
		{
		// isShown is true only when the button and all its ancestors are visible and it is
		// attached to a window.
		System.out.printf("%s: mode %d, video %d at %d ms, image %b, icon %b, play button %b, heard %s%n", step, binder.currentMode, binder.videoPlayer.state,
				binder.videoPlayer.resumePosition, bitmapOf(container.getImageView()) != null, bitmapOf(block.getImageView()) != null, container.getPlayButtonView().isShown(), app.events);
		}
	}
