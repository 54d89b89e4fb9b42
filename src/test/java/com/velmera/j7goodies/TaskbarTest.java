package com.velmera.j7goodies;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.velmera.j7goodies.TaskbarStandIn.ThumbnailModel;
import com.velmera.j7goodies.TaskbarStandIn.ToolButton;

/**
 * The taskbar features, each on a shown JFrame, through the stand-in in stubs/.
 */
class TaskbarTest {

    /**
     * Assigned on the event thread and read on the test thread only after invokeAndWait has
     * returned.
     */
    private JFrame frame;
    /**
     * Copy-on-write, because listeners and actions add to it on the event thread while the test
     * thread reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @BeforeEach
    void showFrame() throws Exception {
        // Builds the frame on the event thread and makes it visible, so it is displayable before
        // any test asks for a window handle.
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame("j7goodies test");
            // A null layout keeps each panel at exactly the bounds given in panel(), which the
            // clip and live preview checks depend on.
            frame.getContentPane().setLayout(null);
            frame.setSize(600, 500);
            frame.setVisible(true);
        });
    }

    @AfterEach
    void disposeFrame() throws Exception {
        EventQueue.invokeAndWait(frame::dispose);
    }

    /** Adds a panel at x, y of width by height to the frame's content pane. */
    private JPanel panel(int x, int y, int width, int height) throws Exception {
        JPanel panel = new JPanel();
        EventQueue.invokeAndWait(() -> {
            panel.setBounds(x, y, width, height);
            frame.getContentPane().add(panel);
        });
        return panel;
    }

    /** Waits until what is queued on the event thread has run. */
    private static void flush() throws Exception {
        // An empty task queued behind everything already posted. Once it has run, every earlier
        // event has run too.
        EventQueue.invokeAndWait(() -> { });
    }

    /** An opaque image whose pixels all differ. */
    private static BufferedImage image(int width, int height) {
        // x*8 and y*4 wrap modulo 256, so colours repeat only past x 31 or y 63. For example,
        // pixel 2,3 is red 16, green 12, blue 100, at the full alpha that Color gives by default.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, new Color(x * 8 & 255, y * 4 & 255, 100).getRGB());
        return image;
    }

