package ads.media;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The app sets iconViewRef to its overlay icon, a child of the ad view, and adds layoutListener to it.
 */
public class OverlayIconController
	{
	public final IconBanner iconBanner;
	public WeakReference<OverlayIconView> iconViewRef;
	public LayoutListener layoutListener;

	public OverlayIconController(final IconBanner iconBanner)
		{
		this.iconBanner = iconBanner;
		}

	public class LayoutListener implements View.OnLayoutChangeListener
		{
		@Override
		public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
			{
			final OverlayIconView iconView = iconViewRef == null ? null : iconViewRef.get();
			if (iconView != null)
				{
				iconView.setX(right - left - iconView.getWidth());
				iconView.setY(0);
				}
			}
		}
	}
