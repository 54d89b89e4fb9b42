/*
 * Stand-in for the Windows taskbar and j7goodies' native part, for the tests and the example only.
 * stubs/native/bridge.c hands each of Bridge's native methods to the static method of the same
 * name here, which keeps what the taskbar was told and prints one line of it to standard error.
 * The methods under "The user's side" act as a user at the taskbar would.
 */
package com.velmera.j7goodies;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Action;

import net.sf.image4j.codec.ico.ICODecoder;

public final class TaskbarStandIn {

    static final class Button {
        long window, progressBar, thumbnail, toolBar, tabs, active;
        boolean fullscreen;
        BufferedImage overlay;
    }

    static final class ProgressBar {
        int state;
        long minimum, maximum, value;
    }

    static final class ThumbnailModel {
        final Button button;
        String title, tooltip;
        BufferedImage icon, iconic, preview;
        int[] clip;
        int previewX, previewY, invalidations;

        ThumbnailModel(Button button) {
            this.button = button;
        }
    }

    static final class ToolBar {
        Object toolbar;
        boolean visible;
        List<ToolButton> buttons = new ArrayList<>();
    }

    static final class ToolButton {
        boolean separator, enabled, visible, interactive, border;
        String toolTip;
        BufferedImage icon;
        Action action;
    }

    static final class Tabs {
        final Button button;
        final Map<Component, Tab> tabs = new LinkedHashMap<>();

        Tabs(Button button) {
            this.button = button;
        }
    }

    record Tab(Thumbnail thumbnail, long handle) {
    }

    /** A jump list category: Tasks, Custom (with its title), Frequent or Recent. */
    record Category(String kind, String title, List<Object> items) {
    }

    static final Object SEPARATOR = "separator";

    static final class JumpListModel {
        String appId;
        List<Category> pending = new ArrayList<>();
    }

    /** What the shell keeps for one app id. */
    static final class App {
        List<Category> saved = new ArrayList<>();
        List<Object> recent = new ArrayList<>(), removed = new ArrayList<>();
        Map<Object, Integer> uses = new LinkedHashMap<>();
    }

    static String processAppId;
    static final Map<Component, Long> windows = new IdentityHashMap<>();
    static final Map<Long, Map<String, Object>> windowProperties = new HashMap<>();
    static final Map<Long, Object> objects = new HashMap<>();
    static final Map<String, App> apps = new HashMap<>();
    private static long next = 1;

    private TaskbarStandIn() {
    }

    private static void say(String format, Object... args) {
        System.err.println("[taskbar stand-in] " + String.format(format, args));
    }

