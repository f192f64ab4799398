package com.vallevel.baseline3_flutter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: builds MainActivity under Robolectric and does the Dart side's part from a
 * file (-Dcalls, default start/calls.txt). Each line is "channel method [JSON arguments]";
 * "listen channel" listens on an event channel and "answer method JSON" sets Dart's answer to a
 * call that the plugins make. Prints each reply, every call and event that reaches Dart, and each
 * screen that the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws IOException {
        DartSide dart = new DartSide();
        int calls = 0;
        int events = 0;
        int activities = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "start/calls.txt")),
                StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            Object arguments = parts.length > 2 ? toDart(JsonParser.parseString(parts[2])) : null;
            if (parts[0].equals("listen")) {
                System.out.println("listen " + parts[1] + " -> " + dart.listen(parts[1]));
            } else if (parts[0].equals("answer")) {
                dart.answers.put(parts[1], arguments);
            } else {
                System.out.println(parts[0] + " " + parts[1] + " -> " + dart.call(parts[0], parts[1], arguments));
            }
            for (; calls < dart.calls.size(); calls++) {
                System.out.println("  to Dart: " + dart.calls.get(calls));
            }
            for (; events < dart.events.size(); events++) {
                System.out.println("  event: " + dart.events.get(events));
            }
            for (; activities < dart.startedActivities.size(); activities++) {
                System.out.println("  started: " + dart.startedActivities.get(activities));
            }
        }
    }

    /** JSON as Flutter's standard codec delivers it: whole numbers as Integer, or Long when large. */
    static Object toDart(JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(item -> list.add(toDart(item)));
            return list;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            json.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), toDart(entry.getValue())));
            return map;
        }
        if (json.getAsJsonPrimitive().isNumber()) {
            BigDecimal number = json.getAsBigDecimal();
            if (number.stripTrailingZeros().scale() > 0) {
                return number.doubleValue();
            }
            long whole = number.longValueExact();
            return whole == (int) whole ? (Object) (int) whole : (Object) whole;
        }
        return json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : json.getAsString();
    }
}
