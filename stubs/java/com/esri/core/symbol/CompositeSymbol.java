// Stands in for the ArcGIS Runtime SDK's CompositeSymbol: symbols drawn one over another, in the order
// added.
package com.esri.core.symbol;

import java.util.ArrayList;
import java.util.List;

public class CompositeSymbol implements Symbol {

	final List<Symbol> symbols = new ArrayList<Symbol>();

	public void add(Symbol symbol) {
		symbols.add(symbol);
	}
}
