/*
 * A full-screen dialog whose whole content is one video view. Showing it starts the controller's
 * playback in that view, and dismissing it releases the player before the controller's listener
 * hears of it.
 */
package ads.media;

import android.app.Dialog;
import android.content.Context;

public class VideoDialog extends Dialog
	{
	public VideoDialog(final VideoDialogController controller, final Context context)
		{
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		final VideoTextureView videoView = new VideoTextureView(context);
		setContentView(videoView);
		setOnShowListener(dialog -> controller.start(videoView));
		setOnDismissListener(dialog ->
			{
			controller.release();
			if (controller.listener != null)
				{
				controller.listener.onDialogDismiss();
				}
			});
		}
	}
