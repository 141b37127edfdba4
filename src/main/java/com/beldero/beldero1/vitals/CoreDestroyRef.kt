/*
 * Bound mutable property reference to the activity's core field. get and set act on the receiver's
 * field directly, and the descriptor string identifies the getConCore getter for Kotlin
 * reflection.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.anurasdk.core.Core
import kotlin.jvm.internal.MutablePropertyReference0Impl

/** Acceso a 'core' desde callbacks de ciclo de vida (onDestroy). */
private class CoreDestroyRef(receiver: VitalsMeasurementActivity) :
    MutablePropertyReference0Impl(
        receiver,
        VitalsMeasurementActivity::class.java,
        "core",
        "getCore()Lai/dordevik/anurasdk/core/Core;",
        0
    ) {
    override fun get(): Any? = (receiver as VitalsMeasurementActivity).core
    /**
     * Assigning anything that is not a Core fails at the cast, so the field is left unchanged.
     */
    override fun set(value: Any?) {
        (receiver as VitalsMeasurementActivity).core =
            value as Core
    }
}
