package com.garnofen.ft710android.UI

/**
 * LazyListScope.items() 的默认 contentType lambda。
 * 对任何条目都返回 null。
 */
internal object DefaultContentType : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
