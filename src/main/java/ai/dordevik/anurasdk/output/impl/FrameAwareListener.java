/*
 * Extends DfxPipeListener with an optional default no-op callback receiving each DFX frame.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.core.DfxPipeListener;
import ai.dordevik.dfx.Frame;

interface FrameAwareListener extends DfxPipeListener {
    default void onFrameReceived(Frame dfxFrame) {}
}
