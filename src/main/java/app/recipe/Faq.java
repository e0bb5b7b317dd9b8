/*
 * Parses one question-and-answer pair, each side with an optional video and image. For each side a
 * video path is preferred, with the URL key as fallback. A usable video picks the thumbnail key as
 * the image, otherwise the plain image key is used. The expanded flag is UI state: it starts false
 * and is not read from JSON.
 */
package app.recipe;

import android.text.TextUtils;

import org.json.JSONObject;

public class Faq {
    public Faq(JSONObject json) {
        super();
        this.question="";
        this.answer="";
        this.expanded=false;
        this.questionImage="";
        this.questionVideoUrl="";
        this.questionHasVideo=false;
        this.questionFromUrl=false;
        this.answerImage="";
        this.answerVideoUrl="";
        this.answerHasVideo=false;
        this.answerFromUrl=false;
        if(json == null) {
            return;
        }
        this.question=json.optString("question", "");
        this.answer=json.optString("answer", "");
        this.questionVideoUrl=json.optString("question_video_path", "");
        // fromUrl becomes true whenever the path is empty or "null", even if the URL key turns out
        // empty too.
        if(TextUtils.isEmpty(this.questionVideoUrl) || "null".equals(this.questionVideoUrl)) {
            this.questionVideoUrl=json.optString("question_video_url", "");
            this.questionFromUrl = true;
        }
        // Example: path "" and url "v.mp4" give fromUrl true, hasVideo true, and an image read
        // from question_thumbnail. A url of "null" leaves hasVideo false, yet getQuestionVideoUrl
        // still returns "null".
        this.questionHasVideo = !TextUtils.isEmpty(this.questionVideoUrl) ? !"null".equals(this.questionVideoUrl) : false;
        this.questionImage = !this.questionHasVideo ? json.optString("question_image", "") : json.optString("question_thumbnail", "");
        // The literal text "null" is cleared, so the getter returns a real value or "".
        if("null".equals(this.questionImage)) {
            this.questionImage="";
        }
        // The answer side repeats the question logic with the answer_ keys. The two sides are
        // independent, so one can have a video while the other has only an image.
        this.answerVideoUrl=json.optString("answer_video_path", "");
        if(TextUtils.isEmpty(this.answerVideoUrl) || "null".equals(this.answerVideoUrl)) {
            this.answerVideoUrl=json.optString("answer_video_url", "");
            this.answerFromUrl = true;
        }
        this.answerHasVideo = !TextUtils.isEmpty(this.answerVideoUrl) ? !"null".equals(this.answerVideoUrl) : false;
        this.answerImage = !this.answerHasVideo ? json.optString("answer_image", "") : json.optString("answer_thumbnail", "");
        if("null".equals(this.answerImage)) {
            this.answerImage="";
        }
    }

    public String getAnswerImage() {
        return this.answerImage;
    }

    public String getAnswerVideoUrl() {
        return this.answerVideoUrl;
    }

    public String getAnswer() {
        return this.answer;
    }

    public String getQuestionImage() {
        return this.questionImage;
    }

    public String getQuestionVideoUrl() {
        return this.questionVideoUrl;
    }

    public String getQuestion() {
        return this.question;
    }

    public boolean hasAnswerVideo() {
        return this.answerHasVideo;
    }

    public boolean isAnswerFromUrl() {
        return this.answerFromUrl;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean hasQuestionVideo() {
        return this.questionHasVideo;
    }

    public boolean isQuestionFromUrl() {
        return this.questionFromUrl;
    }

    /**
     * Only this setter changes expanded after construction.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    private String answer;
    private String answerImage;
    private boolean answerFromUrl;
    private boolean answerHasVideo;
    private String answerVideoUrl;
    private boolean expanded;
    private String question;
    private String questionImage;
    private boolean questionFromUrl;
    private boolean questionHasVideo;
    private String questionVideoUrl;
}
