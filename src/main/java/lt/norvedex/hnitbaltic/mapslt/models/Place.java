package lt.norvedex.hnitbaltic.mapslt.models;

import android.database.Cursor;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place contains place title, address and a pointer geometry.
 * 
 */

public class Place implements Serializable {

	private static final String SHAPE = "shape";
	private static final String CANDIDATES = "candidates";
	private static final String ATTRIBUTES = "attributes";
	private static final String LOCATION = "location";
	private static final String ROUTEGROUPS = "routeGroups";

	/**
	 * Spatial references used for geometry (points,ways,polygons)
	 */

	private static final SpatialReference SR_WKID_4326 = SpatialReference.create(4326);
	private static final SpatialReference SR_WKID_3346 = SpatialReference.create(3346);

	private static final ObjectMapper MAPPER = new ObjectMapper();

	// Place title
	String title;

	// Place Address
	String address;

	// Place distance
	Double distance;

	// Layer id of the place
	String layerId;


	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public String getLayerId() {
		return layerId;
	}

	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	/**
	 * Place source name.
	 **/
	String source;

	/**
	 * Place source ID.
	 **/
	String sourceId;

	/**
	 * Place geometry.
	 **/
	MapGeometry location;

	/**
	 * Place attributes map
	 **/
	Map<String, Object> attrs = new HashMap<String, Object>();

	public Place() {
	}

	/**
	 * Constructs default Place instance.
	 * 
	 * 
	 * @param title
	 *            Place title
	 * @param address
	 *            Place address
	 * @param source
	 *            Place source
	 * @param sourceId
	 *            Place source ID
	 */
	public Place(String title, String address, String source, String sourceId) {
		this.title = title;
		this.address = address;
		this.source = source;
		this.sourceId = sourceId;

	}

	public Place(String title, String address, String source, String sourceId, MapGeometry location)
	{
		this.title = title;
		this.address = address;
		this.source = source;
		this.sourceId = sourceId;
		this.location = location;
	}



	/**
	 * Constructs default Place instance.
	 * 
	 * 
	 * @param title
	 *            Place title
	 * @param address
	 *            Place address
	 * @param source
	 *            Place source
	 * @param sourceId
	 *            Place source ID
	 * @param location
	 *            Location
	 * @param attrs
	 *            Place attributes map
	 */
	public Place(String title, String address, String source, String sourceId,
				 MapGeometry location, Map<String, Object> attrs) {
		this.title = title;
		this.address = address;
		this.source = source;
		this.sourceId = sourceId;
		this.location = location;
		this.attrs = attrs;
	}

	/**
	 * Constructs Place instance including distance and layer id.
	 *
	 *
	 * @param title
	 *            Place title
	 * @param address
	 *            Place address
	 * @param source
	 *            Place source
	 * @param sourceId
	 *            Place source ID
	 * @param attrs
	 *            Place attributes map
	 * @param layerId
	 *            Layer id
	 * @param distance
	 *            Distance
	 * @param location
	 *            Location
	 */
	public Place(String title, String address, String source, String sourceId,
				 Map<String, Object> attrs, String layerId, Double distance, MapGeometry location) {
		this.title = title;
		this.address = address;
		this.source = source;
		this.sourceId = sourceId;
		this.attrs = attrs;
		this.layerId = layerId;
		this.distance = distance;
		this.location = location;
	}

	/**
	 * @return the attrs
	 */
	public Map<String, Object> getAttributes() {
		return attrs;
	}

	/**
	 * Copies the non-array values with non-empty keys into the attributes map.
	 *
	 * @param attributes
	 *            the attributes to set
	 * @throws JSONException 
	 */
	public void setAttributes(JSONObject attributes) throws JSONException {
		// Keys with null values, empty names or array values are skipped. Existing entries with
		// the same key are overwritten.
		Iterator keys = attributes.keys();

		while(keys.hasNext())
		{
			String key = (String) keys.next();
			Object v = attributes.get(key);
			boolean isArr = (v instanceof JSONArray)?true:false;

			if(v != null && !key.equals("") && !isArr)
			{
				attrs.put(key, v);
			}
		}
	}


