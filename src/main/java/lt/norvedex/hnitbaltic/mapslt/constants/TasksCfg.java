package lt.norvedex.hnitbaltic.mapslt.constants;

import com.esri.core.geometry.SpatialReference;

/**
 * Class with service server configuration parameters and ArcGis configuration parameters
 *
 * Contains service urls, layer ids, spatial references and GPS parameters.
 */
public class TasksCfg {
    /** -------Service urls------- **/
    public final static String GEOCODE_SERVER = "http://www.portal.example/map/GeocodeServer";
    public final static String GEOCODE_SERVER_CUSTOM = "http://www.portal.example/map";
    /**
     * SERVICE_CLEARANCE is read during static initialisation; being a compile-time constant it is
     * already inlined, so the forward reference still yields the full value.
     */
    public final static String ROUTE_SERVER = "http://www.portal.example/services/cl_" + TasksCfg.SERVICE_CLEARANCE + "/routing/NAServer/Route";
    public final static String NEAR_BY_SERVER = "http://www.portal.example/services/rest/services/cl_" + TasksCfg.SERVICE_CLEARANCE + "/query_services/MapServer";
    public final static String COMPANY_INFO = "http://www.portal.example/services/rest/services/features/MapServer/0/query";
    public final static String FEEDBACK_URL = "http://www.portal.example/map/comment.ashx";
    public final static String OBJECT_INFO_URL = "http://www.portal.example/map/getObjectInfo";
    public final static String BIKE_ROUTE_SERVER = "http://www.portal.example/services/cl_" + TasksCfg.SERVICE_CLEARANCE + "/routing_bikes/NAServer/Route";

    /** -------Layer ids (for searches)------- **/
    public final static String ATM_LAYER_ID = "0";
    public final static String BUSINESS_LAYER_ID = "1";
    public final static String LT_POIS_LAYER_ID = "2";
    public final static String STOPS_LAYER_ID = "3";

    /** -------Service clearance used in service urls------- **/
    public final static String SERVICE_CLEARANCE = "YOUR_SERVICE_CLEARANCE";

    // All near by search layers
    public final static int NEAR_BY_LAYERS [] = new int[] {
            Integer.parseInt(ATM_LAYER_ID),
            Integer.parseInt(BUSINESS_LAYER_ID),
            Integer.parseInt(STOPS_LAYER_ID)
    };

    /** -------LKS94 SpatialReference------- **/
    public final static SpatialReference SR_WKID_3346 = SpatialReference.create(3346);
    /** -------WGS84 SpatialReference------- **/
    public final static SpatialReference SR_WKID_4326 = SpatialReference.create(4326);

    /** ------GPS accuracy parameters------- **/
    public final static int NAV_PLACE_ACCURACY = 90;
}
