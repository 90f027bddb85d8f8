// Stands in for the ArcGIS Runtime SDK's Symbol: how a graphic would be drawn (nothing is drawn).
package com.esri.core.symbol;

public interface Symbol {
}
