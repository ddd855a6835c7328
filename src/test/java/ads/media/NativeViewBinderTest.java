/*
 * Drives NativeViewBinder through each kind of slot in a Robolectric activity: a plain image, a
 * missing image, cards built into the container, an app-placed card slider, inline video, and the
 * call-to-action button and dialog. Each test's bind lays its views out with a ViewabilityView and
 * binds the root. The tests then move the main looper and window visibility by hand.
 */
package ads.media;

import static ads.media.AdTestSupport.await;
import static ads.media.AdTestSupport.bitmapOf;
import static ads.media.AdTestSupport.image;
import static ads.media.AdTestSupport.setWindowVisible;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.media.common.models.ImageData;
import ads.media.common.models.VideoData;
import ads.media.ui.views.ImageBlock;
import ads.media.ui.views.PromoCardSlider;
import ads.media.ui.views.VideoContainer;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NativeViewBinderTest
	{
	private static final String VIDEO = "file:/ads/video.mp4";
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AdTestSupport listener = new AdTestSupport();
	private final AdSlot slot = new AdSlot();
	private final LinearLayout root = new LinearLayout(activity);
	private final VideoContainer container = new VideoContainer(activity);
	private final TextView text = new TextView(activity);
	private final ViewabilityView viewability = new ViewabilityView(activity);
	/**
	 * Each stat list the binder's videoController reports, in order.
	 */
	private final List<List<String>> reported = new ArrayList<>();

	private NativeViewBinder bind(final NativeViewBinder binder, final View... views)
		{
		for (final View view : views)
			{
			root.addView(view);
			}
		root.setOrientation(LinearLayout.VERTICAL);
		binder.videoViewRef = new WeakReference<>(root);
		binder.videoController.callback = reported::add;
		binder.viewabilityRef = new WeakReference<>(viewability);
		// The viewability view tells videoController when setWindowVisible changes the root's
		// window.
		viewability.setViewabilityListener(binder.videoController);
		root.addView(viewability);
		activity.setContentView(root);
		binder.bindViews(root);
		return binder;
		}

	private static void idleFor(final int ms)
		{
		// Advances the paused main looper by ms, running whatever comes due, such as delayed stat
		// reports and player progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		}

	private void addCards()
		{
		for (int i = 0; i < 3; i++)
			{
			slot.getCards().add(new ImageData("card" + i, 300, 200));
			// Cards get bitmaps up front, so no download is tried for their bare-name urls.
			slot.getCards().get(i).setBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
			}
		}

	private void addVideo(final int duration)
		{
		// The shadow player takes 50 ms to prepare and finishes after duration ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(duration, 50));
		slot.videoBanner = new VideoBanner(new VideoData(VIDEO), 640, 360);
		}

	@Test
	public void bindsImageSlotAndUndoesIt() throws Exception
		{
		slot.image = image(folder.getRoot(), "image", 200, 100);
		slot.icon = image(folder.getRoot(), "icon", 0, 0);
		slot.iconBanner = new IconBanner(slot.icon);
		slot.statHolder.add("stat-url");
		slot.viewabilityData = 1000;
		final ImageBlock block = new ImageBlock(activity);
		final OverlayIconView overlay = new OverlayIconView(activity);
		final NativeViewBinder binder = new NativeViewBinder(slot, listener, false);
		binder.imageLoader.iconViewRef = new WeakReference<>(overlay);
		bind(binder, container, block, text, overlay);
		await(() -> slot.image.getBitmap() != null && slot.icon.getBitmap() != null);
		// Mode 0 is expected for a slot with an image and no video or cards.
		assertEquals(0, binder.currentMode);
		assertSame(slot.image.getBitmap(), bitmapOf(container.getImageView()));
		// The 200 by 100 image makes the container half as tall as it is wide.
		assertEquals(container.getWidth() / 2, container.getHeight());
		assertFalse(container.getPlayButtonView().isShown() || container.getProgressBarView().isShown());
		assertEquals(100, ((SizedImageView) block.getImageView()).imageWidth);
		container.performClick();
		text.performClick();
		// clickableViews stays null here, so clicks on both the container and the text reach the
		// app.
		assertEquals(List.of("click", "click"), listener.events);
		setWindowVisible(root, true);
		// Visibility alone reports nothing yet; the report waits viewabilityData, 1000 ms, of
		// looper time.
		assertTrue(reported.isEmpty());
		idleFor(1000);
		assertEquals(List.of(slot.statHolder), reported);

		binder.unbindAll();
		assertNull(bitmapOf(container.getImageView()));
		assertNull(bitmapOf(block.getImageView()));
		assertEquals(0xFFEEEEEE, ((ColorDrawable) container.getBackground()).getColor());
		assertFalse(container.hasOnClickListeners() || text.hasOnClickListeners() || root.hasOnClickListeners());
		assertEquals(View.GONE, overlay.getVisibility());
		}

	@Test
	public void fallbacksErrorsAndRules() throws Exception
		{
		// No file is written at this url, so the load fails and ImageLoader logs the url.
		slot.image = new ImageData(folder.getRoot().toURI() + "missing.png", 0, 0);
		slot.viewabilityData = 1000;
		final ImageBlock block = new ImageBlock(activity);
		final NativeViewBinder binder = new NativeViewBinder(slot, listener, false);
		// With an empty clickableViews set, binding adds no click listeners until hasUserSettings
		// is on and the container is bound again.
		binder.clickableViews = new HashSet<>();
		bind(binder, container, block, text);
		await(() -> ShadowLog.getLogsForTag("ads.media").toString().contains("missing.png"));
		assertNull(bitmapOf(container.getImageView()));
		// A 0 by 0 image still leaves the container 16:9, as width * 9 / 16 expects.
		assertEquals(container.getWidth() * 9 / 16, container.getHeight());
		assertNull(bitmapOf(block.getImageView()));
		assertFalse(container.hasOnClickListeners() || text.hasOnClickListeners());
		binder.hasUserSettings = true;
		binder.bindViews(container);
		assertTrue(container.hasOnClickListeners());
		setWindowVisible(root, true);
		binder.unbindAll();
		// unbindAll is expected to cancel the report pending since the window became visible, so
		// 1000 ms later nothing has arrived.
		idleFor(1000);
		assertTrue(reported.isEmpty());
		}

	@Test
	public void buildsSliderInContainerAndRestoresItsPosition()
		{
		addCards();
		slot.image = new ImageData("image", 16, 9);
		final NativeViewBinder binder = bind(new NativeViewBinder(slot, listener, false), container);
		idleFor(0);
		final CardSliderLayout slider = (CardSliderLayout) binder.findPromoSlider(container);
		final ViewGroup row = (ViewGroup) slider.getChildAt(0);
		// Mode 3 is expected when the cards sit in a slider built inside the container.
		assertEquals(3, binder.currentMode);
		assertEquals(3, row.getChildCount());
		assertEquals(container.getWidth() * 9 / 16, container.getHeight());
		// Transparent here, unlike the 0xFFEEEEEE background that unbindAll leaves.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) container.getBackground()).getColor());
		assertTrue(slider.isClickable());
		row.getChildAt(2).performClick();
		assertEquals(List.of("card 2"), listener.events);
		// The 250 offset must outlive unbindAll, which empties the row, and come back after
		// rebinding.
		slider.scrollTo(250, 0);
		binder.unbindAll();
		assertEquals(0, row.getChildCount());
		binder.bindViews(container);
		idleFor(0);
		// 4 children means one slider beside the image, play button and progress bar, not a second
		// slider.
		assertEquals(4, container.getChildCount());
		assertEquals(250, slider.getScrollX());
		}

	@Test
	public void promoCardSliderRebindsAfterUnbindAtItsPosition()
		{
		addCards();
		final PromoCardSlider slider = new PromoCardSlider(activity);
		final NativeViewBinder binder = bind(new NativeViewBinder(slot, listener, false), slider, container);
		// Mode 2 is expected when an app-placed PromoCardSlider is present; no slider is then
		// built in the container.
		assertEquals(2, binder.currentMode);
		assertNull(binder.findPromoSlider(container));
		// The test fills the slider itself so the row is wide enough to scroll.
		slider.setupCards(slot.getCards());
		idleFor(0);
		slider.scrollTo(250, 0);
		binder.unbindAll();
		idleFor(0);
		assertEquals(0, slider.getScrollX());
		binder.bindViews(root);
		assertSame(slider, binder.promoSliderRef.get());
		// Rebinding found the same slider, which unbindAll left at 0; the 250 returns only once
		// new cards and a layout follow.
		slider.setupCards(slot.getCards());
		idleFor(0);
		assertEquals(250, slider.getScrollX());
		}

	@Test
	public void playsPausesAndResumesWhereItWasHidden()
		{
		// 10000 ms of media, ready 50 ms after preparation starts.
		addVideo(10000);
		final NativeViewBinder binder = bind(new NativeViewBinder(slot, listener, false), container);
		setWindowVisible(root, true);
		final NativeVideoController player = binder.videoPlayer;
		assertEquals(1, binder.currentMode);
		assertEquals(container.getWidth() * 9 / 16, container.getHeight());
		// Index 1 is where NativeVideoController.bind puts the texture view.
		assertTrue(container.getChildAt(1) instanceof VideoTextureView);
		// With false passed, the video waits for a tap on the play button.
		assertEquals(View.VISIBLE, container.getPlayButtonView().getVisibility());
		container.getPlayButtonView().performClick();
		idleFor(1000);
		assertTrue(player.prepared && player.engine.isPlaying());
		assertEquals(1, player.state);
		// Binding the root again keeps the same player rather than building a new one.
		binder.bindViews(root);
		assertSame(player, binder.videoPlayer);
		container.performClick();
		binder.playVideo(false);
		assertEquals(4, player.state);
		assertEquals(View.VISIBLE, container.getPlayButtonView().getVisibility());
		// The order matters: play comes from the tap, click from the container, and pause from
		// playVideo(false).
		assertEquals(List.of("play", "click", "pause"), listener.events);

		container.getPlayButtonView().performClick();
		idleFor(1000);
		setWindowVisible(root, false);
		// With the window hidden, playVideo(true) is expected to leave the video paused with no
		// engine and its position saved.
		binder.playVideo(true);
		final int position = player.resumePosition;
		assertEquals(4, player.state);
		assertNull(player.engine);
		setWindowVisible(root, true);
		binder.playVideo(true);
		// After the 50 ms preparation, the new engine stands at the saved position.
		idleFor(50);
		assertEquals(1, player.state);
		assertEquals(position, player.engine.getPosition());
		// 10000 ms more runs the video to its end, which reports complete and shows the play
		// button again.
		idleFor(10000);
		assertEquals("complete", listener.events.get(listener.events.size() - 1));
		assertEquals(View.VISIBLE, container.getPlayButtonView().getVisibility());
		}

	@Test
	public void callToActionButtonTakesTextAndIconAndVideoPlaysItself()
		{
		addVideo(10000);
		slot.ctaBanner = new PromoVideoBanner(new VideoData(VIDEO), 640, 360);
		slot.ctaText = "Install";
		slot.ctaIcon = new ImageData("icon", 10, 10);
		slot.ctaIcon.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// With true passed, binding itself starts the video, so play is heard without a tap and
		// the play button stays gone.
		final NativeViewBinder binder = bind(new NativeViewBinder(slot, listener, true), container);
		final CallToActionButton button = container.findViewById(NativeViewBinder.VIEW_ID);
		assertEquals("Install", button.textView.getText().toString());
		assertSame(slot.ctaIcon.getBitmap(), bitmapOf(button.iconView));
		// 8 px of margin separates the text from the icon; with ctaIcon null after rebinding, it
		// drops to 0.
		assertEquals(8, ((LinearLayout.LayoutParams) button.textView.getLayoutParams()).leftMargin);
		assertEquals(View.GONE, container.getPlayButtonView().getVisibility());
		assertEquals(List.of("play"), listener.events);
		slot.ctaIcon = null;
		binder.bindViews(container);
		// Rebinding reuses the button found by VIEW_ID instead of adding another.
		assertSame(button, container.findViewById(NativeViewBinder.VIEW_ID));
		assertEquals(0, ((LinearLayout.LayoutParams) button.textView.getLayoutParams()).leftMargin);
		binder.unbindAll();
		assertNull(container.findViewById(NativeViewBinder.VIEW_ID));
		}

	@Test
	public void callToActionPlaysPromoInDialogUntilItEnds()
		{
		addVideo(3000);
		slot.ctaBanner = new PromoVideoBanner(new VideoData(VIDEO), 640, 360);
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects each shadow player as it is made; with no inline play before the click, index 0
		// is expected to be the dialog's.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		bind(new NativeViewBinder(slot, listener, false), container);
		container.findViewById(NativeViewBinder.VIEW_ID).performClick();
		// 100 ms covers the 50 ms preparation, so the dialog's player has started.
		idleFor(100);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof VideoDialog && dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// 3000 ms plays the video to its end: completion dismisses the dialog, the dismiss
		// releases the player to END, and the app hears dismiss.
		idleFor(3000);
		assertFalse(dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(List.of("dismiss"), listener.events);
		}
	}
