/*
 * Tracks a timed run of a recipe: its steps, total minutes, a status code, a start time and the
 * length of each pause. setStatus drives the timing. Moving to 2 stamps the pause moment, moving
 * back to 1 records how long the pause lasted, and moving to 0 clears all timing data. toJson and
 * the JSONObject constructor use the same keys, so a session can be saved and rebuilt. copyFrom
 * moves another session's running state onto this one and keeps this one's recipe and steps.
 */
package app.recipe2;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recipe.Recipe2;
import app.ui2.MiscUtils;

public class CookingSession {
    private ArrayList pausedTimes;
    private long pausedTimestamp;
    private Recipe2 recipe;
    private long startTimestamp;
    private ArrayList steps;
    private int totalTime;
    private String totalTimeStr;
    /**
     * The code acts on the values 0, 1 and 2. startAt and setStatus are the only writers after
     * construction.
     */
    private int status = 0;

    public CookingSession(Recipe2 recipe, int totalTime, ArrayList items) {
        // These defaults match the JSON constructor's. The arguments below then replace them, and
        // items replaces the empty step list.
        this.totalTime = 0;
        this.totalTimeStr = "00:00:00";
        this.startTimestamp = 0L;
        this.pausedTimestamp = 0L;
        this.status = 0;
        this.steps = new ArrayList();
        this.pausedTimes = new ArrayList();
        this.recipe = recipe;
        this.totalTime = totalTime;
        this.steps = items;
        // totalTime is in minutes, and multiplying by 60 and 1000 gives milliseconds: 90 becomes
        // 5,400,000. The product is computed in int, so it overflows above 35,791 minutes.
        this.totalTimeStr = MiscUtils.formatDuration(totalTime * 60 * 1000);
    }

    public ArrayList<Long> getPausedTimes() {
        return this.pausedTimes;
    }

    public long getPausedTimestamp() {
        return this.pausedTimestamp;
    }

    public Recipe2 getRecipe() {
        return this.recipe;
    }

    public long getStartTimestamp() {
        return this.startTimestamp;
    }

    public int getStatus() {
        return this.status;
    }

    public ArrayList<CookingStep> getSteps() {
        return this.steps;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public String getTotalTimeStr() {
        return this.totalTimeStr;
    }

    /**
     * pausedTimes is assigned, not copied, so afterwards both sessions share one list and changes
     * through either show in both.
     */
    public void copyFrom(CookingSession source) {
        this.startTimestamp = source.getStartTimestamp();
        this.pausedTimestamp = source.getPausedTimestamp();
        this.status = source.getStatus();
        this.pausedTimes = source.getPausedTimes();
    }

    /**
     * Sets status 1 directly, bypassing setStatus, so no pause bookkeeping happens here.
     */
    public void startAt(long value) {
        this.status = 1;
        this.startTimestamp = value;
    }

    public void setStatus(int status) {
        // Setting the current status again does nothing, so a second 2 does not move the pause
        // stamp.
        if (this.status == status) {
            return;
        }
        this.status = status;
        if (status == 2) {
            this.pausedTimestamp = System.currentTimeMillis();
            return;
        }
        // A pause stamped at 1000 and resumed at 4000 adds 3000. With no stamp (0), the status
        // changes and nothing else does.
        if (status == 1) {
            long pausedAt = this.pausedTimestamp;
            if (pausedAt != 0) {
                this.pausedTimes.add(Long.valueOf(System.currentTimeMillis() - pausedAt));
                this.pausedTimestamp = 0L;
                return;
            }
        }
        // Any value other than 0, 1 or 2 only changes the status field.
        if (status == 0) {
            this.startTimestamp = 0L;
            this.pausedTimestamp = 0L;
            this.pausedTimes.clear();
        }
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("recipe", this.recipe.getJson());
            jSONObject.put("totalTime", this.totalTime);
            jSONObject.put("totalTimeStr", this.totalTimeStr);
            jSONObject.put("startTimestamp", this.startTimestamp);
            jSONObject.put("pausedTimestamp", this.pausedTimestamp);
            jSONObject.put("status", this.status);
            JSONArray jSONArray = new JSONArray();
            Iterator it = this.steps.iterator();
            while (it.hasNext()) {
                // Each element is cast to CookingStep, so the steps list must hold only
                // CookingStep objects.
                jSONArray.put(((CookingStep) it.next()).toJson());
            }
            jSONObject.put("steps", jSONArray);
            JSONArray jSONArray2 = new JSONArray();
            Iterator it2 = this.pausedTimes.iterator();
            while (it2.hasNext()) {
                jSONArray2.put(it2.next());
            }
            jSONObject.put("pausedTimes", jSONArray2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * A null object leaves every default in place and the recipe null. A missing "recipe" key also
     * leaves the recipe null.
     */
    public CookingSession(JSONObject jsonObject) {
        this.totalTime = 0;
        this.totalTimeStr = "00:00:00";
        this.startTimestamp = 0L;
        this.pausedTimestamp = 0L;
        this.status = 0;
        this.steps = new ArrayList();
        this.pausedTimes = new ArrayList();
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.optJSONObject("recipe") != null) {
            this.recipe = new Recipe2(jsonObject.optJSONObject("recipe"));
        }
        this.totalTime = jsonObject.optInt("totalTime", 0);
        // A missing value gives "" rather than "00:00:00". The string is taken as stored and is
        // not recomputed from totalTime.
        this.totalTimeStr = jsonObject.optString("totalTimeStr", "");
        this.startTimestamp = jsonObject.optLong("startTimestamp", 0L);
        this.pausedTimestamp = jsonObject.optLong("pausedTimestamp", 0L);
        this.status = jsonObject.optInt("status", 0);
        JSONArray stepsArray = jsonObject.optJSONArray("steps");
        if (stepsArray != null) {
            int length = stepsArray.length();
            for (int i2 = 0; i2 < length; i2++) {
                // optJSONObject gives null for an entry that is not an object, and CookingStep
                // turns that into a step with all defaults.
                this.steps.add(new CookingStep(stepsArray.optJSONObject(i2)));
            }
        }
        JSONArray pausedTimesArray = jsonObject.optJSONArray("pausedTimes");
        if (pausedTimesArray != null) {
            int length2 = pausedTimesArray.length();
            for (int i3 = 0; i3 < length2; i3++) {
                // optLong gives 0 for an entry that is not a number.
                this.pausedTimes.add(Long.valueOf(pausedTimesArray.optLong(i3)));
            }
        }
    }
}
