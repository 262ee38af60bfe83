package com.elterix.transit.rta.module.transit

import com.google.gson.annotations.SerializedName
import com.elterix.transit.rta.TransitCardClassType
import com.elterix.transit.rta.TransitCardConcessionType
import com.elterix.transit.rta.TransitCardMediaType
import com.elterix.transit.rta.TransitOrderType

data class TransitApplicationPersonalCardInfoResponse(
    /**
     * Address area
     */
    val addressArea: String? = null,

    /**
     * Address emirate
     */
    val addressEmirate: String? = null,

    /**
     * Address emirate description
     */
    val addressEmirateDesc: String? = null,

    /**
     * Address flat
     */
    val addressFlat: String? = null,

    /**
     * Address street
     */
    val addressStreet: String? = null,

    /**
     * Card design fee
     */
    val cardDesignFee: Int? = null,

    /**
     * Card design ID
     */
    val cardDesignId: String? = null,

    /**
     * Card media type
     */
    @SerializedName("cardMedia")
    val cardMediaType: TransitCardMediaType? = null,

    /**
     * Card media description
     */
    @SerializedName("cardMediaDesc")
    val cardMediaTypeDesc: String? = null,

    /**
     * Card class type
     */
    val classType: TransitCardClassType? = null,

    /**
     * Card class description
     */
    val classTypeDesc: String? = null,

    /**
     * Card concession type
     */
    val concessionType: TransitCardConcessionType? = null,

    /**
     * Card concession description
     */
    val concessionTypeDesc: String? = null,

    /**
     * Email address
     */
    val email: String? = null,

    /**
     * Email mask
     */
    val emailMask: String? = null,

    /**
     * Mobile phone number
     */
    val mobile: String? = null,

    /**
     * Mobile phone number mask
     */
    val mobileMask: String? = null,

    /**
     * Full name
     */
    val nameFull: String? = null,

    val photoInBase64: String? = null,

    val photoReferenceNo: String? = null,

    /**
     * Concession reference
     */
    val concessionReferenceNo: String? = null,

    val concessionInBase64: String? = null,

    val needEvidence: Boolean = false,

    /**
     * Order type
     */
    val orderType: TransitOrderType
) : TransitResponse() {

    override fun checkResponse(): Boolean {
        return true
    }
}
