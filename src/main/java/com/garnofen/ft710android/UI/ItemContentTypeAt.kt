/*
 * Adapts an item-based content-type function to the index-based form by looking up the item in the
 * captured list.
 */
package com.garnofen.ft710android.UI

/**
 * LazyListScope.items(contentType=...) 的内容类型 lambda。
 * 把下标转换为 contentType(items[i])。
 */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
