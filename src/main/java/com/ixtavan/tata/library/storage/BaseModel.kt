package com.ixtavan.tata.library.storage

/**
 * 数据模型基类: a model loaded from an IStorage remembers it, so save() writes it back there.
 */
abstract class BaseModel {
    @Transient
    private var storage: IStorage? = null

    @Transient
    private var keyName: String? = null

    internal fun attach(storage: IStorage, keyName: String) {
        this.storage = storage
        this.keyName = keyName
    }

    fun save() {
        val s = storage ?: return
        s.save(this, keyName ?: javaClass.name)
    }

    /**
     * Called when the storage clears this model; subclasses reset their fields.
     */
    open fun onClean() {}

    fun clean() = onClean()
}
