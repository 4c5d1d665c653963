package app.story.db;

/**
 * Grammar lesson row with no session link, so it resolves no relations. note, hidden and subtitle
 * have getters but no setters, so only the full constructor can set them.
 */
public class GrammarLesson {

    private Long id;
    private String title;
    private String text;
    private String audioPath;
    /**
     * The primitive fields start as 0 or false with the no-arg constructor, so an unset value
     * looks the same as a real zero or false.
     */
    private int position;
    private boolean completed;
    private int duration;
    private String note;
    private boolean hidden;
    private String subtitle;
    /**
     * A Date that may be null, unlike ListeningCat.createdAt, which is a primitive long.
     */
    private java.util.Date updatedAt;

    public GrammarLesson() {
    }

    public GrammarLesson(Long id, String title, String text, String audioPath, int position, boolean completed, int duration, String note, boolean hidden, String subtitle, java.util.Date updatedAt) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.audioPath = audioPath;
        this.position = position;
        this.completed = completed;
        this.duration = duration;
        this.note = note;
        this.hidden = hidden;
        this.subtitle = subtitle;
        this.updatedAt = updatedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getNote() {
        return note;
    }

    public boolean getHidden() {
        return hidden;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public java.util.Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(java.util.Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
