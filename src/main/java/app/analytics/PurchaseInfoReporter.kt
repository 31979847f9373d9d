/*
 * Turns the state stored under the "premium" access level into Amplitude user properties, sending
 * each property in its own identify call. reportPurchaserInfo reads that access level and looks up
 * its vendor product id in the given product list. It formats the trial and subscription periods
 * as text through formatPeriod, and trims the timestamps with firstSegment. In the premium branch,
 * each property is set when its value is present and unset when it is absent, so values from an
 * earlier report are cleared.
 */
package app.analytics

import com.adapty.models.PeriodUnit
import com.adapty.models.ProductModel
import com.adapty.models.ProductSubscriptionPeriodModel
import com.adapty.models.PurchaserInfoModel
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify

/**
 * Reports the premium access level and its product as analytics user properties.
 */
class PurchaseInfoReporter {
    fun reportPurchaserInfo(purchaserModel: PurchaserInfoModel?, products: List<ProductModel>) {
        // A null purchaser model, a null access-level map or a missing "premium" key all lead to
        // the else branch.
        val premiumAccess = purchaserModel?.accessLevels?.get("premium")

        if (premiumAccess != null) {
            // The let block returns Unit from setProperty, which is non-null, so the elvis unset
            // runs only when isActive itself is null.
            premiumAccess.isActive?.let {
                setProperty("[IAP] Premium", it.toString())
            } ?: unsetProperty("[IAP] Premium")

            premiumAccess.willRenew?.let {
                setProperty("[IAP] Will Renew", it.toString())
            } ?: unsetProperty("[IAP] Will Renew")

            // Without a product id the lookup cannot run, so the four properties taken from the
            // product are unset in the run block below.
            premiumAccess.vendorProductId?.let { productId ->
                setProperty("[IAP] ProductId", productId)

                // When no product in the list matches, the trial and duration properties are
                // unset, but the product id set just above stays.
                findProductByVendorId(products, productId)?.let { product ->
                    val hasTrial = hasFreeTrial(product)
                    setProperty("[IAP] Has trial", hasTrial.toString())
                    if (hasTrial) {
                        val freeTrialDuration = formatPeriod(product.freeTrialPeriod)
                        // formatPeriod returns an empty string when the unit is null, even though
                        // hasFreeTrial found a unit count, so the trial duration is unset in that
                        // case.
                        if (freeTrialDuration != "") {
                            setProperty("[IAP] Trial duration", freeTrialDuration)
                        } else {
                            unsetProperty("[IAP] Trial duration")
                        }
                    } else {
                        unsetProperty("[IAP] Trial duration")
                    }

                    val duration = formatPeriod(product.subscriptionPeriod)
                    if (duration != "") {
                        setProperty("[IAP] Duration", duration)
                    } else {
                        unsetProperty("[IAP] Duration")
                    }
                } ?: run {
                    unsetProperty("[IAP] Has trial")
                    unsetProperty("[IAP] Trial duration")
                    unsetProperty("[IAP] Duration")
                }
            } ?: run {
                unsetProperty("[IAP] ProductId")
                unsetProperty("[IAP] Has trial")
                unsetProperty("[IAP] Trial duration")
                unsetProperty("[IAP] Duration")
            }

            // Each timestamp keeps only the text before its first dot.
            val activatedAt = firstSegment(premiumAccess.activatedAt)
            val renewedAt = firstSegment(premiumAccess.renewedAt)
            val expiresAt = firstSegment(premiumAccess.expiresAt)

            activatedAt?.let {
                setProperty("[IAP] Activated at", it)
            } ?: unsetProperty("[IAP] Activated at")

            renewedAt?.let {
                setProperty("[IAP] Renewed at", it)
            } ?: unsetProperty("[IAP] Renewed at")

            expiresAt?.let {
                setProperty("[IAP] Expires at", it)
            } ?: unsetProperty("[IAP] Expires at")

        } else {
            setProperty("[IAP] Premium", "false")
        }
    }

    /**
     * Returns the first match, so later products with the same vendor id are ignored; an empty
     * list gives null.
     */
    private fun findProductByVendorId(list: List<ProductModel>, vendorId: String): ProductModel? {
        return list.firstOrNull {
            it.vendorProductId == vendorId
        }
    }

    /**
     * split always yields at least one element, so index 0 is safe: "a.b.c" gives "a", "abc" gives
     * "abc", and null input stays null.
     */
    private fun firstSegment(str: String?): String? {
        return str?.run {
            split(".")[0]
        }
    }

    /**
     * Returns an empty string when the model, its unit count or its unit is null. A count of 1
     * uses the singular, and a single week is written as "7 days"; a count of 3 weeks gives "3
     * weeks".
     */
    private fun formatPeriod(periodModel: ProductSubscriptionPeriodModel?): String {
        periodModel?.run {
            numberOfUnits?.let { count ->
                unit?.let { unit ->
                    return when (unit) {
                        PeriodUnit.D -> {
                            if (count == 1) {
                                "1 day"
                            } else {
                                "$count days"
                            }
                        }
                        PeriodUnit.W -> {
                            if (count == 1) {
                                "7 days"
                            } else {
                                "$count weeks"
                            }
                        }
                        PeriodUnit.M -> {
                            if (count == 1) {
                                "1 month"
                            } else {
                                "$count months"
                            }
                        }
                        PeriodUnit.Y -> {
                            if (count == 1) {
                                "1 year"
                            } else {
                                "$count years"
                            }
                        }
                    }
                }
            }
        }
        return ""
    }

    /**
     * Only checks whether a unit count is present, not its value or its unit.
     */
    private fun hasFreeTrial(productModel: ProductModel): Boolean {
        return productModel.freeTrialPeriod?.numberOfUnits != null
    }

    /**
     * Each call sends one identify holding a single property, so one report makes many separate
     * calls.
     */
    fun setProperty(prop: String, value: String) {
        Amplitude.getInstance().identify(Identify().set(prop, value))
    }

    /**
     * Clears the property through an unset, so a missing value removes any earlier value instead
     * of leaving it in place.
     */
    private fun unsetProperty(prop: String) {
        Amplitude.getInstance().identify(Identify().unset(prop))
    }

}
