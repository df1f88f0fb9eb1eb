package view.state;

/** The type of AbsSavedState.EMPTY_STATE: a state with no superState. */
public final class EmptyState extends AbsSavedState {
}
