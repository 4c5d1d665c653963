/*
 * A plain row linking one grammar category id to one grammar lesson id, with no lookup of either
 * side.
 */
package app.story.db;

public class GrammarCatLesson {

    private Long id;
    /**
     * Boxed Long, so either link can be null when a row is built with the no-arg constructor.
     */
    private Long grammarCatId;
    private Long grammarLessonId;

    public GrammarCatLesson() {
    }

    public GrammarCatLesson(Long id, Long grammarCatId, Long grammarLessonId) {
        this.id = id;
        this.grammarCatId = grammarCatId;
        this.grammarLessonId = grammarLessonId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGrammarCatId() {
        return grammarCatId;
    }

    public void setGrammarCatId(Long grammarCatId) {
        this.grammarCatId = grammarCatId;
    }

    public Long getGrammarLessonId() {
        return grammarLessonId;
    }

    public void setGrammarLessonId(Long grammarLessonId) {
        this.grammarLessonId = grammarLessonId;
    }

}
