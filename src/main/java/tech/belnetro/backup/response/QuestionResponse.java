/*
 * Gson model extending ApiResponse where the "data" key holds a JSON array read as a list of
 * Question objects.
 */
package tech.belnetro.backup.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tech.belnetro.backup.api.ApiResponse;
import tech.belnetro.backup.generals.models.Question;

public class QuestionResponse extends ApiResponse {

    @SerializedName("data")
    List<Question> questions;

    public List<Question> getQuestions() {
        return questions;
    }
}
