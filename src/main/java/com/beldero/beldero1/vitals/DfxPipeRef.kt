/*
 * Bound mutable property reference to the activity's dfxPipe field. get returns the receiver's
 * current pipe, and set stores a new one after casting it to DfxPipe.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.anurasdk.core.DfxPipe
import kotlin.jvm.internal.MutablePropertyReference0Impl

/** Acceso a 'dfxPipe' desde callbacks. */
private class DfxPipeRef(receiver: VitalsMeasurementActivity) :
    MutablePropertyReference0Impl(
        receiver,
        VitalsMeasurementActivity::class.java,
        "dfxPipe",
        "getDfxPipe()Lai/dordevik/anurasdk/core/DfxPipe;",
        0
    ) {
    override fun get(): Any? = (receiver as VitalsMeasurementActivity).dfxPipe
    /**
     * A null, or any non-DfxPipe value, throws at the cast.
     */
    override fun set(value: Any?) {
        (receiver as VitalsMeasurementActivity).dfxPipe =
            value as DfxPipe
    }
}
