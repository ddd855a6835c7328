/*
 * Builds a horizontal blue bar with an icon view on the left and white text on the right; both
 * children are public so the code binding the ad can fill them.
 */
package ads.media;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CallToActionButton extends LinearLayout
	{
	public final SizedImageView iconView;
	public final TextView textView;

	public CallToActionButton(final Context context)
		{
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xFF1565C0);
		iconView = new SizedImageView(context);
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		addView(iconView);
		addView(textView);
		}
	}
