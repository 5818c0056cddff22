package reduction;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface Reducer {
    /**
     * Reduces a Term.
     * @param term Term to be reduced
     * @return reduced Term
     */
    Term reduce(Term term);
}
