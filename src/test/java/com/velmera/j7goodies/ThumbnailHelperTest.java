/*
 * Checks how ThumbnailHelper sizes a component to fit a thumbnail box while keeping its shape, and
 * how it places a component relative to its root pane.
 */
package com.velmera.j7goodies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.junit.jupiter.api.Test;

class ThumbnailHelperTest {

    private static JPanel sized(int width, int height) {
        JPanel panel = new JPanel(null);
        panel.setSize(width, height);
        return panel;
    }

    /**
     * The third case: 800 by 600 fitted into 200 by 100 gives a width of 800*100/600 = 133.3,
     * reported as 133.
     */
    @Test
    void fitsTheComponentIntoTheBoxKeepingItsAspectRatio() {
        // 800 by 600 is wider than tall, so the width fills: height 600*200/800 = 150. 300 by 600
        // is taller, so the height fills: width 300*200/600 = 100.
        assertEquals(new Dimension(200, 150), ThumbnailHelper.computeThumbnailDimension(sized(800, 600), 200, 200));
        assertEquals(new Dimension(100, 200), ThumbnailHelper.computeThumbnailDimension(sized(300, 600), 200, 200));
        // too high for the box once the width fills it: the height fills it instead
        assertEquals(new Dimension(133, 100), ThumbnailHelper.computeThumbnailDimension(sized(800, 600), 200, 100));
    }

    @Test
    void placesAComponentRelativeToItsRootPane() {
        JRootPane root = new JRootPane();
        root.getContentPane().setLayout(null);
        JPanel panel = sized(100, 100);
        panel.setLocation(20, 30);
        JButton button = new JButton();
        button.setBounds(10, 5, 40, 20);
        panel.add(button);
        root.getContentPane().add(panel);

        // The offsets add up: the button at 10,5 inside the panel at 20,30, with the content pane
        // at 0,0 of the root pane, gives 30,35.
        assertEquals(new Point(30, 35), ThumbnailHelper.getComponentLocation(button));
    }
}
