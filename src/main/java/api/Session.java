package api;

/**
 * A session, as app.story.session.SessionContainer extends it.
 */
public interface Session {
}
