package com.beldero.beldero1.vitals

import android.widget.LinearLayout
import kotlin.reflect.KMutableProperty0

// Bound reference to the activity's waiting-dialog property.
fun dialogWaitingReference(
    activity: VitalsMeasurementActivity
): KMutableProperty0<LinearLayout> = activity::dialogWaiting
