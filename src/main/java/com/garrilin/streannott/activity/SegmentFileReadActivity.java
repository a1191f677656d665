package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.util.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Debug screen (settings entry SEGMENT): the Segment events SegmentDebugger wrote to Segment.txt. */
public class SegmentFileReadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segment_file_read);

        File segmentFile = new File(getFilesDir(), "Segment.txt");
        // The buffer is sized to the file's length when the screen opens. A missing file gives
        // length 0, so the text stays empty after the logged error.
        byte[] text = new byte[(int) segmentFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(segmentFile))) {
            // Fills the whole buffer or throws, including EOFException when the file got shorter.
            // Bytes not read stay zero.
            in.readFully(text);
        } catch (IOException e) {
            Logger.logError("no Segment log: ", e);
        }
        ((TextView) findViewById(R.id.segment_file_text)).setText(new String(text));
    }
}
