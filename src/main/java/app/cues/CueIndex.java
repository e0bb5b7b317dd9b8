/*
 * Indexes timed cues so a player can ask which cues show at a given time and when the next timing
 * change comes. The constructor copies the list and writes each cue's start and end into
 * startEndTimes at positions 2i and 2i+1. It then sorts a copy of all those times, so event
 * lookups binary-search one ascending array. getCues checks each cue against its own pair, passes
 * positioned cues through as they are, and stacks unpositioned ones by start time.
 */
package app.cues;

import captions.Cue;

import subtitle.CueSource;

import util.Assertions;
import util.BinarySearchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class CueIndex implements CueSource {

    private final List<TimedCue> cues;
    /**
     * Start of cue i sits at 2i and its end at 2i+1, in the same order as cues; getCues relies on
     * that pairing.
     */
    private final long[] startEndTimes;
    /**
     * Holds every start and every end time, not only starts, sorted ascending, so size() is twice
     * the cue count.
     */
    private final long[] sortedStarts;

    public CueIndex(List<TimedCue> cues) {
        this.cues = Collections.unmodifiableList(new ArrayList<>(cues));
        startEndTimes = new long[cues.size() * 2];
        for (int i = 0; i < cues.size(); ++i) {
            TimedCue cue = cues.get(i);
            startEndTimes[i * 2] = cue.startTime;
            startEndTimes[i * 2 + 1] = cue.endTime;
        }
        sortedStarts = Arrays.copyOf(startEndTimes, startEndTimes.length);
        Arrays.sort(sortedStarts);
    }

    private static int compareStart(TimedCue cue1, TimedCue cue2) {
        return Long.compare(cue1.startTime, cue2.startTime);
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        int index = BinarySearchUtil.binarySearch(sortedStarts, timeUs, false, false);
        // An index at or past the array end means no later event and is reported as -1.
        return index < sortedStarts.length ? index : -1;
    }

    @Override
    public long getEventTime(int eventTimeIndex) {
        Assertions.checkArgument(eventTimeIndex >= 0);
        Assertions.checkArgument(eventTimeIndex < sortedStarts.length);
        return sortedStarts[eventTimeIndex];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        List<Cue> list = new ArrayList<>();
        List<TimedCue> textOnly = new ArrayList<>();
        for (int i=0; i<cues.size(); i++) {
            // Half-open interval: a cue ending at 5 and one starting at 5 never show together.
            if (startEndTimes[i*2] <= timeUs && timeUs < startEndTimes[i*2+1]) {
                final TimedCue tc = cues.get(i);
                final Cue c = tc.cue;
                // no line position set
                if (c.line == -3.4028235E38F) {
                    textOnly.add(tc);
                } else {
                    list.add(c);
                }
            }
        }
        Collections.sort(textOnly, (o1, o2) -> {
            return compareStart(o1,o2);
        });

        // cues without a line position are stacked in start time order
        for (int i=0; i<textOnly.size(); i++) {
            TimedCue c = textOnly.get(i);
            // The earliest text-only cue gets line -1, the next -2, and so on.
            list.add(c.cue.buildUpon().setLine(-1 - i, 1).build());
        }
        return list;
    }

    @Override
    public int size() {
        return sortedStarts.length;
    }
}
