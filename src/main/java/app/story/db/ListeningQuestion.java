package app.story.db;

/**
 * Listening question row. Only its id is kept.
 */
public class ListeningQuestion {

    private Long id;

    public ListeningQuestion() {
    }

    public ListeningQuestion(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
