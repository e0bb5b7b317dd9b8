/*
 * Constant product ids, each reachable under two names that hold the same string.
 */
package billing;

/**
 * Product ids of the in-app purchases (one recipe: PREFIX + recipe id; monthly and yearly
 * subscriptions) and the base address of purchase requests.
 */
public class BillingSkus {
    /**
     * A recipe's product id is PREFIX plus its id, so "recipe_" and 42 give "recipe_42".
     */
    public static final String PREFIX = "recipe_";
    public static final String SKU_PREFIX = PREFIX;

    public static final String MONTHLY_SKU = "abo_monthly";
    public static final String SKU_MONTHLY = MONTHLY_SKU;

    public static final String YEARLY_SKU = "abo_yearly";
    public static final String SKU_YEARLY = YEARLY_SKU;

    public static final String PREMIUM_SKU = "premium";

    // The app's backend, as in the string resource api_base_url.
    public static final String BASE_URL = "http://localhost:18080/";
}
