/*
 * A second, separate bound reference to the same lastConstraintReason field. It behaves like the
 * first: get returns the receiver's current value and set replaces it.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.dfx.ConstraintResult
import kotlin.jvm.internal.MutablePropertyReference0Impl

/** Acceso a 'lastConstraintReason' al cancelar (segundo uso). */
private class CancelledReasonRefSecond(receiver: VitalsMeasurementActivity) :
    MutablePropertyReference0Impl(
        receiver,
        VitalsMeasurementActivity::class.java,
        "lastConstraintReason",
        "getLastConstraintReason()Lai/dordevik/dfx/ConstraintResult\$ConstraintReason;",
        0
    ) {
    override fun get(): Any? = (receiver as VitalsMeasurementActivity).lastConstraintReason
    /**
     * The receiver is stored untyped by the base class, so both accessors cast it back to
     * VitalsMeasurementActivity, and the new value is cast to ConstraintReason.
     */
    override fun set(value: Any?) {
        (receiver as VitalsMeasurementActivity).lastConstraintReason =
            value as ConstraintResult.ConstraintReason
    }
}
