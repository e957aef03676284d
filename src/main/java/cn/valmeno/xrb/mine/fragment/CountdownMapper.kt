package cn.valmeno.xrb.mine.fragment

import io.reactivex.functions.Function

// Turns the number of elapsed ticks into the seconds still remaining.
internal class CountdownMapper constructor(private val count: Int) : Function<Long, Long> {
    override fun apply(it: Long) = count - it
}
