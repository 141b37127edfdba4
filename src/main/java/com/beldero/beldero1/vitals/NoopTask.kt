package com.beldero.beldero1.vitals

/** Tarea vacía usada al recibir el payload de un chunk. */
private object NoopTask : Runnable {
    /**
     * Does nothing, so posting it has no visible effect.
     */
    override fun run() { /* no-op */ }
}
