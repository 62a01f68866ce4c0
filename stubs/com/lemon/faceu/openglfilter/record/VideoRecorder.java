// Stand-in for the GPU filter renderer's video recorders (com.lemon.faceu.openglfilter, a native/GL
// library that is not available): a recorder draws no frames, but creates the output file it is
// given and reports completion when it is stopped.
package com.lemon.faceu.openglfilter.record;

import com.lemon.faceu.common.audio.AudioConfig;
import com.lemon.faceu.openglfilter.sync.FrameSyncer;

import java.io.File;
import java.io.IOException;

public class VideoRecorder extends FrameSyncer {

    public interface OnRecordCompleteListener {
        void onRecordComplete(File output);
    }

    protected final File outputFile;
    protected AudioConfig audioConfig;
    protected boolean completed;
    protected OnRecordCompleteListener completeListener;

    /** Creates the output file (and its folder) at once; an IOException when it cannot. */
    public VideoRecorder(File outputFile) throws IOException {
        this.outputFile = outputFile;
        if (outputFile != null) {
            File dir = outputFile.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            if (!outputFile.exists() && !outputFile.createNewFile()) {
                throw new IOException("cannot create " + outputFile);
            }
        }
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setAudioConfig(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    /** Stopping finishes the file: the recording is complete. */
    @Override
    public void stop() {
        super.stop();
        if (!completed) {
            completed = true;
            if (completeListener != null) {
                completeListener.onRecordComplete(outputFile);
            }
        }
    }
}
