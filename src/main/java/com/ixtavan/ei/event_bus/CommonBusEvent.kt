/*
 * Event carrying an integer type code, read back through getType.
 */
package com.ixtavan.ei.event_bus

class CommonBusEvent {
    private  val type : Int

    constructor(type: Int) {
        this.type = type
    }
    fun getType() : Int {
        return type
    }

}
