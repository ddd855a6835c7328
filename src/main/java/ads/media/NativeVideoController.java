/*
 * Plays one video ad inside a VideoContainer. bind places a VideoTextureView at child index 1,
 * wires the play button and may autoplay. Each start builds a VideoEngine if none exists and plays
 * from resumePosition. Pause, completion and unbind release the engine through stop, and
 * completion also rewinds to 0 with state 0. The listener hears play, pause and completion.
 */
package ads.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.media.common.models.VideoData;
import ads.media.ui.views.VideoContainer;

import java.lang.ref.WeakReference;

/**
 * state: 1 playing, 4 paused. stop() keeps the position in resumePosition.
 */
public class NativeVideoController implements VideoEngine.Listener
	{
	public Listener listener;
	public View.OnClickListener clickListener;
	/**
	 * When true, the play button stays gone even where showPlayButton would show it.
	 */
	public boolean playButtonHidden;
	public boolean controlsHidden;
	public int state;
	public VideoEngine engine;
	public int resumePosition;
	public boolean active;
	public WeakReference<Context> contextRef;
	public final String source;
	public boolean prepared;
	/**
	 * True from onPlaybackStarted until stop; bind shows the play button and allows autoplay only
	 * while it is false.
	 */
	public boolean started;
	public final VideoBanner banner;
	private final boolean autoplay;
	private WeakReference<VideoContainer> containerRef;

	public NativeVideoController(final AdSlot adSlot, final VideoBanner banner, final VideoData videoData, final boolean autoplay)
		{
		this.banner = banner;
		source = videoData.url;
		this.autoplay = autoplay;
		}

	public void bind(final VideoContainer container, final Context context)
		{
		containerRef = new WeakReference<>(container);
		contextRef = new WeakReference<>(context);
		final VideoTextureView videoView;
		// Reuses a texture view left at index 1 by an earlier bind, so rebinding adds no second
		// one. Index 1 puts the video above the image and below the play button and progress bar.
		if (container.getChildAt(1) instanceof VideoTextureView)
			{
			videoView = (VideoTextureView) container.getChildAt(1);
			}
		else
			{
			videoView = new VideoTextureView(container.getContext());
			container.addView(videoView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		showPlayButton(!started);
		container.getPlayButtonView().setOnClickListener(view ->
			{
			// A tap resumes from resumePosition, so after a pause the video continues where it
			// stopped.
			startPlayback(videoView, true);
			onPlaybackStarted();
			});
		active = true;
		if (autoplay && !started)
			{
			startPlayback(videoView, true);
			onPlaybackStarted();
			}
		}

	public VideoContainer getVideoContainer()
		{
		return containerRef == null ? null : containerRef.get();
		}

	public void startPlayback(final VideoTextureView videoView, final boolean resume)
		{
		// The engine is made lazily and dropped by stop, so a play after a pause builds a new one.
		if (engine == null)
			{
			engine = new VideoEngine();
			engine.setListener(this);
			}
		engine.setVideoView(videoView);
		videoView.setVideoSize(banner.width, banner.height);
		engine.play(source, resume ? resumePosition : 0);
		}

	public void onPlaybackStarted()
		{
		started = true;
		state = 1;
		showPlayButton(false);
		if (listener != null)
			{
			listener.onVideoPlay();
			}
		}

	public void pause()
		{
		stop();
		state = 4;
		handlePause();
		}

	public void handlePause()
		{
		showPlayButton(true);
		if (listener != null)
			{
			listener.onVideoPause();
			}
		}

	public void stop()
		{
		if (engine != null)
			{
			// The position is read before release, since a released player cannot report it.
			resumePosition = engine.getPosition();
			engine.release();
			engine = null;
			}
		started = false;
		}

	public void unbind()
		{
		stop();
		active = false;
		final VideoContainer container = getVideoContainer();
		if (container != null)
			{
			container.getPlayButtonView().setOnClickListener(null);
			// Removes only the texture view, leaving the image, play button and progress bar.
			if (container.getChildAt(1) instanceof VideoTextureView)
				{
				container.removeViewAt(1);
				}
			}
		containerRef = null;
		}

	@Override
	public void onPrepared()
		{
		prepared = true;
		showPlayButton(false);
		}

	@Override
	public void onComplete()
		{
		stop();
		// Cleared after stop has saved the end position, so the next play starts from the
		// beginning.
		resumePosition = 0;
		state = 0;
		showPlayButton(true);
		if (listener != null)
			{
			listener.onVideoComplete();
			}
		}

	/**
	 * The progress bar shows while the first preparation runs, never beside the play button.
	 */
	private void showPlayButton(final boolean shown)
		{
		final VideoContainer container = getVideoContainer();
		if (container != null)
			{
			container.getPlayButtonView().setVisibility(shown && !playButtonHidden ? View.VISIBLE : View.GONE);
			container.getProgressBarView().setVisibility(shown || prepared || controlsHidden ? View.GONE : View.VISIBLE);
			}
		}

	public interface Listener
		{
		void onVideoPlay();

		void onVideoPause();

		void onVideoComplete();
		}
	}