    private static long add(Object o) {
        objects.put(next, o);
        return next++;
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> T object(long handle) {
        return (T) objects.get(handle);
    }

    static synchronized Button button(Component window) {
        Long id = windows.get(window);
        for (Object o : objects.values())
            if (o instanceof Button b && id != null && b.window == id)
                return b;
        return null;
    }

    static synchronized App app(String appId) {
        return apps.computeIfAbsent(appId, k -> new App());
    }

    /** Reads an image file while the call runs: the Java side deletes it right after. */
    private static BufferedImage read(String fileName) {
        try {
            BufferedImage image = ImageIO.read(new File(fileName));
            return image != null ? image : ICODecoder.read(new File(fileName)).get(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String size(BufferedImage image) {
        return image == null ? "none" : image.getWidth() + "x" + image.getHeight();
    }

    static synchronized long getWindowHandle(Component window) {
        if (window == null || !window.isDisplayable())
            return 0;
        // Hands out a number from the same counter as object handles. A real window handle is
        // assigned by Windows, not counted up from 1.
        return windows.computeIfAbsent(window, w -> next++);
    }

    // Process app id

    static synchronized String AppUserModel_currentProcessId() {
        say("process app id read: %s", processAppId);
        return processAppId;
    }

    static synchronized boolean AppUserModel_setCurrentProcessId(String appId) {
        boolean ok = appId != null && !appId.isEmpty() && appId.length() <= 128;
        if (ok)
            processAppId = appId;
        say("process app id %s: %s", ok ? "set" : "refused", appId);
        return ok;
    }

    // Window properties

    private static boolean store(long window, String key, Object value) {
        say("window %d: %s = %s%s", window, key, value, window == 0 ? " refused" : "");
        if (window == 0)
            return false;
        windowProperties.computeIfAbsent(window, w -> new HashMap<>()).put(key, value);
        return true;
    }

    static synchronized boolean WindowStore_setAppUserModelID(long window, String appId) {
        return store(window, "AppUserModelID", appId);
    }

    static synchronized boolean WindowStore_setRelaunchCommand(long window, String cmd) {
        return store(window, "RelaunchCommand", cmd);
    }

    static synchronized boolean WindowStore_setRelaunchDisplayName(long window, String name) {
        return store(window, "RelaunchDisplayName", name);
    }

    static synchronized boolean WindowStore_setRelaunchIcon(long window, String fileName) {
        return store(window, "RelaunchIcon", fileName);
    }

    static synchronized boolean WindowStore_setPreventPinning(long window, boolean prevent) {
        return store(window, "PreventPinning", prevent);
    }

    // Taskbar button

    static synchronized long new_TaskbarButton(long window) {
        Button button = new Button();
        button.window = window;
        long handle = add(button);
        say("taskbar button %d made for window %d", handle, window);
        return handle;
    }

    static synchronized void delete_TaskbarButton(long handle) {
        objects.remove(handle);
        say("taskbar button %d released", handle);
    }

    static synchronized boolean TaskbarButton_isSupported() {
        say("taskbar supported");
        return true;
    }

    static synchronized void TaskbarButton_setFullscreenWindow(long handle, TaskbarButton j, boolean fullscreen) {
        TaskbarStandIn.<Button>object(handle).fullscreen = fullscreen;
        say("taskbar button %d: fullscreen %b", handle, fullscreen);
    }

    static synchronized void TaskbarButton_setOverlayIconFile(long handle, TaskbarButton j, String fileName) {
        Button button = object(handle);
        button.overlay = read(fileName);
        say("taskbar button %d: overlay icon %s", handle, size(button.overlay));
    }

    static synchronized void TaskbarButton_clearOverlayIcon(long handle, TaskbarButton j) {
        TaskbarStandIn.<Button>object(handle).overlay = null;
        say("taskbar button %d: overlay icon cleared", handle);
    }

    static synchronized long TaskbarButton_progressBar(long handle, TaskbarButton j) {
        Button button = object(handle);
        if (button.progressBar == 0)
            button.progressBar = add(new ProgressBar());
        say("taskbar button %d: progress bar %d", handle, button.progressBar);
        return button.progressBar;
    }

    static synchronized long TaskbarButton_thumbnail(long handle) {
        Button button = object(handle);
        if (button.thumbnail == 0)
            button.thumbnail = add(new ThumbnailModel(button));
        say("taskbar button %d: thumbnail %d", handle, button.thumbnail);
        return button.thumbnail;
    }

    static synchronized long TaskbarButton_thumbnailToolBar(long handle) {
        Button button = object(handle);
        if (button.toolBar == 0)
            button.toolBar = add(new ToolBar());
        say("taskbar button %d: thumbnail toolbar %d", handle, button.toolBar);
        return button.toolBar;
    }

    static synchronized long TaskbarButton_tabbedThumbnails(long handle) {
        Button button = object(handle);
        if (button.tabs == 0)
            button.tabs = add(new Tabs(button));
        say("taskbar button %d: tabbed thumbnails %d", handle, button.tabs);
        return button.tabs;
    }

    // Progress bar

    private static ProgressBar progress(long bar, String format, Object... args) {
        ProgressBar progress = object(bar);
        say("progress bar " + bar + ": " + format, args);
        return progress;
    }

    static synchronized int TaskbarProgressBar_state(long bar, TaskbarProgressBar j) {
        return progress(bar, "state read").state;
    }

    static synchronized void TaskbarProgressBar_setState(long bar, TaskbarProgressBar j, int state) {
        progress(bar, "state %d", state).state = state;
    }

    static synchronized long TaskbarProgressBar_minimum(long bar, TaskbarProgressBar j) {
        return progress(bar, "minimum read").minimum;
    }

    static synchronized long TaskbarProgressBar_maximum(long bar, TaskbarProgressBar j) {
        return progress(bar, "maximum read").maximum;
    }

    static synchronized long TaskbarProgressBar_value(long bar, TaskbarProgressBar j) {
        return progress(bar, "value read").value;
    }

    static synchronized void TaskbarProgressBar_setMinimum(long bar, TaskbarProgressBar j, long minimum) {
        progress(bar, "minimum %d", minimum).minimum = minimum;
    }

    static synchronized void TaskbarProgressBar_setMaximum(long bar, TaskbarProgressBar j, long maximum) {
        progress(bar, "maximum %d", maximum).maximum = maximum;
    }

    static synchronized void TaskbarProgressBar_setValue(long bar, TaskbarProgressBar j, long value) {
        ProgressBar progress = object(bar);
        progress.value = value;
        say("progress bar %d: value %d of %d", bar, value, progress.maximum);
    }

    static synchronized void delete_TaskbarProgressBar(long bar) {
        objects.remove(bar);
        say("progress bar %d released", bar);
    }

    // Thumbnail

    private static ThumbnailModel thumbnail(long handle, String format, Object... args) {
        ThumbnailModel thumbnail = object(handle);
        say("thumbnail " + handle + ": " + format, args);
        return thumbnail;
    }

    static synchronized void Thumbnail_setTitle(long handle, String title) {
        thumbnail(handle, "title %s", title).title = title;
    }

    static synchronized void Thumbnail_setTooltip(long handle, String tooltip) {
        thumbnail(handle, "tooltip %s", tooltip).tooltip = tooltip;
    }

    static synchronized void Thumbnail_setIconFile(long handle, String fileName) {
        BufferedImage icon = read(fileName);
        thumbnail(handle, "icon %s", size(icon)).icon = icon;
    }

    static synchronized void Thumbnail_setClip(long handle, int left, int top, int right, int bottom) {
        thumbnail(handle, "clip %d,%d,%d,%d", left, top, right, bottom).clip = new int[]{left, top, right, bottom};
    }

    static synchronized void Thumbnail_sendIconicThumbnailFile(long handle, String fileName) {
        BufferedImage image = read(fileName);
        thumbnail(handle, "iconic thumbnail %s", size(image)).iconic = image;
    }

    static synchronized void Thumbnail_sendLivePreviewFile(long handle, String fileName, int x, int y) {
        BufferedImage image = read(fileName);
        ThumbnailModel thumbnail = thumbnail(handle, "live preview %s at %d,%d", size(image), x, y);
        thumbnail.preview = image;
        thumbnail.previewX = x;
        thumbnail.previewY = y;
    }

    static synchronized void Thumbnail_invalidate(long handle) {
        thumbnail(handle, "invalidated").invalidations++;
    }

    static synchronized void Thumbnail_markAsActive(long handle) {
        thumbnail(handle, "active").button.active = handle;
    }

    // Thumbnail toolbar

    private static List<ToolButton> buttons(Object[] descriptions) {
        List<ToolButton> buttons = new ArrayList<>();
        for (Object o : descriptions) {
            ThumbnailToolBar.ActionDescription d = (ThumbnailToolBar.ActionDescription) o;
            ToolButton b = new ToolButton();
            b.separator = d.separator;
            b.toolTip = d.toolTip;
            b.icon = d.iconPath == null ? null : read(d.iconPath);
            b.enabled = d.enabled;
            b.visible = d.visible;
            b.interactive = d.interactive;
            b.border = d.border;
            b.action = d.action;
            buttons.add(b);
            say("  %s", b.separator ? "separator" : String.format("button '%s', icon %s, enabled %b, visible %b, "
                    + "interactive %b, border %b", b.toolTip, size(b.icon), b.enabled, b.visible, b.interactive, b.border));
        }
        return buttons;
    }

    static synchronized void ThumbnailToolBar_create(long bar, Object javaToolbar, Object[] descriptions) {
        // Takes any number of buttons and can be called again. The taskbar's ThumbBarAddButtons
        // takes at most seven buttons, and only once for each window, after which buttons can only
        // be updated.
        say("thumbnail toolbar %d shown with %d buttons:", bar, descriptions.length);
        ToolBar toolBar = object(bar);
        toolBar.toolbar = javaToolbar;
        toolBar.buttons = buttons(descriptions);
        toolBar.visible = true;
    }

    static synchronized void ThumbnailToolBar_update(long bar, Object[] descriptions) {
        say("thumbnail toolbar %d updated:", bar);
        TaskbarStandIn.<ToolBar>object(bar).buttons = buttons(descriptions);
    }

    static synchronized boolean ThumbnailToolBar_isVisible(long bar) {
        say("thumbnail toolbar %d: visible read", bar);
        return TaskbarStandIn.<ToolBar>object(bar).visible;
    }

    static synchronized int ThumbnailToolBar_iconSize() {
        say("thumbnail toolbar icon size read");
        return 16;
    }

    // Tabbed thumbnails

    static synchronized long TabbedThumbnails_addTab(long handle, Object component, Object thumbnail) {
        if (component == null) {
            say("tabbed thumbnails %d: tab without a component refused", handle);
            return 0;
        }
        Tabs tabs = object(handle);
        long tabHandle = add(new ThumbnailModel(tabs.button));
        tabs.tabs.put((Component) component, new Tab((Thumbnail) thumbnail, tabHandle));
        say("tabbed thumbnails %d: tab %d added", handle, tabHandle);
        return tabHandle;
    }

    static synchronized void TabbedThumbnails_removeTab(long handle, Object component) {
        Tab tab = TaskbarStandIn.<Tabs>object(handle).tabs.remove(component);
        if (tab != null)
            objects.remove(tab.handle());
        say("tabbed thumbnails %d: tab %s removed", handle, tab == null ? "none" : tab.handle());
    }

    static synchronized Tab tab(Component component) {
        for (Object o : objects.values())
            if (o instanceof Tabs tabs && tabs.tabs.containsKey(component))
                return tabs.tabs.get(component);
        return null;
    }

    // Destination lists

    static synchronized long new_DestinationList() {
        long handle = add(new ArrayList<Object>());
        say("destination list %d made", handle);
        return handle;
    }

    static synchronized void delete_DestinationList(long handle) {
        objects.remove(handle);
        say("destination list %d released", handle);
    }

    private static void addItem(long handle, Object item, String what) {
        TaskbarStandIn.<List<Object>>object(handle).add(item);
        say("destination list %d: %s added", handle, what);
    }

    static synchronized void DestinationList_addTask(long handle, String path, String args, String iconPath,
                                                     String userTitle, int index, String description) {
        addItem(handle, new Shortcut(path, args, iconPath, userTitle, index, description), "task " + userTitle);
    }

    static synchronized void DestinationList_addFile(long handle, String filePath) {
        addItem(handle, filePath, "file " + filePath);
    }

    static synchronized void DestinationList_addShortcut(long handle, Shortcut item) {
        addItem(handle, item, "shortcut " + item.title);
    }

    static synchronized void DestinationList_addSeparator(long handle) {
        addItem(handle, SEPARATOR, "separator");
    }

    // Jump lists

    static synchronized long new_JumpList() {
        long handle = add(new JumpListModel());
        say("jump list %d made", handle);
        return handle;
    }

    static synchronized void delete_JumpList(long handle) {
        objects.remove(handle);
        say("jump list %d released", handle);
    }

    private static App appOf(long handle) {
        JumpListModel list = object(handle);
        return app(list.appId != null ? list.appId : processAppId);
    }

    private static void append(long handle, String kind, String title, long items) {
        List<Object> list = object(items);
        TaskbarStandIn.<JumpListModel>object(handle).pending.add(
                new Category(kind, title, list == null ? List.of() : List.copyOf(list)));
        say("jump list %d: %s category %s appended", handle, kind, title == null ? "" : title);
    }

    static synchronized void JumpList_appendTasks(long handle, long items) {
        append(handle, "Tasks", null, items);
    }

    static synchronized void JumpList_appendCustomCategory(long handle, String title, long items) {
        append(handle, "Custom", title, items);
    }

    static synchronized void JumpList_appendFrequentCategory(long handle) {
        append(handle, "Frequent", null, 0);
    }

    static synchronized void JumpList_appendRecentCategory(long handle) {
        append(handle, "Recent", null, 0);
    }

    static synchronized void JumpList_setAppId(long handle, String appId) {
        TaskbarStandIn.<JumpListModel>object(handle).appId = appId;
        say("jump list %d: app id %s", handle, appId);
    }

    static synchronized void JumpList_save(long handle) {
        JumpListModel list = object(handle);
        appOf(handle).saved = new ArrayList<>(list.pending);
        say("jump list %d saved with %d categories", handle, list.pending.size());
        list.pending.clear();
    }

    static synchronized void JumpList_abort(long handle) {
        TaskbarStandIn.<JumpListModel>object(handle).pending.clear();
        say("jump list %d aborted", handle);
    }

    static synchronized void JumpList_removeAll(long handle) {
        appOf(handle).saved.clear();
        say("jump list %d: the app's list deleted", handle);
    }

    static synchronized void JumpList_removeTasksAndCustomCategories(long handle) {
        appOf(handle).saved.removeIf(c -> c.kind().equals("Tasks") || c.kind().equals("Custom"));
        say("jump list %d: tasks and custom categories removed", handle);
    }

    private static void use(long handle, Object destination) {
        App app = appOf(handle);
        app.recent.remove(destination);
        app.recent.add(0, destination);
        app.uses.merge(destination, 1, Integer::sum);
        say("jump list %d: used %s, %d times", handle, destination, app.uses.get(destination));
    }

    static synchronized void JumpList_reportFileUsage(long handle, String filePath) {
        use(handle, filePath);
    }

    static synchronized void JumpList_reportLinkUsage(long handle, Shortcut shortcut) {
        use(handle, shortcut);
    }

    private static boolean remove(App app, Object destination) {
        return app.recent.remove(destination) | app.uses.remove(destination) != null;
    }

    static synchronized boolean JumpList_removeDestination(long handle, String path) {
        boolean removed = remove(appOf(handle), path);
        say("jump list %d: %s removed: %b", handle, path, removed);
        return removed;
    }

    static synchronized boolean JumpList_removeDestinationLink(long handle, Shortcut shortcut) {
        boolean removed = remove(appOf(handle), shortcut);
        say("jump list %d: shortcut %s removed: %b", handle, shortcut.title, removed);
        return removed;
    }

    static synchronized void JumpList_removeFrequentAndRecentDestinations(long handle) {
        App app = appOf(handle);
        app.recent.clear();
        app.uses.clear();
        say("jump list %d: frequent and recent destinations removed", handle);
    }

    static synchronized Object JumpList_recentDestinations(long handle) {
        say("jump list %d: recent destinations read", handle);
        return new ArrayList<>(appOf(handle).recent);
    }

    static synchronized Object JumpList_frequentDestinations(long handle) {
        say("jump list %d: frequent destinations read", handle);
        Map<Object, Integer> uses = appOf(handle).uses;
        ArrayList<Object> frequent = new ArrayList<>(uses.keySet());
        frequent.sort(Comparator.comparing(uses::get, Comparator.reverseOrder()));
        return frequent;
    }

    static synchronized Object JumpList_userRemovedDestinations(long handle) {
        say("jump list %d: user-removed destinations read", handle);
        return new ArrayList<>(appOf(handle).removed);
    }

    // The user's side: each makes the call into the Java objects that the shell makes.

    private static void call(Object target, String method, Class<?>[] types, Object... args) {
        try {
            Method m = target.getClass().getDeclaredMethod(method, types);
            m.setAccessible(true);
            m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shell shows the tab of this component at most width by height. */
    public static void showTab(Component component, int width, int height) {
        call(tab(component).thumbnail(), "iconicThumbnailRequested", new Class<?>[]{int.class, int.class}, width, height);
    }

    /** The user peeks at the tab of this component. */
    public static void peekTab(Component component) {
        call(tab(component).thumbnail(), "livePreviewRequested", new Class<?>[0]);
    }

    public static void clickTab(Component component) {
        call(tab(component).thumbnail(), "activated", new Class<?>[0]);
    }

    public static void closeTab(Component component) {
        call(tab(component).thumbnail(), "closeRequested", new Class<?>[0]);
    }

    /** The user clicks button i of the toolbar; separators and hidden, disabled or non-interactive buttons do nothing. */
    public static void clickButton(ThumbnailToolBar toolbar, int i) {
        ToolButton button = null;
        synchronized (TaskbarStandIn.class) {
            for (Object o : objects.values())
                if (o instanceof ToolBar t && t.toolbar == toolbar)
                    button = t.buttons.get(i);
        }
        if (button != null && !button.separator && button.visible && button.enabled && button.interactive)
            call(toolbar, "callAction", new Class<?>[]{Action.class}, button.action);
    }

    /** The user removes a destination from the jump list of this app id. */
    public static synchronized void removeDestination(String appId, Object destination) {
        App app = app(appId);
        remove(app, destination);
        app.removed.add(destination);
        say("user removed %s from the jump list of %s", destination, appId);
    }
}