    /**
     * Compares width, height and every ARGB value, naming the first pixel that differs.
     */
    private static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        for (int x = 0; x < expected.getWidth(); x++)
            for (int y = 0; y < expected.getHeight(); y++)
                assertEquals(expected.getRGB(x, y), actual.getRGB(x, y), "pixel " + x + "," + y);
    }

    private Action action(String name, String toolTip, int iconHeight) {
        Action action = new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                // Tags the command with the thread it ran on. The tests expect the command to be
                // the action's name and the call to arrive on the event thread.
                events.add(e.getActionCommand() + (EventQueue.isDispatchThread() ? " on the event thread" : ""));
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, toolTip);
        // The icon is 16 wide and iconHeight high, so a test can see whether a non-square icon
        // keeps its size.
        action.putValue(Action.SMALL_ICON, new ImageIcon(image(16, iconHeight)));
        return action;
    }

    /**
     * Logs each callback with the name of whoever registered it, and adds the thumbnail's title
     * for activation and close, taken from the event source.
     */
    private ThumbnailListener recorder(String name) {
        return new ThumbnailListener() {
            public void iconicThumbnailRequested(ThumbnailEvent e, int width, int height) {
                events.add(name + " iconic " + width + "x" + height);
            }

            public void livePreviewRequested(ThumbnailEvent e) {
                events.add(name + " live preview");
            }

            public void thumbnailActivated(ThumbnailEvent e) {
                events.add(name + " activated " + ((Thumbnail) e.getSource()).getTitle());
            }

            public void closeRequested(ThumbnailEvent e) {
                events.add(name + " close " + ((Thumbnail) e.getSource()).getTitle());
            }
        };
    }

    @Test
    void processAppIdIsSetAndAnEmptyOneRefused() {
        assertTrue(AppUserModelId.setCurrentProcessId("Velmera.Test"));
        assertEquals("Velmera.Test", AppUserModelId.getCurrentProcessId());
        // An empty id is refused, and the id set before stays in place.
        assertFalse(AppUserModelId.setCurrentProcessId(""));
        assertEquals("Velmera.Test", AppUserModelId.getCurrentProcessId());
    }

    @Test
    void windowPropertiesAreSavedOnlyWhenComplete() {
        // save throws IllegalStateException with nothing set, and again with only the app id and
        // relaunch command. Once the display name, icon and pinning flag are set too, it succeeds.
        WindowProperties properties = new WindowProperties(frame);
        assertThrows(IllegalStateException.class, properties::save);
        properties.setAppUserModelID("Velmera.Window");
        assertTrue(properties.setRelaunchCommand("java -jar app.jar"));
        assertThrows(IllegalStateException.class, properties::save);
        assertTrue(properties.setRelaunchDisplayName("App"));
        assertTrue(properties.setRelaunchIcon("app.ico"));
        assertTrue(properties.setPreventPinning(true));
        assertTrue(properties.save());

        assertEquals(Map.of("AppUserModelID", "Velmera.Window", "RelaunchCommand", "java -jar app.jar",
                "RelaunchDisplayName", "App", "RelaunchIcon", "app.ico", "PreventPinning", true),
                TaskbarStandIn.windowProperties.get(TaskbarStandIn.windows.get(frame)));
    }

    @Test
    void taskbarButtonBelongsToTheTopLevelWindowAndDisposeRemovesItsTabs() throws Exception {
        JPanel nested = panel(0, 0, 100, 100);
        // Made from a panel nested in the frame, yet its parent is the frame, the top-level
        // window.
        TaskbarButton button = new TaskbarButton(nested);
        assertSame(frame, button.getParent());
        assertTrue(TaskbarButton.isSupported());
        button.setFullscreenWindow(true);
        assertTrue(TaskbarStandIn.button(frame).fullscreen);

        // A null component is rejected outright. A panel in no window gets no handle, which gives
        // the HWND message.
        assertThrows(IllegalArgumentException.class, () -> new TaskbarButton(null));
        RuntimeException e = assertThrows(RuntimeException.class, () -> new TaskbarButton(new JPanel()));
        assertEquals("Cannot get window HWND", e.getMessage());

        button.getTabbedThumbnails().addTab(nested);
        assertNotNull(TaskbarStandIn.tab(nested));
        button.dispose();
        assertNull(TaskbarStandIn.tab(nested));
        assertNull(TaskbarStandIn.button(frame));
    }

    @Test
    void overlayIconReachesTheTaskbarAsItsPixelsAndIsCleared() {
        TaskbarButton button = new TaskbarButton(frame);
        BufferedImage icon = image(16, 16);
        button.setOverlayIcon(new ImageIcon(icon));
        assertSamePixels(icon, TaskbarStandIn.button(frame).overlay);
        button.clearOverlayIcon();
        assertNull(TaskbarStandIn.button(frame).overlay);
    }

    @Test
    void progressBarReadsBackEachStateAndItsRange() {
        TaskbarProgressBar bar = new TaskbarButton(frame).getProgressBar();
        // Each of the five states must read back as the same enum constant.
        for (ProgressState state : ProgressState.values()) {
            bar.setProgressState(state);
            assertEquals(state, bar.getProgressState());
        }
        // The range 10 to 200 with value 40 must read back exactly as set.
        bar.setMinimum(10);
        bar.setMaximum(200);
        bar.setValue(40);
        assertEquals(10, bar.getMinimum());
        assertEquals(200, bar.getMaximum());
        assertEquals(40, bar.getValue());
    }

    @Test
    void thumbnailToolBarShowsItsActionsAndRunsAClickedOne() throws Exception {
        ThumbnailToolBar toolBar = new TaskbarButton(frame).getThumbnailToolBar();
        Action play = action("Play", "Play it", 32), stop = action("Stop", "Stop it", 16);
        toolBar.addAction(play);
        toolBar.addSeparator();
        toolBar.addAction(stop);
        // show fixes the set of buttons, so any add after it throws.
        toolBar.show();
        assertThrows(IllegalStateException.class, () -> toolBar.addAction(play));
        assertTrue(toolBar.isVisible());
        assertEquals(16, ThumbnailToolBar.getIconSize());

        TaskbarStandIn.ToolBar model = TaskbarStandIn.object(TaskbarStandIn.button(frame).toolBar);
        List<ToolButton> buttons = model.buttons;
        // Three entries, in the order added: Play, the separator, then Stop.
        assertEquals(3, buttons.size());
        assertEquals("Play it", buttons.get(0).toolTip);
        // The 16 by 32 icon arrives at its own size and is not squared to the icon size of 16.
        assertEquals(32, buttons.get(0).icon.getHeight());
        assertEquals(16, buttons.get(0).icon.getWidth());
        assertTrue(buttons.get(1).separator);
        assertEquals("Stop it", buttons.get(2).toolTip);

        // Disabling the Action after show must reach the taskbar's copy of the button.
        stop.setEnabled(false);
        assertFalse(model.buttons.get(2).enabled);

        // The click is passed to the toolbar's callAction, and flush lets the action run on the
        // event thread before events is read.
        TaskbarStandIn.clickButton(toolBar, 0);
        flush();
        assertEquals(List.of("Play on the event thread"), events);
        // A hidden button ignores clicks, so events keeps its single entry.
        toolBar.setButtonVisible(play, false);
        TaskbarStandIn.clickButton(toolBar, 0);
        flush();
        assertEquals(1, events.size());

        ThumbnailToolBar full = new TaskbarButton(frame).getThumbnailToolBar();
        // Seven entries fill the toolbar, the taskbar's limit, so an eighth separator throws.
        for (int i = 0; i < 7; i++)
            full.addSeparator();
        assertThrows(IllegalStateException.class, full::addSeparator);
    }

    @Test
    void thumbnailToolBarKeepsEachButtonWhenItsIconCannotBeWritten() throws Exception {
        ThumbnailToolBar toolBar = new TaskbarButton(frame).getThumbnailToolBar();
        toolBar.addAction(action("Play", "Play it", 16));
        toolBar.addSeparator();
        toolBar.addAction(action("Stop", "Stop it", 16));
        // Renames the JVM's temporary folder out of the way. The finally block moves it back so
        // later tests still have one.
        Path tmp = Path.of(System.getProperty("java.io.tmpdir")), away = Path.of(tmp + ".away");
        Files.move(tmp, away);
        try {
            toolBar.show();
        } finally {
            Files.move(away, tmp);
        }
        List<ToolButton> buttons = TaskbarStandIn.<TaskbarStandIn.ToolBar>object(TaskbarStandIn.button(frame).toolBar).buttons;
        assertEquals(3, buttons.size());
        assertEquals("Play it", buttons.get(0).toolTip);
        assertNull(buttons.get(0).icon);
        assertTrue(buttons.get(1).separator);
        assertEquals("Stop it", buttons.get(2).toolTip);
    }

    @Test
    void windowThumbnailReachesTheTaskbar() throws Exception {
        // The panel lies at 30,35 and is 100 by 50.
        JPanel panel = panel(30, 35, 100, 50);
        TaskbarButton button = new TaskbarButton(frame);
        Thumbnail thumbnail = button.getThumbnail();
        ThumbnailModel model = TaskbarStandIn.object(TaskbarStandIn.button(frame).thumbnail);

        thumbnail.setTitle("Title");
        thumbnail.setToolTip("Tip");
        thumbnail.setIcon(new ImageIcon(image(16, 16)));
        assertEquals("Title", model.title);
        assertEquals("Tip", model.tooltip);
        assertEquals(16, model.icon.getWidth());

        thumbnail.setClip(panel);
        // The clip is left, top, right, bottom: 30, 35, then 30+100 = 130 and 35+50 = 85.
        assertArrayEquals(new int[]{30, 35, 130, 85}, model.clip);

        // 800 by 600 fitted into 200 by 200 keeps the aspect ratio. The width fills at 200 and the
        // height is 600*200/800 = 150.
        thumbnail.sendIconicThumbnailScale(image(800, 600), 200, 200);
        assertEquals(200, model.iconic.getWidth());
        assertEquals(150, model.iconic.getHeight());

        BufferedImage preview = image(20, 10);
        // The preview image and its offset of 5,6 must arrive unchanged.
        thumbnail.sendLivePreview(preview, 5, 6);
        assertSamePixels(preview, model.preview);
        assertEquals(5, model.previewX);
        assertEquals(6, model.previewY);

        // One invalidate counts once. markAsActive makes this thumbnail's handle the button's
        // active one.
        thumbnail.invalidate();
        assertEquals(1, model.invalidations);
        thumbnail.markAsActive();
        assertEquals(TaskbarStandIn.button(frame).thumbnail, TaskbarStandIn.button(frame).active);
    }

    @Test
    void tabbedThumbnailsAnswerTheShell() throws Exception {
        // The automatic panel is 400 by 300 at 10,20. The manual one is 50 by 50 at the origin.
        JPanel automatic = panel(10, 20, 400, 300), manual = panel(0, 0, 50, 50);
        TabbedThumbnails tabs = new TaskbarButton(frame).getTabbedThumbnails();
        Thumbnail thumbnail = tabs.addTab(automatic);
        thumbnail.setTitle("automatic");
        // Adding the same component again returns the same thumbnail and adds no tab.
        assertSame(thumbnail, tabs.addTab(automatic));
        assertEquals(1, tabs.count());
        ThumbnailModel model = TaskbarStandIn.object(TaskbarStandIn.tab(automatic).handle());

        // Under the automatic policy the library renders the panel itself. The iconic image is 400
        // by 300 scaled to 200 by 150 (300*200/400), and the preview is the full 400 by 300 at the
        // panel's 10,20.
        TaskbarStandIn.showTab(automatic, 200, 200);
        TaskbarStandIn.peekTab(automatic);
        flush();
        assertEquals(200, model.iconic.getWidth());
        assertEquals(150, model.iconic.getHeight());
        assertEquals(400, model.preview.getWidth());
        assertEquals(300, model.preview.getHeight());
        assertEquals(10, model.previewX);
        assertEquals(20, model.previewY);

        Thumbnail manualThumbnail = tabs.addTab(manual);
        // The manual policy hands both requests to the listener, with the size the shell asked for
        // (200 by 200), and sends no iconic image itself.
        manualThumbnail.setRenderingPolicy(RenderingPolicy.Manual);
        manualThumbnail.addThumbnailListener(recorder("tab"));
        TaskbarStandIn.showTab(manual, 200, 200);
        TaskbarStandIn.peekTab(manual);
        flush();
        assertEquals(List.of("tab iconic 200x200", "tab live preview"), events);
        assertNull(TaskbarStandIn.<ThumbnailModel>object(TaskbarStandIn.tab(manual).handle()).iconic);

        events.clear();
        // A listener on the tabs receives activation and close for any of its tabs, and sees each
        // tab's title.
        tabs.addThumbnailListener(recorder("tabs"));
        TaskbarStandIn.clickTab(automatic);
        TaskbarStandIn.closeTab(automatic);
        flush();
        assertEquals(List.of("tabs activated automatic", "tabs close automatic"), events);

        // Repainting the automatic panel should invalidate its thumbnail at some later point. The
        // loop polls up to 100 times, about a second, flushing the event queue each time.
        flush();
        int invalidations = model.invalidations;
        automatic.repaint();
        for (int i = 0; i < 100 && model.invalidations == invalidations; i++) {
            flush();
            Thread.sleep(10);
        }
        assertTrue(model.invalidations > invalidations);

        // A null component throws, and the tab count stays at 2.
        assertThrows(RuntimeException.class, () -> tabs.addTab(null));
        assertEquals(2, tabs.count());
    }
}
