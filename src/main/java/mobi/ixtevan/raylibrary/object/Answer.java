/*
 * Serializable holder that pairs an answer id with its chosen options. The id defaults to -1 when
 * none is given, and answerOptions stays null unless it is passed in.
 */
package mobi.ixtevan.raylibrary.object;

import java.io.Serializable;

public class Answer implements Serializable{

    private static final long serialVersionUID = 1799135026221694018L;
    public int id = -1;
    public AnswerOption[] answerOptions;

    public Answer(){}

    public Answer(int id){
        this.id = id;
    }

    public Answer(int id, AnswerOption[] answerOptions){
        this.id = id;
        this.answerOptions = answerOptions;
    }
}
