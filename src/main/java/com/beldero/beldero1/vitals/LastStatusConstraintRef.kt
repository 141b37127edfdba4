/*
 * Bound mutable property reference to the activity's lastStatus field. get and set read and write
 * that receiver's ConstraintStatus directly.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.dfx.ConstraintResult
import kotlin.jvm.internal.MutablePropertyReference0Impl

/** Acceso a 'lastStatus' de restricciones. */
private class LastStatusConstraintRef(receiver: VitalsMeasurementActivity) :
    MutablePropertyReference0Impl(
        receiver,
        VitalsMeasurementActivity::class.java,
        "lastStatus",
        "getLastStatus()Lai/dordevik/dfx/ConstraintResult\$ConstraintStatus;",
        0
    ) {
    override fun get(): Any? = (receiver as VitalsMeasurementActivity).lastStatus
    /**
     * The assigned value must be a ConstraintStatus; anything else, including null, throws at the
     * cast.
     */
    override fun set(value: Any?) {
        (receiver as VitalsMeasurementActivity).lastStatus =
            value as ConstraintResult.ConstraintStatus
    }
}
