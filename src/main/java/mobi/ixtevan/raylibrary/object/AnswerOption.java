/*
 * Serializable option choice made of an option id and a value, which default to -1 and an empty
 * string when built with no arguments.
 */
package mobi.ixtevan.raylibrary.object;

import java.io.Serializable;

public class AnswerOption implements Serializable{

    private static final long serialVersionUID = -8426094848504429536L;
    public int optionId = -1;
    public String value = "";

    public AnswerOption(){}

    public AnswerOption(int optionId, String value){
        this.optionId = optionId;
        this.value = value;
    }

}
