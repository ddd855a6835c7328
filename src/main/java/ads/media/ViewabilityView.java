/*
 * A plain View that reports whether its window is visible. Each window visibility change tells the
 * listener true for VISIBLE and false otherwise, and nothing is reported while no listener is set.
 */
package ads.media;

import android.content.Context;
import android.view.View;

public class ViewabilityView extends View
	{
	private ViewabilityListener listener;

	public ViewabilityView(final Context context)
		{
		super(context);
		}

	public void setViewabilityListener(final ViewabilityListener listener)
		{
		this.listener = listener;
		}

	@Override
	protected void onWindowVisibilityChanged(final int visibility)
		{
		super.onWindowVisibilityChanged(visibility);
		if (listener != null)
			{
			listener.onViewabilityChanged(visibility == VISIBLE);
			}
		}

	public interface ViewabilityListener
		{
		void onViewabilityChanged(boolean viewable);
		}
	}
