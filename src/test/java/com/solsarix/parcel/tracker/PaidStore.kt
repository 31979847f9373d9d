package com.solsarix.parcel.tracker

import com.adapty.Adapty
import com.adapty.errors.AdaptyError
import com.adapty.models.AccessLevelInfoModel
import com.adapty.models.PeriodUnit
import com.adapty.models.ProductModel
import com.adapty.models.PurchaserInfoModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Tests only: a store where every purchase succeeds, set with `Adapty.store = PaidStore`. */
object PaidStore : Adapty.Store() {
    override fun purchase(product: ProductModel): Pair<PurchaserInfoModel?, AdaptyError?> = premium(product) to null

    /** An active "premium" level for the product, from now to the end of its trial or first period. */
    private fun premium(product: ProductModel): PurchaserInfoModel {
        val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = now.timeZone }
        val activatedAt = format.format(now.time)
        val period = product.freeTrialPeriod ?: product.subscriptionPeriod
        val fields = mapOf(PeriodUnit.D to Calendar.DAY_OF_YEAR, PeriodUnit.W to Calendar.WEEK_OF_YEAR, PeriodUnit.M to Calendar.MONTH, PeriodUnit.Y to Calendar.YEAR)
        period?.unit?.let { now.add(fields.getValue(it), period.numberOfUnits ?: 1) }
        val level = AccessLevelInfoModel(true, true, product.vendorProductId, activatedAt, activatedAt, format.format(now.time))
        return PurchaserInfoModel(mapOf("premium" to level))
    }
}
