/*
 * Modifier node that only carries a mutable reference to a DelegateNode.
 */
package app.steps;

public final class ContentHolder extends ModifierNodeBase {
    public DelegateNode node;
}
