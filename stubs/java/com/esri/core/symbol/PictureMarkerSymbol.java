// Stands in for the ArcGIS Runtime SDK's PictureMarkerSymbol: a marker drawn from a Drawable.
package com.esri.core.symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends MarkerSymbol {

	final Drawable drawable;

	public PictureMarkerSymbol(Context context, Drawable drawable) {
		this.drawable = drawable;
	}

	public float getHeight() {
		return drawable.getIntrinsicHeight();
	}
}
