package model

import com.google.gson.annotations.SerializedName

data class BlackAreaResult(
    @SerializedName("is_black_area") val isBlackArea: Boolean? = null,
)
