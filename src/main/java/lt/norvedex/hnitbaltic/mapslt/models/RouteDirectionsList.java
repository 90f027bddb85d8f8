/*
 * Holds three display strings for one route step row: instruction text, length and maneuver, each
 * with a getter and a setter.
 */
package lt.norvedex.hnitbaltic.mapslt.models;

/**
 * Used for storing required route data in list form
 */
public class RouteDirectionsList {

	private String manuever;
	private String text;
	private String length;
	
	
	/**
	 * Arguments come in the order text, length, maneuver, not the field order, so callers must
	 * pass the maneuver last.
	 */
	public RouteDirectionsList(String text, String length, String manuever)
	{
		this.manuever = manuever;
		this.text = text;
		this.length = length;
	    }
	
	 public String getText() {
	        return text;
	    }

	    public void setText(String text) {
	        this.text = text;
	    }
	    
	    public String getManeuver() {
	        return manuever;
	    }

	    public void setManuever(String manuever) {
	            this.manuever = manuever; 
	    }

	    public String getLength() {
	        return length;
	    }

	    public void setLength(String length) {
	        this.length = length;
	    }
}
