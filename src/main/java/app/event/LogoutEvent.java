package app.event;

/**
 * Posted on the event bus when the user logs out, so open screens can drop their user state.
 */
public class LogoutEvent {
}
