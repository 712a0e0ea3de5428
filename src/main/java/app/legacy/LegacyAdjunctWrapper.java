/*
 * Deprecated empty subclass that adds nothing to reveal.AdjunctWrapper.
 */
package app.legacy;

@Deprecated
public class LegacyAdjunctWrapper extends reveal.AdjunctWrapper {
}
