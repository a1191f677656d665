/*
 * Debug helper that appends Segment events to Segment.txt in the app's files directory and deletes
 * that file on request. Both logging overloads write the same format: a newline, the event type,
 * one key=value line per entry, then a separator with no trailing newline.
 */
package com.garrilin.streannott.analytics;

import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.garrilin.streannott.application.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class SegmentDebugger {


    public static void logSegmentEvent(String eventType, Traits traits) {
        try {
            File segmentFile = new File(AppController.getInstance().getFilesDir(), "Segment.txt");
            // Append mode keeps earlier entries until clearSegmentLogs deletes the file;
            // try-with-resources closes the stream even when a write fails.
            try (FileOutputStream fos = new FileOutputStream(segmentFile, true)) {

                fos.write(("\n" + eventType + "\n").getBytes());
                for (Map.Entry<String, Object> entry : traits.entrySet()) {
                    fos.write((entry.getKey() + "=" + entry.getValue() + "\n").getBytes());
                }
                fos.write("======================================".getBytes());
            }
        } catch (Exception e) {
            // Any exception, including a null traits or properties map, is printed here and not
            // rethrown to the caller.
            e.printStackTrace();
        }

    }

    public static void logSegmentEvent(String eventType, Properties properties) {
        try {
            File segmentFile = new File(AppController.getInstance().getFilesDir(), "Segment.txt");
            try (FileOutputStream fos = new FileOutputStream(segmentFile, true)) {

                fos.write(("\n" + eventType + "\n").getBytes());
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    fos.write((entry.getKey() + "=" + entry.getValue() + "\n").getBytes());
                }
                fos.write("======================================".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearSegmentLogs() {
        AppController.getInstance().getApplicationContext().deleteFile("Segment.txt");
    }
}
