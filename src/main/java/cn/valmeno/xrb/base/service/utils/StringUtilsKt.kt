/*
 * Adds String helpers: an md5 digest delegated to Md5Utils, removal of the last file extension,
 * and splitting text around web links. splitLinks scans regex matches in order and copies the text
 * between matches as well as each match itself, so joining the first list restores the original
 * string.
 */
package cn.valmeno.xrb.base.service.utils

import java.util.regex.Pattern

fun String.md5(): String = Md5Utils.md5(this)

fun String.removeFileSuffix(): String {
    var result = this
    // Cuts at the last dot, so "a.tar.gz" gives "a.tar". A leading dot (index 0) or no dot returns
    // the string unchanged.
    val index = this.lastIndexOf(".")
    if (index>0){
        result = this.substring(0,index)
    }
    return result
}

fun String.splitLinks(): Pair<List<String>,List<String>>{
    if (this.isEmpty()){
        return Pair(emptyList<String>(),emptyList<String>())
    }
    //第一个列表表示这个文字全部拆分完后的集合,第二个列表只有链接
    val textList = mutableListOf<String>()
    val urlList = mutableListOf<String>()
    // 第一个循环只为拆出链接和文字
    val regTex =
        "(((https?|ftp)://)|(www(\\.)){1})[-A-Za-z0-9+&@#/%?=~_|!:,;]+(\\.){1}[-A-Za-z0-9+&@#/:%=~_|.?]+"
    val pattern = Pattern.compile(regTex)
    val matcher = pattern.matcher(this)
    // index marks the end of the last consumed match. The gap before each match and the tail after
    // the last one become plain-text entries, and empty gaps are skipped.
    var index = 0
    while (matcher.find()) {
        val start = matcher.start()
        val end = matcher.end()
        if (index<start){
            val content = this.substring(index,start)
            println("start:$index,end:$start,content:$content")
            textList.add(content)
        }
        val url = this.substring(start,end)
        println("start:$start,end:$end,url:$url")
        textList.add(url)
        urlList.add(url)
        index = end
    }
    if (index<this.length){
        val content = this.substring(index,this.length)
        println("start:$index,end:${this.length},content:$content")
        textList.add(content)
    }
    return Pair(textList,urlList)
}
