/*
 * Plays a promo video once in a dialog. start builds a fresh engine on the given view and plays
 * from 0, completion dismisses the dialog held in dialogRef, and release frees the engine.
 */
package ads.media;

import android.app.Dialog;

import ads.media.common.models.VideoData;

import java.lang.ref.WeakReference;

public class VideoDialogController implements VideoEngine.Listener
	{
	public Listener listener;
	public WeakReference<Dialog> dialogRef;
	private final PromoVideoBanner banner;
	private VideoEngine engine;

	public VideoDialogController(final PromoVideoBanner banner)
		{
		this.banner = banner;
		}

	public void start(final VideoTextureView videoView)
		{
		engine = new VideoEngine();
		engine.setListener(this);
		engine.setVideoView(videoView);
		videoView.setVideoSize(banner.width, banner.height);
		// The cast holds because VideoBanner's constructor only accepts VideoData.
		engine.play(((VideoData) banner.mediaData).url, 0);
		}

	public void release()
		{
		if (engine != null)
			{
			engine.release();
			engine = null;
			}
		}

	@Override
	public void onPrepared()
		{
		}

	@Override
	public void onComplete()
		{
		// With dialogRef unset or cleared, completion leaves the dialog open.
		final Dialog dialog = dialogRef == null ? null : dialogRef.get();
		if (dialog != null)
			{
			dialog.dismiss();
			}
		}

	public interface Listener
		{
		void onDialogDismiss();
		}
	}
