package cn.valmeno.xrb.board.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * Statistics provider looked up through ARouter. Each reportN method takes its event fields as
 * plain strings, booleans or counts, and the method name alone tells the events apart.
 */
interface BoardStatisticsService : IQtProvider {
    fun report1(from: String)

    /**
     * report2 takes machineID where most other methods take from.
     */
    fun report2(machineID: String, messageThreadTopTextName: String)

    fun report3(from: String)

    fun report4(from: String)

    fun report5(from: String, type: String)

    fun report6(from: String, messageThreadTopTextName: String)

    fun report7(from: String, message: String)

    fun report8(from: String)

    fun report9(from: String, name: String)

    fun report10(from: String)

    fun report11(from: String)

    fun report12(from: String)

    fun report13(from: String)

    fun report14(name: String, count: Int)

    fun report15(titleBar: String, trash: String)

    fun report16(source: String, num: String, size: Int)

    fun report17(source: String, name: String, from: String, to: String)

    fun report18(source: String, name: String, isEven: Boolean)

    fun report19(contemplate: Boolean, titleBar: String)

    fun report20(source: String, name: String, page: String)

    fun report21(page: String, name: String, name2: String)

    fun report22(sort: String, menuItem: String, goods: Boolean)

    fun report23(sort: String, goods: Boolean)

    fun report24(sort: Boolean, OPEN: String)

    fun report25(sort: String, zones: String, subboard: String)

    fun report26(page: String, num: Int)

    fun report27(text1: String, text2: String)

    fun report28(source: String, category: String)

    fun report29(source: String, card_sort: String, inside: Boolean)

    fun report30(sort: String, isCard: Boolean)

    fun report31(sort: String, menuItem: String, goods: Boolean)

    fun report32(DATA: String, categor: String)

    fun report33(titleBar: String, name: String, graduate: Boolean)

    fun report34(sort: String, work: String, assignee: Boolean)

    fun report35(sort: String, work: String)

    fun report36(page: String, text: String, value: String)

    fun report37(page: String)

    fun report38(text1: String, text2: String)

    fun report39(source: String, name: String)

    fun report40(source: String, name: String, count: Int)

    fun report41(source: String, name: String)

    fun report42(source: String, name: String)

    fun report43(source: String, name: String)

    /**
     * reportTab, report47 and report48 accept a null sort, unlike the other methods that take
     * sort. Callers may pass null here.
     */
    fun reportTab(sort: String?)

    fun report44(source: String, name: String)

    fun report45(source: String, name: String)

    fun report46(source: String, add: String)

    fun report47(sort: String?)

    fun report48(sort: String?, page: String)
}
