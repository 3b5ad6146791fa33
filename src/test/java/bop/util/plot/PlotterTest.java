/*
 * Draws Plotter windows into off-screen images and counts pixels of the plot colours. This checks
 * both a Plotter used directly and the windows an optimisation opens when Plot is on. All Swing
 * work runs on the event thread through invokeAndWait. Every window is disposed, and the last
 * check asserts that no frame is left showing.
 */
package bop.util.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bop.optimization.ea.algorithms.barebones.BarebonesGA;
import bop.optimization.ea.algorithms.barebones.Inputs;

/** Needs a display: the README's test command runs under xvfb-run. */
class PlotterTest {

    @TempDir
    Path dir;

    /**
     * The panel is sized to the image before painting, so its layout matches the 800 by 300 pixels
     * that are counted.
     */
    private static BufferedImage paint(Plotter p) throws Exception {
        BufferedImage img = new BufferedImage(800, 300, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            p.plt.setSize(800, 300);
            p.plt.paint(img.getGraphics());
        });
        return img;
    }

    /**
     * Counts only exact RGB matches, so anti-aliased edges in blended shades are left out.
     */
    private static int count(BufferedImage img, Color c) {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if (img.getRGB(x, y) == c.getRGB()) n++;
        return n;
    }

    @Test
    void plotterDrawsItsPointsInAWindow() throws Exception {
        Plotter[] p = new Plotter[1];
        // The plot is built on the event thread. The single point added with plot(1, 6, 36)
        // extends the same set to six points.
        SwingUtilities.invokeAndWait(() -> {
            p[0] = new Plotter("Plot", "x", "y", "various", true);
            p[0].plot(1, new double[] {1, 2, 3, 4, 5}, new double[] {1, 4, 9, 16, 25});
            p[0].plot(1, 6, 36);
        });
        assertTrue(p[0].isShowing());
        BufferedImage img = paint(p[0]);
        // the one data set takes the first colour; its marks and lines are drawn in it
        int drawn = count(img, Color.RED);
        assertTrue(drawn > 200, "pixels of the set: " + drawn);
        // the axes were rescaled to the points: the top right corner of the plot area holds the last point
        assertEquals(Color.RED.getRGB(), img.getRGB(780, 30));
        SwingUtilities.invokeAndWait(p[0]::dispose);
    }

    @Test
    void optimisationWithPlotOpensThreeWindowsAndDrawsIntoThem() throws Exception {
        Inputs.write("Curvfit.inp", dir, "run.inp", Map.of("Plot", "true", "MaxEvaluations", "60"), "curvfit.dat");
        new BarebonesGA(dir + "/", "run.inp").run();
        // The key adds the hash code to the name, because toMap throws on duplicate keys and
        // windows can share a name.
        Map<String, Plotter> open = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof Plotter && f.isShowing())
                .map(f -> (Plotter) f).collect(Collectors.toMap(f -> f.plt.getName() + f.hashCode(), f -> f));
        assertEquals(3, open.size());
        for (Plotter p : open.values()) {
            BufferedImage img = paint(p);
            // Each window must show at least one of the three set colours.
            assertNotEquals(0, count(img, Color.RED) + count(img, Color.BLUE) + count(img, Color.GREEN.darker()));
            SwingUtilities.invokeAndWait(p::dispose);
        }
        // After disposing, no frame may still be showing.
        assertEquals(Set.of(), Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).collect(Collectors.toSet()));
    }
}
