/*
 * A plain row linking one listening category id to one listening dialog id, with an int position.
 */
package app.story.db;

public class ListeningCatDialog {

    private Long id;
    /**
     * Boxed, so a link may be null.
     */
    private Long listeningCatId;
    private Long listeningDialogId;
    /**
     * Set only by the full constructor; the no-arg constructor leaves it 0 and no setter exists.
     */
    private int position;

    public ListeningCatDialog() {
    }

    public ListeningCatDialog(Long id, Long listeningCatId, Long listeningDialogId, int position) {
        this.id = id;
        this.listeningCatId = listeningCatId;
        this.listeningDialogId = listeningDialogId;
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getListeningCatId() {
        return listeningCatId;
    }

    public void setListeningCatId(Long listeningCatId) {
        this.listeningCatId = listeningCatId;
    }

    public Long getListeningDialogId() {
        return listeningDialogId;
    }

    public void setListeningDialogId(Long listeningDialogId) {
        this.listeningDialogId = listeningDialogId;
    }

    public int getPosition() {
        return position;
    }

}
