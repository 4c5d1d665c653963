/*
 * Holds one grammar lesson row: its text and display fields, plus flags and counters such as
 * liked, vote and hidden. It has no database access of its own.
 */
package app.story.db;

public class GrammarLesson {

    /**
     * Boxed so it can be null, unlike the primitive fields, which read 0 or false after the no-arg
     * constructor.
     */
    private Long id;
    private String title;
    private String text;
    private String introImg;
    private int published;
    private boolean liked;
    private int vote;
    private String note;
    private boolean hidden;
    private String subtitle;
    /**
     * A Date that may be null, unlike ListeningCat.dialogCount, which is a primitive long.
     */
    private java.util.Date updatedAt;

    public GrammarLesson() {
    }

    /**
     * Sets all eleven fields in declaration order; arguments in the wrong order still compile as
     * long as the types line up, for example title and text, which are both String.
     */
    public GrammarLesson(Long id, String title, String text, String introImg, int published, boolean liked, int vote, String note, boolean hidden, String subtitle, java.util.Date updatedAt) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.introImg = introImg;
        this.published = published;
        this.liked = liked;
        this.vote = vote;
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

    public String getIntroImg() {
        return introImg;
    }

    public void setIntroImg(String introImg) {
        this.introImg = introImg;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    /**
     * Boolean getters use the get prefix here, while ListeningDialog uses isLiked for the same
     * kind of field.
     */
    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * A plain int with no range check; any value set is returned as is.
     */
    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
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
