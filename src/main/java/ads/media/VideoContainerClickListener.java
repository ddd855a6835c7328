/*
 * Forwards a container click to the binder's listener only while the binder's clickableViews is
 * null or hasUserSettings is true.
 */
package ads.media;

import android.view.View;

public class VideoContainerClickListener implements View.OnClickListener
	{
	private final NativeViewBinder binder;

	public VideoContainerClickListener(final NativeViewBinder binder)
		{
		this.binder = binder;
		}

	@Override
	public void onClick(final View view)
		{
		if (binder.clickableViews == null || binder.hasUserSettings)
			{
			binder.listener.onClick(view);
			}
		}
	}
