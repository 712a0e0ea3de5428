package reveal;

/**
 * Base type of the legacy attachment wrapper; it carries no state of its own.
 */
public class AdjunctWrapper {
}
