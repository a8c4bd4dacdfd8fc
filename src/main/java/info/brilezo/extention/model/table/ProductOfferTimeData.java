package info.brilezo.extention.model.table;

/**
 * Supply time window of a product, in the same form as a coupon's usable time.
 */
public class ProductOfferTimeData extends UseTimeData {
}
