/*
 * Uses the whole library once, against a frame split into an orange and a cyan panel. It sets the
 * process and window app ids and relaunch properties, then gives the frame a taskbar button with
 * progress, an overlay icon, a thumbnail clipped to the left panel, a two-button toolbar and a tab
 * for each panel, plus a jump list. It prints what it reads back, then disposes the button and the
 * frame. BridgeTest runs it in a child JVM and expects exit code 0 with nothing left in its
 * temporary folder.
 */
package com.velmera.j7goodies.example;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.velmera.j7goodies.AppUserModelId;
import com.velmera.j7goodies.DestinationList;
import com.velmera.j7goodies.JumpList;
import com.velmera.j7goodies.ProgressState;
import com.velmera.j7goodies.Shortcut;
import com.velmera.j7goodies.TabbedThumbnails;
import com.velmera.j7goodies.TaskbarButton;
import com.velmera.j7goodies.TaskbarProgressBar;
import com.velmera.j7goodies.Thumbnail;
import com.velmera.j7goodies.ThumbnailToolBar;
import com.velmera.j7goodies.WindowProperties;

/**
 * Uses the library as a calling program would; run on the stand-in in stubs/, whose lines on
 * standard error show what the taskbar was told.
 */
public class TaskbarExample {

    /**
     * The same id goes to the process and to the window's properties.
     */
    private static final String APP_ID = "Velmera.J7Goodies.Example";

    /**
     * A filled 16 by 16 circle on an ARGB image, so the corners stay transparent.
     */
    private static ImageIcon icon(Color color) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(0, 0, 16, 16);
        g.dispose();
        return new ImageIcon(image);
    }

    /**
     * A toolbar action that prints the command of each click, with a tooltip and a round icon in
     * the given colour.
     */
    private static Action action(String name, String toolTip, Color color) {
        Action action = new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                System.out.println("clicked " + e.getActionCommand());
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, toolTip);
        action.putValue(Action.SMALL_ICON, icon(color));
        return action;
    }

    /**
     * Runs wholly on the event thread. The frame is shown before any taskbar call, because a
     * component in no displayable window gets no window handle.
     */
    private static void run() {
        JFrame frame = new JFrame("j7goodies example");
        JPanel left = new JPanel(), right = new JPanel();
        left.setBackground(Color.ORANGE);
        right.setBackground(Color.CYAN);
        frame.getContentPane().setLayout(new GridLayout(1, 2));
        frame.getContentPane().add(left);
        frame.getContentPane().add(right);
        frame.setSize(400, 200);
        frame.setVisible(true);

        AppUserModelId.setCurrentProcessId(APP_ID);
        WindowProperties properties = new WindowProperties(frame);
        properties.setAppUserModelID(APP_ID);
        properties.setRelaunchCommand("java -jar example.jar");
        properties.setRelaunchDisplayName("j7goodies example");
        properties.setRelaunchIcon("example.ico");
        properties.save();

        TaskbarButton button = new TaskbarButton(frame);
        TaskbarProgressBar progressBar = button.getProgressBar();
        // NORMAL state with value 40 against a maximum of 100.
        progressBar.setProgressState(ProgressState.NORMAL);
        progressBar.setMaximum(100);
        progressBar.setValue(40);
        button.setOverlayIcon(icon(Color.RED));

        Thumbnail thumbnail = button.getThumbnail();
        thumbnail.setTitle("j7goodies example");
        thumbnail.setToolTip("The left panel");
        thumbnail.setClip(left);

        ThumbnailToolBar toolBar = button.getThumbnailToolBar();
        // Both actions and the separator are added before show, since show fixes the set of
        // buttons.
        toolBar.addAction(action("Play", "Play the example", Color.GREEN));
        toolBar.addAction(action("Stop", "Stop the example", Color.BLACK));
        toolBar.addSeparator();
        toolBar.show();

        TabbedThumbnails tabs = button.getTabbedThumbnails();
        tabs.addTab(left);
        tabs.addTab(right);

        DestinationList tasks = new DestinationList();
        tasks.addTask("java", "-jar example.jar --new", "example.ico", "New window", 0, "Opens a new window");
        tasks.addTask("java", "-jar example.jar --open", "example.ico", "Open", 0, "Opens a file");
        DestinationList documents = new DestinationList();
        documents.addFile("notes.txt");
        documents.addShortcut(new Shortcut("java", "-jar example.jar --demo", "example.ico", "Demo", 0, "Runs the demo"));
        JumpList jumpList = new JumpList();
        jumpList.appendTasks(tasks);
        jumpList.appendCustomCategory("Documents", documents);
        jumpList.appendRecentCategory();
        jumpList.save();
        jumpList.reportFileUsage("notes.txt");
        jumpList.reportFileUsage("report.txt");

        System.out.println("process app id: " + AppUserModelId.getCurrentProcessId());
        System.out.println("progress: " + progressBar.getProgressState() + " at " + progressBar.getValue()
                + " of " + progressBar.getMaximum());
        System.out.println("toolbar visible: " + toolBar.isVisible());
        System.out.println("recent destinations: " + jumpList.getRecentDestinations());

        // Disposing the last window lets AWT shut down its event thread, so the JVM can exit once
        // main returns.
        button.dispose();
        frame.dispose();
    }

    public static void main(String[] args) throws Exception {
        // main waits for run to finish. An exception in run comes back wrapped and ends the
        // process with a non-zero exit code, which BridgeTest would notice.
        EventQueue.invokeAndWait(TaskbarExample::run);
    }
}
