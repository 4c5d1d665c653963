package api;

/**
 * Something that holds a session, as app.story.session.SessionContainer extends it.
 */
public interface SessionHost {
}
