// Stand-in for React Native's RedBoxHandler (host runtime): a type the dev-support factory
// passes on.
package devtools;

public interface ErrorScreenHandler {}
