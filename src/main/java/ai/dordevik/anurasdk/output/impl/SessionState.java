/*
 * Two session states that gate frame delivery in sources and the start and stop checks in sinks.
 */
package ai.dordevik.anurasdk.output.impl;

public enum SessionState {
    SESSION_INACTIVE,
    SESSION_ACTIVE
}
