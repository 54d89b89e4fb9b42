package com.velmera.j7goodies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.velmera.j7goodies.TaskbarStandIn.Category;

class JumpListTest {

    private static final String APP_ID = "Velmera.JumpListTest";

    private static List<String> kinds() {
        return TaskbarStandIn.app(APP_ID).saved.stream().map(Category::kind).toList();
    }

    @Test
    void jumpListIsSavedAndItsDestinationsFollowUsage() {
        DestinationList tasks = new DestinationList();
        tasks.addTask("app.exe", "--new", "app.ico", "New", 0, "Opens a new window");
        tasks.addSeparator();
        DestinationList documents = new DestinationList();
        Shortcut link = new Shortcut("app.exe", "--demo", "app.ico", "Demo", 1, "Runs the demo");
        documents.addFile("c.txt");
        documents.addShortcut(link);

        JumpList list = new JumpList();
        // Ties the list to APP_ID rather than the process app id, so that kinds() reads the record
        // this list writes.
        list.setAppUserModelId(APP_ID);
        list.appendTasks(tasks);
        list.appendCustomCategory("Documents", documents);
        list.appendRecentCategory();
        list.save();
        assertEquals(List.of("Tasks", "Custom", "Recent"), kinds());
        List<Object> taskItems = TaskbarStandIn.app(APP_ID).saved.get(0).items();
        assertEquals("New", ((Shortcut) taskItems.get(0)).title);
        assertSame(TaskbarStandIn.SEPARATOR, taskItems.get(1));
        assertEquals("Documents", TaskbarStandIn.app(APP_ID).saved.get(1).title());
        assertEquals(List.of("c.txt", link), TaskbarStandIn.app(APP_ID).saved.get(1).items());

        // Appending after the save and then aborting must leave the saved categories as they were:
        // Tasks, Custom and Recent, with no Frequent.
        list.appendFrequentCategory();
        list.abort();
        assertEquals(List.of("Tasks", "Custom", "Recent"), kinds());

        // Recent puts the latest use first, giving b then a. Frequent orders by use count, so a
        // with two uses comes before b with one.
        list.reportFileUsage("a");
        list.reportFileUsage("a");
        list.reportFileUsage("b");
        assertEquals(List.of("b", "a"), list.getRecentDestinations());
        assertEquals(List.of("a", "b"), list.getFrequentDestinations());
        assertTrue(list.removeDestination("a"));
        // The second removal finds nothing left and reports false.
        assertFalse(list.removeDestination("a"));
        list.reportFileUsage(link);
        assertEquals(List.of(link, "b"), list.getRecentDestinations());
        assertTrue(list.removeDestination(link));

        // Removal as the user does it at the taskbar. b is listed among user-removed destinations
        // and leaves the recent list, which is then empty because a and the link were already
        // gone.
        TaskbarStandIn.removeDestination(APP_ID, "b");
        assertEquals(List.of("b"), list.getUserRemovedDestinations());
        assertEquals(List.of(), list.getRecentDestinations());

        list.reportFileUsage("d");
        // Clearing destinations leaves the categories untouched. Removing tasks and custom
        // categories then keeps only the Recent one.
        list.removeFrequentAndRecentDestinations();
        assertEquals(List.of(), list.getFrequentDestinations());
        list.removeTasksAndCustomCategories();
        assertEquals(List.of("Recent"), kinds());
        list.removeAll();
        assertEquals(List.of(), kinds());
    }
}
