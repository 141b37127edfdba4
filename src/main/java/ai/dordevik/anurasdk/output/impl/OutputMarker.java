/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package ai.dordevik.anurasdk.output.impl;

public interface OutputMarker {
}
