/*
 * Adds nothing to ImageView; its own type marks the overlay icon view.
 */
package ads.media;

import android.content.Context;
import android.widget.ImageView;

public class OverlayIconView extends ImageView
	{
	public OverlayIconView(final Context context)
		{
		super(context);
		}
	}