	/**
	 * @return Place's geometry
	 */
	public MapGeometry getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the place's geometry to set
	 */
	public void setLocation(MapGeometry location) {
		this.location = location;
	}


	/**
	 * Expects the cursor on a row with the listed columns. The point in 3346 is only a fallback
	 * for when the stored geometry JSON fails to parse.
	 */
	public static Place placeFromStorage(Cursor res, String type)
	{
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();

		Point point = new Point(res.getDouble(res.getColumnIndex("placex")), res.getDouble(res.getColumnIndex("placey")));
		String geom = res.getString(res.getColumnIndex("geometry"));
		MapGeometry geometry = new MapGeometry(point, SR_WKID_3346);

		try {
			JsonNode parserNode = MAPPER.readTree(geom);
			// The parsed JSON geometry replaces the point fallback and keeps whatever spatial
			// reference the JSON carries.
			geometry = GeometryEngine.jsonToGeometry(parserNode.traverse());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String extra = res.getString(res.getColumnIndex("extra_info"));

		attributes.put("title", res.getString(res.getColumnIndex("title")));
		attributes.put("info", res.getString(res.getColumnIndex("info")));
		attributes.put("address", res.getString(res.getColumnIndex("address")));
		attributes.put("source", res.getString(res.getColumnIndex("source")));
		attributes.put("sourceId", res.getString(res.getColumnIndex("source_id")));
		attributes.put("category", res.getString(res.getColumnIndex("category")));
		attributes.put("storageID", res.getString(res.getColumnIndex("_id")));
		attributes.put("storageType", type);

		if(extra != null)
		{
			JSONObject extras;
			try {
				extras = new JSONObject(extra);

				// A null category is no business; a business row missing phone or url gets null
				// for it and keeps the other.
				if("business".equals(attributes.get("category")))
				{
					attributes.put("phone", extras.opt("phone"));
					attributes.put("url", extras.opt("url"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Title, address, source and source_id may be null, as their columns allow. The same map
		// becomes the place's attributes, keyed by the ATTRIBUTE_ names.
		return new Place((String) attributes.get("title"), (String) attributes.get("address"), (String) attributes.get("source"), (String) attributes.get("sourceId"), geometry, attributes);
	}


	/**
	 * Returns attribute by choice key
	 *
	 */
	public Object getAttribute(String key)
	{
		// Returns exactly attrs.get(key), null when the key is absent.
		return (attrs.get(key) != null) ? attrs.get(key) : null;
	}

	public static final String ATTRIBUTE_STORAGE_ID = "storageID";
	public static final String ATTRIBUTE_STORAGE_TYPE = "storageType";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_ADDRESS = "address";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_INFO = "info";
	public static final String ATTRIBUTE_SOURCE = "source";
	public static final String ATTRIBUTE_SOURCE_ID = "sourceId";
	public static final String ATTRIBUTE_CATEGORY = "category";
	public static final String ATTRIBUTE_PHONE = "phone";
	public static final String ATTRIBUTE_URL = "url";

	public static final String ATTRIBUTE_CUSTOM = "customplace";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Unlike the other setters, this one also writes the value into the attributes map.
	 */
	public void setAddress(String address)
	{
		this.address = address;
		attrs.put(ATTRIBUTE_ADDRESS, address);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * Changes the given place in place, into the favorite stored under the given ID, and returns
	 * it. The ID is stored as a Long, while placeFromStorage stores it as a String.
	 */
	public static Place changeStorageId(Place place, long id)
	{
		Map<String, Object> attributes = place.getAttributes();
		attributes.put(ATTRIBUTE_STORAGE_ID, id);
		attributes.put(ATTRIBUTE_STORAGE_TYPE, "favorite");

		return place;
	}

}
