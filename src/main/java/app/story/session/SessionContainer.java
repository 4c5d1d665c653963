package app.story.session;

import api.Session;
import api.SessionHost;

/**
 * A Session that is also a SessionHost and exposes its underlying session.
 */
public interface SessionContainer extends Session, SessionHost {
    /**
     * Returns the underlying session that this container exposes.
     */
    Session getSession();
}
