package bop.util.io;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Test helper: runs a class's main in a new JVM, in a given folder, as its users start it. */
public final class Programs {

    private Programs() {
    }

    /** @return what the program printed, standard error after standard output */
    public static String run(Path workDir, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(workDir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }
}
