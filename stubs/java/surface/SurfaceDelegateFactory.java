// Stand-in for React Native's SurfaceDelegateFactory (host runtime): a type the dev-support
// factory passes on.
package surface;

public interface SurfaceDelegateFactory {}
