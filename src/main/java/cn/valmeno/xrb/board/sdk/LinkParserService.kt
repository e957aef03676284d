package cn.valmeno.xrb.board.sdk

import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO

import com.alibaba.android.arouter.facade.template.IQtProvider

import java.util.concurrent.ExecutionException

/**
 * parseLinks must run inside a coroutine. Java callers of parseLinksSync must handle
 * InterruptedException and ExecutionException as checked exceptions.
 */
interface LinkParserService : IQtProvider {
    /**
     * 解析链接列表
     * @param links 链接列表
     * @return 解析后的RichTextLinkDTO列表
     */
 
    suspend fun parseLinks(links: List<String>): List<RichTextLinkDTO>

    /**
     * 同步解析链接列表
     * @param links 链接列表
     * @return 解析后的RichTextLinkDTO列表
     */

    @Throws(InterruptedException::class, ExecutionException::class)
    fun parseLinksSync(links: List<String>): List<RichTextLinkDTO>
}
