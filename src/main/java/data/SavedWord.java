/*
 * Plain data holder for one saved dictionary word, and the row type that VocabularyDao writes to
 * and reads from the VOCABULARY table. Every field has a getter and a setter. The full constructor
 * takes the fields in column order, which VocabularyDao's readEntity relies on.
 */
package data;

/**
 * A word saved from the dictionary: its looked-up meanings and examples (JSON text), the UK and
 * US phonetics and audio links, whether it is a favorite, and a note.
 */
public class SavedWord {

    /**
     * Stays null until VocabularyDao sets it to the new row id after an insert. A null id is what
     * hasKey reports as having no key.
     */
    private Long id;
    private String word;
    private String meanings;
    private String examples;
    private String ukPhonetic;
    private String ukAudio;
    private String usPhonetic;
    private String usAudio;
    /**
     * Primitive, so it defaults to false and is always stored, unlike the nullable text fields.
     */
    private boolean favorite;
    private String note;

    /**
     * Leaves every reference field null and favorite false.
     */
    public SavedWord() {
    }

    /**
     * Arguments follow the table's column order, id first and note last. Swapping two String
     * parameters would still compile but would mix up the columns.
     */
    public SavedWord(Long id, String word, String meanings, String examples, String ukPhonetic, String ukAudio, String usPhonetic, String usAudio, boolean favorite, String note) {
        this.id = id;
        this.word = word;
        this.meanings = meanings;
        this.examples = examples;
        this.ukPhonetic = ukPhonetic;
        this.ukAudio = ukAudio;
        this.usPhonetic = usPhonetic;
        this.usAudio = usAudio;
        this.favorite = favorite;
        this.note = note;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeanings() {
        return meanings;
    }

    public void setMeanings(String meanings) {
        this.meanings = meanings;
    }

    public String getExamples() {
        return examples;
    }

    public void setExamples(String examples) {
        this.examples = examples;
    }

    public String getUkPhonetic() {
        return ukPhonetic;
    }

    public void setUkPhonetic(String ukPhonetic) {
        this.ukPhonetic = ukPhonetic;
    }

    public String getUkAudio() {
        return ukAudio;
    }

    public void setUkAudio(String ukAudio) {
        this.ukAudio = ukAudio;
    }

    public String getUsPhonetic() {
        return usPhonetic;
    }

    public void setUsPhonetic(String usPhonetic) {
        this.usPhonetic = usPhonetic;
    }

    public String getUsAudio() {
        return usAudio;
    }

    public void setUsAudio(String usAudio) {
        this.usAudio = usAudio;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
