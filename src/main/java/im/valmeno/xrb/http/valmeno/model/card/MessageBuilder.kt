/*
 * Fluent builder that collects an optional title, button text, url and content list, then creates
 * a message from them.
 */
package im.valmeno.xrb.http.valmeno.model.card

class MessageBuilder {
    private var title: String? = null
    private var button_text: String? = null
    private var url: String? = null
    private var content_list: List<content_list>? = null

    fun addTitle(title: String): MessageBuilder {
        this.title = title
        return this
    }

    fun addButton(button_text: String): MessageBuilder {
        this.button_text = button_text
        return this
    }

    fun addUrl(url: String): MessageBuilder {
        this.url = url
        return this
    }

    /**
     * Each setter stores its value as given, and calling it again replaces the earlier value.
     */
    fun addContentList(content_list: List<content_list>): MessageBuilder {
        this.content_list = content_list
        return this
    }

    /**
     * Any field never set is passed as null, in the order title, url, button_text, content_list.
     */
    fun build(): message {
        return message(title, url, button_text, content_list);
    }
}
