/*
 * Stores session replay events through ReplaySequenceStorage. Each event is serialized with the
 * replay's serializer, and files are named from a sequence counter kept in preferences. The
 * constructor loads that counter, or saves 0 when none is stored, so numbering carries over
 * between runs.
 */
package app.replay;

import android.content.Context;

import com.amplitude.android.sessionreplay.Diagnostics;
import com.amplitude.android.sessionreplay.SessionReplay;

import app.drawable.LoggerWrapper;
import app.event.SessionEvent;
import app.geometry.SplitPatterns;
import app.replay.storage.ReplaySequenceStorage;

public final class ReplayStorage extends ReplaySequenceStorage {

    public final SessionReplay replay;

    public final String sequenceIdKey;
    public int currentSequenceId;

    public ReplayStorage(
            SessionReplay replay, Context context, LoggerWrapper logger, Diagnostics diagnostics) {
        super(context, logger, diagnostics);
        this.replay = replay;

        sequenceIdKey = "replay-storage-current-sequence-id";

        String currentSequenceIdStr = readPref(sequenceIdKey);
        // If the stored value is not a decimal integer, parseInt throws NumberFormatException and
        // construction fails.
        currentSequenceId = currentSequenceIdStr != null ? Integer.parseInt(currentSequenceIdStr) : 0;
        if (currentSequenceIdStr == null) {
            writePref(sequenceIdKey, String.valueOf(currentSequenceId));
        }
    }

    @Override
    public String serialize(Object data) {
        // The data must be a SessionEvent; any other type throws ClassCastException.
        return replay.getEventSerializer().invoke((SessionEvent) data);
    }

    /**
     * Counts the stored sequence id up; the name ends in "-<sessionId>-<sequence>".
     */
    @Override
    public String createFileName() {
        // For example, with session 42 and a stored id of 3, this saves 4 and returns
        // "replay-42-4".
        currentSequenceId++;
        // The new value is saved before the name is returned, so a later start does not reuse this
        // number.
        writePref(sequenceIdKey, String.valueOf(currentSequenceId));
        return "replay" + SplitPatterns.separator + replay.getSessionId() + SplitPatterns.separator + currentSequenceId;
    }
}
