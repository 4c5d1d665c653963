/*
 * Holds one listening dialog row: text, translation and audio details, plus flags and counters
 * such as liked, completed and playCount. It has no database access of its own. Three audio fields
 * start at zero when the object is built with the no-arg constructor.
 */
package app.story.db;

public class ListeningDialog {

    private Long id;
    private String title;
    private String text;
    private String translation;
    private String audioUrl;
    private int position;
    private String speaker;
    private String note;
    private boolean liked;
    /**
     * position and sortOrder are two independent ints; neither is checked against or derived from
     * the other.
     */
    private int sortOrder;
    private boolean completed;
    private String imageUrl;
    private String hint;
    /**
     * Nullable; the full constructor stores whatever it is given.
     */
    private java.util.Date createdAt;
    /**
     * These defaults apply only with the no-arg constructor. The full constructor overwrites them,
     * and can set audioSize to null.
     */
    private int audioLength = 0;
    /**
     * Defaults to 0L rather than null, so a new object reads as having audio size 0.
     */
    private Long audioSize = 0L;
    /**
     * Changed only by the full constructor and read through getPlayCount.
     */
    private int playCount = 0;

    public ListeningDialog() {
    }

    /**
     * Takes seventeen values in declaration order; audioSize is the only boxed number besides id,
     * so a null there is stored, and unboxing getAudioSize into a long later would throw.
     */
    public ListeningDialog(Long id, String title, String text, String translation, String audioUrl, int position, String speaker, String note, boolean liked, int sortOrder, boolean completed, String imageUrl, String hint, java.util.Date createdAt, int audioLength, Long audioSize, int playCount) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.translation = translation;
        this.audioUrl = audioUrl;
        this.position = position;
        this.speaker = speaker;
        this.note = note;
        this.liked = liked;
        this.sortOrder = sortOrder;
        this.completed = completed;
        this.imageUrl = imageUrl;
        this.hint = hint;
        this.createdAt = createdAt;
        this.audioLength = audioLength;
        this.audioSize = audioSize;
        this.playCount = playCount;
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

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getNote() {
        return note;
    }

    /**
     * Uses the is prefix, unlike getCompleted in this class.
     */
    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean getCompleted() {
        return completed;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHint() {
        return hint;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    /**
     * Example: new ListeningDialog() returns 0L here, while the full constructor given a null
     * audioSize returns null, so check before unboxing.
     */
    public Long getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(Long audioSize) {
        this.audioSize = audioSize;
    }

    /**
     * Returns 0 after the no-arg constructor; otherwise, the count given to the full constructor.
     */
    public int getPlayCount() {
        return playCount;
    }

}
