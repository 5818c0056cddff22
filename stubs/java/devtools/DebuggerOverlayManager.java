// Stand-in for React Native's PausedInDebuggerOverlayManager (host runtime): a type the
// dev-support factory passes on.
package devtools;

public interface DebuggerOverlayManager {}
