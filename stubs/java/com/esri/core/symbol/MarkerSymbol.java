// Stands in for the ArcGIS Runtime SDK's MarkerSymbol: a point symbol turned by an angle and moved by
// an offset.
package com.esri.core.symbol;

public abstract class MarkerSymbol implements Symbol {

	float angle;
	float offsetX;
	float offsetY;

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
}
