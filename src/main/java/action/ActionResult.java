package action;

/**
 * The engine's answer to the action-picture check: whether it ran and its JSON result.
 */
public class ActionResult {
    public boolean success;
    public String result;
}
