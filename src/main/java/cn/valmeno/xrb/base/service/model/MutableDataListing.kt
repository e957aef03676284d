/*
 * A mutable variant that narrows all three streams to MutableLiveData so producers can set values,
 * passing them up to DataListing.
 */
package cn.valmeno.xrb.base.service.model

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData

@Keep
data class MutableDataListing<Data>(
    override val data: MutableLiveData<Data> = MutableLiveData(),
    override val state: MutableLiveData<State> = MutableLiveData(),
    override val progress: MutableLiveData<Progress>? = null
) : DataListing<Data>(data, state, progress)
