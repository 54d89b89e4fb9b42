/*
 * Checks, in child JVMs that each get a temporary folder of their own, that running the example
 * leaves no extracted library behind. It also checks that Bridge.DeleteLibraryThread deletes a
 * file named as its argument even while this test keeps an input stream on that file open.
 */
package com.velmera.j7goodies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velmera.j7goodies.example.TaskbarExample;

class BridgeTest {

    /** Runs a class's main in a child JVM on this classpath, passes on its output and returns its exit code. */
    private static int run(Class<?> main, String tmpDir, String argument) throws Exception {
        // Uses the java executable of the running JVM, so the child gets the same runtime as the
        // test.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Setting java.io.tmpdir points the child at a folder the test can inspect afterwards.
        // Merging standard error into the output lets one read drain both streams, so the child
        // cannot stall on a full pipe.
        Process process = new ProcessBuilder(java, "-Djava.io.tmpdir=" + tmpDir, "-cp",
                System.getProperty("java.class.path"), main.getName(), argument).redirectErrorStream(true).start();
        // Reads everything before waitFor, so the child's output is passed on in full and the test
        // does not wait on a child blocked writing.
        System.out.write(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    @Test
    void extractedLibraryIsRemovedWhenTheProgramEnds(@TempDir Path tmp) throws Exception {
        // A fresh, empty folder, so any file counted afterwards was left there by the example.
        Path programTmp = Files.createDirectory(tmp.resolve("program"));
        assertEquals(0, run(TaskbarExample.class, programTmp.toString(), ""));
        try (Stream<Path> left = Files.list(programTmp)) {
            assertEquals(0, left.count(), "files left in the program's temporary folder");
        }

        Path held = Files.createFile(tmp.resolve("held.bin"));
        // The stream stays open for the whole child run, so deletion has to succeed on a file that
        // is still held.
        try (InputStream in = Files.newInputStream(held)) {
            assertEquals(0, run(Bridge.DeleteLibraryThread.class, tmp.toString(), held.toString()));
        }
        assertFalse(Files.exists(held));
    }
}
