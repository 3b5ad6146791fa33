/*
 * Fills a template by replacing each marker (prefix plus variable name) with its value, and writes
 * the result as the simulation input. The test expects each write to also leave a copy in an
 * Archive folder, and a marker with no value to raise IOException.
 */
package bop.optimization.ea.io.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulationInputFileEditorTest {

    @TempDir
    Path dir;

    @Test
    void writeReplacesMarkersAndArchivesEachCopy() throws Exception {
        // BOP_width appears on two lines, once beside another marker, so every occurrence must be
        // replaced; "plain" has no marker and passes through unchanged.
        Files.write(dir.resolve("model.tpl"), List.of("width BOP_width", "name BOP_name BOP_width end", "plain"));
        String d = dir + "/";
        SimulationInputFileEditor ed = new SimulationInputFileEditor(d, "model.tpl", d, "model.in");
        ed.write("BOP_", new String[] {"width", "name"}, new String[] {"2.5", "glass"});
        ed.write("BOP_", new String[] {"width", "name"}, new String[] {"3.0", "brick"});

        List<String> written = Files.readAllLines(dir.resolve("model.in"));
        // The second write overwrote model.in, so it holds only the second set of values.
        assertEquals(List.of("width 3.0", "name brick 3.0 end", "plain"), written);
        try (var archived = Files.list(dir.resolve("Archive"))) {
            // Both copies end in _model.in, and sorting by name puts the copy from the first write
            // first.
            List<Path> copies = archived.sorted().toList();
            assertEquals(2, copies.size());
            assertTrue(copies.get(0).getFileName().toString().endsWith("_model.in"));
            assertEquals(List.of("width 2.5", "name glass 2.5 end", "plain"), Files.readAllLines(copies.get(0)));
            assertEquals(written, Files.readAllLines(copies.get(1)));
        }
    }

    @Test
    void markerWithoutValueIsAnError() throws Exception {
        Files.write(dir.resolve("model.tpl"), List.of("depth BOP_depth"));
        String d = dir + "/";
        SimulationInputFileEditor ed = new SimulationInputFileEditor(d, "model.tpl", d, "model.in");
        // BOP_depth has no entry among the names, so the write fails instead of leaving the marker
        // in the file.
        assertThrows(IOException.class, () -> ed.write("BOP_", new String[] {"width"}, new String[] {"1"}));
    }
}
