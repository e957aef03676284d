package cn.valmeno.xrb.mine.fragment

import io.reactivex.r.e_2

// Turns the number of elapsed ticks into the seconds still remaining.
internal class CountdownMapper constructor(private val count: Int) : e_2<Long, Long> {
    override fun apply(it: Long) = count - it
}
