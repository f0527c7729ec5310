package com.garnofen.ft710android.UI

/**
 * LazyListScope.items(key=...) 的 item key lambda。
 * 把下标转换为 key(items[i])。
 */
internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        // The index i must be within items, or items[i] throws.
        return key(items[i])
    }
}
