// Plain stand-in for the Google Mobile Ads SDK (no ad service here).
package com.google.android.gms.ads

/**
 * The tag and rating stay private and unread; the SDK class exposes getters for both.
 */
class RequestConfiguration private constructor(
    private val tagForChildDirectedTreatment: Int,
    private val maxAdContentRating: String,
    val testDeviceIds: List<String>
) {
    class Builder {
        private var tag = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        private var rating = ""
        private var ids: List<String> = emptyList()

        fun setTagForChildDirectedTreatment(tag: Int) = apply { this.tag = tag }
        fun setMaxAdContentRating(rating: String) = apply { this.rating = rating }
        fun setTestDeviceIds(ids: List<String>) = apply { this.ids = ids.toList() }
        fun build() = RequestConfiguration(tag, rating, ids)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val MAX_AD_CONTENT_RATING_PG = "PG"
    }
}
