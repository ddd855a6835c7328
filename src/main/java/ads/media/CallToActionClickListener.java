/*
 * On click, passes the clicked view and the promo banner given at construction to the binder's
 * bindVideoDialog.
 */
package ads.media;

import android.view.View;

public class CallToActionClickListener implements View.OnClickListener
	{
	private final NativeViewBinder binder;
	private final PromoVideoBanner banner;

	public CallToActionClickListener(final NativeViewBinder binder, final PromoVideoBanner banner)
		{
		this.binder = binder;
		this.banner = banner;
		}

	@Override
	public void onClick(final View view)
		{
		binder.bindVideoDialog(view, banner);
		}
	}
