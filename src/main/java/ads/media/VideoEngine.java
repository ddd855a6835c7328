/*
 * Extends MediaPlayer to play one url at a time into a VideoTextureView. play resets the player
 * and prepares it asynchronously; once prepared, it seeks, starts and tells the listener. The
 * surface attaches at once if the view's texture exists, and otherwise when the texture becomes
 * available.
 */
package ads.media;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Under Robolectric, MediaPlayer is ShadowMediaPlayer, playing out the media info registered for a url.
 */
public class VideoEngine extends MediaPlayer implements TextureView.SurfaceTextureListener
	{
	private Listener listener;
	private String source;
	private boolean ready;
	private VideoTextureView videoView;

	public void play(final String url, final int position)
		{
		reset();
		ready = false;
		source = url;
		setOnPreparedListener(player ->
			{
			ready = true;
			// Seeking before start makes playback begin at position, for example a saved 2000 ms,
			// rather than at 0.
			seekTo(position);
			start();
			// setListener must come before preparation ends, since listener is called here without
			// a null check.
			listener.onPrepared();
			});
		setOnCompletionListener(player -> listener.onComplete());
		try
			{
			setDataSource(url);
			prepareAsync();
			}
		catch (final IOException e)
			{
			// Only IOException is caught and logged; the player then never prepares, and the
			// listener hears nothing.
			DebugLog.error("Unable to play " + url + ": " + e);
			}
		}

	public String getSource()
		{
		return source;
		}

	public int getPosition()
		{
		return getCurrentPosition();
		}

	public boolean isReady()
		{
		return ready;
		}

	public void setListener(final Listener listener)
		{
		this.listener = listener;
		}

	public void resume()
		{
		start();
		}

	public void setVideoView(final VideoTextureView videoView)
		{
		this.videoView = videoView;
		if (videoView.isAvailable())
			{
			setSurface(new Surface(videoView.getSurfaceTexture()));
			}
		videoView.setSurfaceTextureListener(this);
		}

	@Override
	public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height)
		{
		setSurface(new Surface(surface));
		}

	@Override
	public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface)
		{
		return true;
		}

	@Override
	public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height)
		{
		}

	@Override
	public void onSurfaceTextureUpdated(final SurfaceTexture surface)
		{
		}

	/**
	 * A released player no longer takes its view's surface.
	 */
	@Override
	public void release()
		{
		// Clears the view's listener only if it is still this engine, so a newer engine bound to
		// the same view keeps its own.
		if (videoView != null && videoView.getSurfaceTextureListener() == this)
			{
			videoView.setSurfaceTextureListener(null);
			}
		super.release();
		}

	public interface Listener
		{
		void onPrepared();

		void onComplete();
		}
	}
