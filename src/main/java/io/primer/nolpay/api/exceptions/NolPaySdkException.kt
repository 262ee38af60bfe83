package io.primer.nolpay.api.exceptions

/**
 * An error of the NOL SDK: its code and its description
 */
class NolPaySdkException(val errorCode: String, message: String?) : Exception(message)
