package com.velmera.j7goodies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The taskbar jobs, each on a shown JFrame, through the stand-in in stubs/.
 */
class TaskbarTest {

    private JFrame frame;

    @BeforeEach
    void showFrame() throws Exception {
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame("j7goodies test");
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
    }

    @AfterEach
    void disposeFrame() throws Exception {
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    void progressBarReadsBackEachStateAndItsRange() {
        TaskbarProgressBar bar = new TaskbarButton(frame).getProgressBar();
        for (ProgressState state : ProgressState.values()) {
            bar.setProgressState(state);
            assertEquals(state, bar.getProgressState());
        }
        bar.setMinimum(10);
        bar.setMaximum(200);
        bar.setValue(40);
        assertEquals(10, bar.getMinimum());
        assertEquals(200, bar.getMaximum());
        assertEquals(40, bar.getValue());
    }
}
