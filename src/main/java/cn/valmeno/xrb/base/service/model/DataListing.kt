/*
 * Bundles a data LiveData with a load-state stream and an optional progress stream. Both
 * converters return a new listing that replaces only the data stream. It shares the same state and
 * progress instances, so both listings report identical status.
 */
package cn.valmeno.xrb.base.service.model

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

@Keep
open class DataListing<Data>(
    open val data: LiveData<Data> = MutableLiveData(),
    open val state: LiveData<State> = MutableLiveData(),
    open val progress: LiveData<Progress>? = null

) {
    inline fun <BData> convert(convert: (LiveData<Data>) -> LiveData<BData>): DataListing<BData> {
        return DataListing(convert(data), state, progress)
    }

    fun <BData> convertMap(convert: (Data) -> BData): DataListing<BData> {
        return DataListing(Transformations.map(data, convert), state, progress)
    }
}
