/*
 * Binds an ad slot's content onto a host view tree and later undoes the binding. bindViews walks
 * the tree recursively and acts on each view by its type. A promo card slider gets the listener
 * and any saved state. A video container gets a card slider, a video player or a still image, plus
 * an optional call-to-action button. An image block gets the icon, and other views get the click
 * listener. Fields record the mode, weak references to bound views and the slider's saved state.
 * playVideo drives the bound player when visibility changes, and unbindAll releases listeners,
 * image loads and added children, keeping slider state so a later bindViews can restore it.
 */
package ads.media;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.notify.AppUtils;
import ads.media.common.models.ImageData;
import ads.media.common.models.VideoData;
import ads.media.ui.views.ImageBlock;
import ads.media.ui.views.PromoCardSlider;
import ads.media.ui.views.VideoContainer;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeViewBinder
	{
	// View id of the call to action button inside VideoContainer
	public static final int VIEW_ID;

	/**
	 * The id is generated once per process and shared by every binder, so findViewById in any
	 * container finds a call-to-action button added by any instance.
	 */
	static
		{
		final AtomicInteger viewIdGenerator = UiUtils.viewIdGenerator;
		VIEW_ID = View.generateViewId();
		}

	/**
	 * Fixed at construction; true only when autoplay was requested, AppUtils reports a player and
	 * the MediaPlayer class loads.
	 */
	public final boolean autoplayAllowed;
	/**
	 * True when the slot has at least one card; this decides whether a VideoContainer shows a card
	 * slider or an image or video.
	 */
	public final boolean hasCards;
	public final BannerStatTracker videoController;
	// Common
	public int currentMode;
	// Video & Video container
	public boolean hasVideo;
	/**
	 * Created lazily on the first VideoContainer bind that has video data, then reused on later
	 * binds; playVideo and unbindAll act through it.
	 */
	public NativeVideoController videoPlayer;
	/**
	 * Sticky: once the 16:9 fallback is chosen, applyAspectRatio keeps using it for this binder
	 * even if later image data has a real size.
	 */
	public boolean defaultRatioUsed;
	public boolean isVideoContainer;
	// Image block
	public boolean isImageBlock;
	public boolean sizeAdjusted;
	public final ViewBinderListener listener;
	public final OverlayIconController imageLoader;
	/**
	 * When set, the slider view and the image-only container stay clickable even though an
	 * explicit clickable list exists.
	 */
	public boolean hasUserSettings;
	// PromoCards
	public Parcelable savedState;
	public final AdSlot adSlot;
	/**
	 * When non-null, bindViews sets no listener on generic views and unbindAll clears listeners
	 * only on these views; when null, the whole tree is made clickable.
	 */
	public HashSet<WeakReference<View>> clickableViews;
	/**
	 * Root of the bound tree; its context is handed to the player, and unbindAll walks it to clear
	 * listeners.
	 */
	public WeakReference<View> videoViewRef;
	public WeakReference<VideoContainer> videoContainerRef;
	public WeakReference<SliderView> promoSliderRef;
	public WeakReference<ViewabilityView> viewabilityRef;

	public NativeViewBinder(final AdSlot nativeAdSlot, final ViewBinderListener listener, boolean autoplay)
		{
		this.listener = listener;
		adSlot = nativeAdSlot;
		// getCards() must not return null, or construction throws.
		hasCards = (nativeAdSlot.getCards().size() > 0);
		boolean playerAvailable = false;
		if (autoplay && AppUtils.isVideoPlayerAvailable())
			{
			try
				{
				// Autoplay is also disabled if the platform media player class cannot be loaded.
				Class.forName("android.media.MediaPlayer");
				playerAvailable = true;
				}
			catch (final ClassNotFoundException e)
				{
				// player class is missing, no autoplay
				}
			}
		autoplayAllowed = playerAvailable;
		VideoBanner video = adSlot.videoBanner;
		// Video counts only when both the banner and its media data exist.
		hasVideo = (video != null && video.mediaData != null);
		imageLoader = new OverlayIconController(nativeAdSlot.iconBanner);
		// The last argument is true when the slot has no video banner.
		videoController = new BannerStatTracker(nativeAdSlot.statHolder, nativeAdSlot.viewabilityData, video == null);
		}

	/**
	 * Opens the banner's video in a dialog. The controller holds only a weak reference to the
	 * dialog. If show() throws, the controller is released so it keeps nothing alive.
	 */
	public final void bindVideoDialog(final View placeToBindVideoPlayer, final PromoVideoBanner videoBanner)
		{
		final VideoDialogController dialogController = new VideoDialogController(videoBanner);
		dialogController.listener = listener;
		final Context context = placeToBindVideoPlayer.getContext();
		final Dialog dialog = new VideoDialog(dialogController, context);
		dialogController.dialogRef = new WeakReference<>(dialog);
		try
			{
			dialog.show();
			}
		catch (final Exception e)
			{
			e.printStackTrace();
			DebugLog.error("Unable to start video dialog! Check myTarget MediaAdView, maybe it was created with non-Activity context");
			dialogController.release();
			}
		}

	/**
	 * Detaches the viewability listener and drops the reference; a second call returns at once
	 * because the reference is already null.
	 */
	public final void unregisterViewability()
		{
		if (viewabilityRef == null)
			{
			return;
			}
		final ViewabilityView vb = viewabilityRef.get();
		if (vb != null)
			{
			vb.setViewabilityListener(null);
			}
		viewabilityRef.clear();
		viewabilityRef = null;
		}

	/**
	 * Searches only direct children and returns the first SliderView, cast to CardSliderView. It
	 * returns null whenever the slot has no cards.
	 */
	public final CardSliderView findPromoSlider(final VideoContainer container)
		{
		if (!hasCards)
			{
			return null;
			}

		for (int j = 0; j < container.getChildCount(); j++)
			{
			final View child = container.getChildAt(j);
			if (child instanceof SliderView)
				{
				return (CardSliderView) child;
				}
			}
		return null;
		}

	public final void bindViews(final View view)
		{
		if (view instanceof ViewGroup)
			{
			// A PromoCardSlider is bound on its own as mode 2, and its children are not visited.
			if (hasCards && view instanceof PromoCardSlider)
				{
				final PromoCardSlider promoCardSlider = (PromoCardSlider) view;
				currentMode = 2;
				promoCardSlider.setPromoCardSliderListener(listener);
				if (savedState != null)
					{
					promoCardSlider.restoreState(savedState);    // have to restore state after set listener
					}
				promoSliderRef = new WeakReference<>(promoCardSlider);
				// We don't need to continue for PromoCardSlider.
				return;
				}
			else if (view instanceof VideoContainer)
				{
				isVideoContainer = true;
				final VideoContainer container = (VideoContainer) view;
				videoContainerRef = new WeakReference<>(container);
				final ImageData imageData = adSlot.image;

				// With cards, the container's aspect ratio follows the slot image and a full-size
				// slider covers it.
				if (hasCards)
					{
					applyAspectRatio(container, imageData);

					if (currentMode != 2)
						{
						// currentMode = 2 PromoCardSlider is already created and initialized.
						currentMode = 3;
						final Context context = container.getContext();
						// Check if we know slider
						CardSliderView promoSlider = findPromoSlider(container);
						// The slider is added only once; unbindAll hides it rather than removing
						// it, so a rebind finds and reuses it.
						if (promoSlider == null)
							{
							promoSlider = new CardSliderLayout(context);
							View sliderView = promoSlider.getView();
							container.addView(sliderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							}
						if (savedState != null)
							{
							promoSlider.restoreState(savedState);
							}
						// Clickable when there is no explicit clickable list, or when user
						// settings override it.
						promoSlider.getView().setClickable(clickableViews == null || hasUserSettings);
						promoSlider.setupCards(adSlot.getCards());
						promoSlider.setPromoCardSliderListener(listener);
						// unbindAll later restores the opaque 0xFFEEEEEE placeholder background.
						container.setBackgroundColor(Color.TRANSPARENT);
						promoSlider.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					// The container's image view is assumed to be a SizedImageView; any other type
					// throws ClassCastException.
					final SizedImageView imageView = (SizedImageView) container.getImageView();
					if (imageData != null)
						{
						final Bitmap bitmap = imageData.getBitmap();
						if (bitmap != null)
							{
							// use already loaded image bitmap
							imageView.setImageBitmap(bitmap);
							}
						else
							{
							// Cleared before the asynchronous load so a bitmap from an earlier
							// binding is not shown meanwhile.
							imageView.setImageBitmap(null);
							// load and cache using image loader
							ImageLoader.load(imageData, imageView);
							}
						}
					else
						{
						imageView.setImageBitmap(null);
						}

					CallToActionButton callToActionButton = null;
					PromoVideoBanner ctaBanner = adSlot.ctaBanner;
					if (ctaBanner != null)
						{
						// Reuses a button already in the container so repeated binds do not add a
						// second one.
						callToActionButton = container.findViewById(VIEW_ID);
						if (callToActionButton == null)
							{
							callToActionButton = new CallToActionButton(container.getContext());
							callToActionButton.setId(VIEW_ID);
							container.addView(callToActionButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							}
						final ImageData ctaIcon = adSlot.ctaIcon;
						callToActionButton.textView.setText(adSlot.ctaText);
						callToActionButton.iconView.setImageData(ctaIcon);
						((LinearLayout.LayoutParams) callToActionButton.textView.getLayoutParams()).leftMargin = ctaIcon == null ? 0
										: UiUtils.dpToPx(4, callToActionButton.getContext()) * 2;
						// The click goes to a listener that holds this binder and the
						// call-to-action banner.
						callToActionButton.setOnClickListener(new CallToActionClickListener(this, ctaBanner));
						}

					if (hasVideo)
						{
						// When a call-to-action button exists, the player hides both its play
						// button and its controls.
						final boolean hideVideoControls = callToActionButton != null;
						currentMode = 1;
						final VideoBanner videoBanner = adSlot.videoBanner;
						VideoData videoData = null;
						// Apply the video dimensions to VideoContainer.
						if (videoBanner != null)
							{
							container.setMediaSize(videoBanner.getWidth(), videoBanner.getHeight());
							videoData = (VideoData) videoBanner.mediaData;
							}
						// The player is built once; later binds only rewire its listeners and
						// reattach it to the container.
						if (videoPlayer == null && videoData != null)
							{
							videoPlayer = new NativeVideoController(adSlot, videoBanner, videoData, autoplayAllowed);
							}
						if (videoPlayer != null)
							{
							container.setOnClickListener(new VideoContainerClickListener(this));

							final NativeVideoController player = videoPlayer;
							player.listener = listener;
							player.playButtonHidden = hideVideoControls;
							player.controlsHidden = hideVideoControls;
							player.clickListener = this.listener;

							// The context comes from the root view; it is null if the root was
							// never set or has been collected.
							View parent = null;
							if (videoViewRef != null)
								{
								parent = videoViewRef.get();
								}
							Context context = null;
							if (parent != null)
								{
								context = parent.getContext();
								}
							player.bind(container, context);
							}
						}
					else
						{
						// Image-only mode 0: play button and progress bar are hidden, and only the
						// image shows.
						applyAspectRatio(container, imageData);
						currentMode = 0;
						container.getImageView().setVisibility(View.VISIBLE);
						container
										.getPlayButtonView()
										.setVisibility(View.GONE);
						container.getProgressBarView().setVisibility(View.GONE);
						if (clickableViews == null || hasUserSettings)
							{
							container.setOnClickListener(listener);
							}
						}
					}
				}
			else if (view instanceof ImageBlock)
				{
				isImageBlock = true;
				final ImageBlock imageBlock = ((ImageBlock) view);
				final ImageView imageBlockView = imageBlock.getImageView();
				if (imageBlockView instanceof SizedImageView)
					{
					final ImageData imageData = adSlot.icon;
					if (imageData != null)
						{
						final Bitmap bitmap = imageData.getBitmap();

						// Non-positive dimensions fall back to 100x100; for example, an icon
						// reported as 0x50 is sized 100x100, while 64x64 keeps 64x64.
						final int width = imageData.width;
						final int height = imageData.height;
						int imageWidth = 100;
						int imageHeight = 100;

						if (width > 0 && height > 0)
							{
							imageWidth = width;
							imageHeight = height;
							}
						((SizedImageView) imageBlockView).imageWidth = imageWidth;
						((SizedImageView) imageBlockView).imageHeight = imageHeight;
						if (bitmap == null)
							{
							// load and cache using image loader
							ImageLoader.load(imageData, imageBlockView);
							}
						else
							{
							imageBlockView.setImageBitmap(bitmap);
							}
						}
					else
						{
						imageBlockView.setImageBitmap(null);
						((SizedImageView) imageBlockView).imageWidth = 0;
						((SizedImageView) imageBlockView).imageHeight = 0;
						}
					}
				}
			else
				{
				// A generic group is made clickable itself, then each child is bound recursively
				// with the same type dispatch.
				if (clickableViews == null)
					{
					view.setOnClickListener(listener);
					}
				final ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++)
					{
					final View childView = vg.getChildAt(i);
					if (childView != null)
						{
						bindViews(childView);
						}
					}
				}
			}
		else if (view instanceof OverlayIconView)
			{
			// overlay icon views keep their own click handling
			}
		else
			{
			// A leaf view gets the shared click listener unless an explicit clickable list exists.
			if (clickableViews == null)
				{
				view.setOnClickListener(listener);
				}
			}
		}

	/**
	 * Sizes the container from the image. For example, 1200x628 gives setMediaSize(1200, 628).
	 * 0x628 gives 16:9 and sets the sticky flag. A null image gives 0x0.
	 */
	public final void applyAspectRatio(final VideoContainer container, final ImageData imageData)
		{
		if (imageData != null)
			{
			final int width = imageData.width;
			final int height = imageData.height;

			if (defaultRatioUsed || width <= 0 || height <= 0)
				{
				container.setMediaSize(16, 9);
				defaultRatioUsed = true;
				}
			else
				{
				container.setMediaSize(width, height);
				}
			}
		else
			{
			container.setMediaSize(0, 0);
			}
		}

	/**
	 * Reverses generic bindings. Slider and video container subtrees are skipped because unbindAll
	 * resets them through their stored references. An image block also has its pending icon load
	 * cancelled.
	 */
	public final void unbindViews(final View view)
		{
		if (view instanceof ViewGroup)
			{
			if (view instanceof ImageBlock)
				{
				final ImageBlock imageBlock = (ImageBlock) view;
				imageBlock.setOnClickListener(null);
				final ImageView imageView = imageBlock.getImageView();
				imageView.setImageBitmap(null);
				if (imageView instanceof SizedImageView)
					{
					((SizedImageView) imageView).imageWidth = 0;
					((SizedImageView) imageView).imageHeight = 0;
					}
				final ImageData image = adSlot.icon;
				if (image != null)
					{
					ImageLoader.cancel(image, imageView);
					}
				}
			else if (!(view instanceof SliderView) && !(view instanceof VideoContainer))
				{
				final ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++)
					{
					final View childView = vg.getChildAt(i);
					if (childView != null)
						{
						unbindViews(childView);
						}
					}
				// Children are cleared first, then the group's own listener.
				vg.setOnClickListener(null);
				}
			}
		else
			{
			view.setOnClickListener(null);
			}
		}

	/**
	 * With seekingOnScroll true, playback follows the container's window visibility: a hidden
	 * container stops the player, and a visible one with an inactive player is rebound and
	 * resumed. With false, the player simply pauses.
	 */
	public final void playVideo(final boolean seekingOnScroll)
		{
		final NativeVideoController player = videoPlayer;
		if (player != null)
			{
			if (seekingOnScroll)
				{
				final VideoContainer playerContainer = player.getVideoContainer();
				if (playerContainer == null)
					{
					DebugLog.debug("Trying to play video in unregistered view");
					player.stop();
					}
				else if (playerContainer.getWindowVisibility() != View.VISIBLE)
					{
					// In state 1 the engine position is saved to resumePosition before stopping,
					// so a later resume can continue from it; in any other state the player is
					// only stopped.
					if (player.state == 1)
						{
						// remember the position and switch to the paused state
						final VideoEngine engine = player.engine;
						if (engine != null)
							{
							player.resumePosition = engine.getPosition();
							}
						player.stop();
						player.state = 4;
						player.active = false;
						player.handlePause();
						}
					else
						{
						player.stop();
						}
					}
				else if (!player.active)
					{
					// visible again: rebind and resume
					final WeakReference<Context> contextRef = player.contextRef;
					Context context = null;
					if (contextRef != null)
						{
						context = contextRef.get();
						}
					// The player is rebound only if its stored context has not been collected.
					if (context != null)
						{
						player.bind(playerContainer, context);
						}
					player.active = true;

					VideoTextureView videoView = null;
					// The video surface is expected as the container's child at index 1; if it is
					// not there, playback is stopped.
					if (playerContainer.getChildAt(1) instanceof VideoTextureView)
						{
						videoView = (VideoTextureView) playerContainer.getChildAt(1);
						}
					if (videoView == null)
						{
						player.stop();
						}
					else
						{
						// Need to check that current engine is same as engine for this object
						final VideoEngine currentEngine = player.engine;
						// An engine playing a different source belongs to another player, so this
						// player stops.
						if (currentEngine != null && !player.source.equals(currentEngine.getSource()))
							{
							player.stop();
							}

						// Engine not prepared yet
						if (!player.prepared)
							{
							if (!player.playButtonHidden)
								{
								playerContainer.getPlayButtonView().setVisibility(View.VISIBLE);
								}
							playerContainer.getProgressBarView().setVisibility(View.GONE);
							}
						// A ready engine is reused by attaching the surface and resuming;
						// otherwise playback starts anew on the surface.
						if (player.prepared && !player.started)
							{
							// Engine prepared, start playing
							final VideoEngine engine = player.engine;
							if (engine != null && engine.isReady())
								{
								player.engine.setVideoView(videoView);
								videoView.setVideoSize(player.banner.width, player.banner.height);
								player.engine.setListener(player);
								player.engine.resume();
								}
							else
								{
								player.startPlayback(videoView, true);
								}
							player.onPlaybackStarted();
							}
						}
					}
				}
			else
				{
				player.pause();
				}
			}

		}

	/**
	 * The steps run in order: tracking stops, the player unbinds, slider state is saved, the
	 * container is reset, viewability is removed, click listeners are cleared, the overlay icon is
	 * released and the root reference is dropped last. The root is read first because later steps
	 * still need it.
	 */
	public void unbindAll()
		{
		videoController.stopTracking();
		videoController.callback = null;
		View groupView = null;
		if (videoViewRef != null)
			{
			groupView = videoViewRef.get();
			}
		final NativeVideoController player = videoPlayer;
		if (player != null)
			{
			player.unbind();
			}
		if (promoSliderRef != null)
			{
			final SliderView promoSlider = promoSliderRef.get();
			if (promoSlider != null)
				{
				promoSlider.setPromoCardSliderListener(null);
				// Kept so the next bindViews can restore the slider's position.
				savedState = promoSlider.getState();
				promoSlider.dispose();
				}
			promoSliderRef = null;
			}

		if (videoContainerRef != null)
			{
			final VideoContainer container = videoContainerRef.get();
			if (container != null)
				{
				final ImageData image = adSlot.image;
				final SizedImageView imageView = (SizedImageView) container.getImageView();
				if (image != null)
					{
					ImageLoader.cancel(image, imageView);
					}
				container.getProgressBarView().setVisibility(View.GONE);
				container.getPlayButtonView().setVisibility(View.GONE);
				imageView.setImageData(null);
				container.setMediaSize(0, 0);
				container.setOnClickListener(null);
				// Restores the opaque gray placeholder that binding replaced with transparent.
				container.setBackgroundColor(0xFFEEEEEE);

				final SliderView promoSlider = findPromoSlider(container);
				if (promoSlider != null)
					{
					savedState = promoSlider.getState();
					promoSlider.dispose();
					((View) promoSlider).setVisibility(View.GONE);
					}
				CallToActionButton callToActionButton = container.findViewById(VIEW_ID);
				if (callToActionButton != null)
					{
					// The button is removed, so the next bind creates a fresh one.
					container.removeView(callToActionButton);
					}
				}
			videoContainerRef = null;
			}

		unregisterViewability();
		// With an explicit list only those views are cleared; otherwise the whole tree is walked
		// by unbindViews.
		if (clickableViews != null)
			{
			for (final WeakReference<View> reference : clickableViews)
				{
				if (reference != null)
					{
					final View view = reference.get();
					if (view != null)
						{
						view.setOnClickListener(null);
						}
					}
				}
			clickableViews = null;
			}
		else if (groupView != null)
			{
			unbindViews(groupView);
			}
		if (groupView != null)
			{
			final OverlayIconController.LayoutListener layoutListener = imageLoader.layoutListener;
			if (layoutListener != null)
				{
				groupView.removeOnLayoutChangeListener(layoutListener);
				}
			final WeakReference<OverlayIconView> iconViewRef = imageLoader.iconViewRef;
			OverlayIconView iconView = null;
			if (iconViewRef != null)
				{
				iconView = iconViewRef.get();
				}
			if (iconView != null)
				{
				final IconBanner iconBanner = imageLoader.iconBanner;
				if (iconBanner != null)
					{
					ImageLoader.cancel(iconBanner.image, iconView);
					}
				iconView.setOnClickListener(null);
				iconView.setImageBitmap(null);
				iconView.setVisibility(View.GONE);
				imageLoader.iconViewRef.clear();
				}
			// The reference is dropped even when the icon view was already collected.
			imageLoader.iconViewRef = null;
			}
		if (videoViewRef != null)
			{
			videoViewRef.clear();
			videoViewRef = null;
			}

		}

	public interface ViewBinderListener extends View.OnClickListener, VideoDialogController.Listener, NativeVideoController.Listener, SliderView.Listener
		{
		}
	}
