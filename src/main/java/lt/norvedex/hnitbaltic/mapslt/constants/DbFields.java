package lt.norvedex.hnitbaltic.mapslt.constants;

/**
 * Class for DB field names
 */
public class DbFields {
    /**
     * Column names shared by the storage code; renaming one breaks reads of rows already stored
     * under the old name.
     */
    public static final String ID = "_id";
    public static final String TITLE = "title";
    public static final String SUBTITLE = "subtitle";
    public static final String PLACE_X = "placex";
    public static final String PLACE_Y = "placey";
    public static final String INFO = "info";
    public static final String EXTRA_INFO = "extra_info"; // Extra information to History and Favorite items
    public static final String SOURCE = "source"; // From where place info is assigned (place source)
    public static final String ADDRESS = "address";
    public static final String CATEGORY = "category";
    public static final String SEARCH_TEXT = "search_text"; // For History
    public static final String GEOMETRY = "geometry"; // For storing geometry
    public static final String SOURCE_ID = "source_id"; // For storing source id
    /**
     * Holds "x_y" built from truncated integer coordinates, used to find duplicate favorites and
     * history rows.
     */
    public static final String CUSTOM_ID = "custom_id"; // For storing custom Id's
    public static final String PLACE_TYPE = "place_type";
}
