/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): reads the JSON
 * database file when a listener is added and each second after, until it is removed; orders the
 * path's children by a child's value as Firebase does (missing or null, booleans, numbers,
 * strings, then objects; ties by key), keeps the last ones and hands each new result to the main
 * thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final long POLL_MILLIS = 1000;
    /**
     * Keyed by listener, so in this stub one listener follows only one query: adding it to a
     * second query stops the first one's polling, whereas Firebase keeps both attached.
     */
    private static final Map<ValueEventListener, Runnable> polls = new HashMap<>();

    private final String path;
    private final String orderBy;
    private final int limit;

    Query(String path, String orderBy, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, limit);
    }

    /**
     * Firebase throws for a limit below one, while this stub accepts it; a limit of zero keeps no
     * children.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderBy, limit);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable poll = new Runnable() {
            private JsonElement last;

            @Override
            public void run() {
                if (polls.get(listener) != this) {
                    return;
                }
                try {
                    DataSnapshot snapshot = read();
                    handler.postDelayed(this, POLL_MILLIS);
                    if (!snapshot.value.equals(last)) {
                        last = snapshot.value;
                        listener.onDataChange(snapshot);
                    }
                } catch (IOException | JsonParseException e) {
                    polls.remove(listener);
                    listener.onCancelled(new DatabaseError(e));
                }
            }
        };
        polls.put(listener, poll);
        handler.post(poll);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        polls.remove(listener);
    }

    private DataSnapshot read() throws IOException {
        JsonElement node;
        try (Reader reader = new FileReader(
                System.getProperty("firebase.database.file", "stubs/database.json"))) {
            node = JsonParser.parseReader(reader);
        }
        String key = null;
        for (String segment : path.split("/")) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(segment) : null;
            key = segment;
        }
        JsonObject kept = new JsonObject();
        if (node != null && node.isJsonObject()) {
            List<Map.Entry<String, JsonElement>> children = new ArrayList<>(node.getAsJsonObject().entrySet());
            children.sort((a, b) -> {
                int order = compare(orderValue(a.getValue()), orderValue(b.getValue()));
                // Equal values fall back to plain string order of keys, whereas Firebase puts keys
                // that parse as 32-bit integers first, in numeric order.
                return order != 0 ? order : a.getKey().compareTo(b.getKey());
            });
            for (Map.Entry<String, JsonElement> child
                    : children.subList(Math.max(0, children.size() - limit), children.size())) {
                kept.add(child.getKey(), child.getValue());
            }
        }
        return new DataSnapshot(key, kept);
    }

    private JsonElement orderValue(JsonElement child) {
        return orderBy != null && child.isJsonObject() ? child.getAsJsonObject().get(orderBy) : null;
    }

    private static int compare(JsonElement a, JsonElement b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB || rankA == 0 || rankA == 4) {
            return Integer.compare(rankA, rankB);
        }
        return rankA == 2 ? Double.compare(a.getAsDouble(), b.getAsDouble())
                : a.getAsString().compareTo(b.getAsString());
    }

    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        if (!value.isJsonPrimitive()) {
            return 4;
        }
        return value.getAsJsonPrimitive().isBoolean() ? 1 : value.getAsJsonPrimitive().isNumber() ? 2 : 3;
    }
}
