/*
 * Category keys; BUSINESS makes the storage handlers save url and phone.
 */
package lt.norvedex.hnitbaltic.mapslt.constants;

public class CategoryTypes {
    public static final String NEAR_BY = "near_by";
    public static final String BUSINESS = "business";
}
