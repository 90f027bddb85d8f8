// Stands in for the ArcGIS Runtime SDK's SimpleFillSymbol: an area's colour, style and outline.
package com.esri.core.symbol;

public class SimpleFillSymbol implements Symbol {

	public enum STYLE {
		SOLID
	}

	final int color;
	final STYLE style;
	SimpleLineSymbol outline;

	public SimpleFillSymbol(int color, STYLE style) {
		this.color = color;
		this.style = style;
	}

	public void setOutline(SimpleLineSymbol outline) {
		this.outline = outline;
	}
}
