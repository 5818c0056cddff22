package reduction;

/**
 * A term that a {@link Reducer} reduces.
 */
public interface Term {}
