/*
 * Fluent builder that collects an optional card config, header and module list, then produces a
 * CardStruct; each setter replaces any earlier value instead of merging.
 */
package im.valmeno.xrb.http.feishu.card

class Builder {
    private var config: Config? = null
    private var header: Header? = null
    private var elements: List<AbstractModule>? = null

    fun addConfig(config: Config): Builder {
        this.config = config
        return this
    }

    fun addHeader(header: Header): Builder {
        this.header = header
        return this
    }

    fun addElements(elements: List<AbstractModule>): Builder {
        this.elements = elements
        return this
    }

    /**
     * Any part whose setter was never called is passed to CardStruct as null.
     */
    fun build(): CardStruct {
        return CardStruct(config, header, elements)
    }
}
