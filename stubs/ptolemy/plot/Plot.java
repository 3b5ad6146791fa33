/*
 * Stand-in for Ptolemy's PtPlot Plot class, which no package registry serves. It holds only the
 * members that bop.util.plot.Plotter calls: a Swing panel that keeps the points of each data set
 * and draws them with marks, lines between consecutive points of a connected set, a title, axis
 * labels and axes that fillPlot rescales to cover every point.
 */
package ptolemy.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;

public class Plot extends JPanel {

    private static final Color[] COLORS = {Color.RED, Color.BLUE, Color.GREEN.darker(), Color.MAGENTA,
            Color.ORANGE, Color.CYAN.darker(), Color.PINK, Color.GRAY, Color.BLACK, Color.YELLOW.darker()};

    /** Points of each data set, in the order they were added: {x, y, connect to the previous}. */
    private final Map<Integer, List<double[]>> sets = new TreeMap<>();
    private String title = "";
    private String xLabel = "";
    private String yLabel = "";
    private String marksStyle = "none";
    private boolean impulses;
    private boolean connected = true;
    private double xMin = 0, xMax = 1, yMin = 0, yMax = 1;

    public Plot() {
        setBackground(Color.WHITE);
    }

    /** The stand-in has no zoom buttons; the call is accepted and nothing is drawn for it. */
    public void setButtons(boolean visible) {
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public void setXLabel(String label) {
        xLabel = label;
        repaint();
    }

    public void setYLabel(String label) {
        yLabel = label;
        repaint();
    }

    /** "none", "points", "dots" or "various" (a different mark for each data set). */
    public void setMarksStyle(String style) {
        marksStyle = style;
        repaint();
    }

    /** Draws a vertical line from each point down to y = 0. */
    public void setImpulses(boolean on) {
        impulses = on;
        repaint();
    }

    /** Default for whether the points of a set are joined by lines. */
    public void setConnected(boolean on) {
        connected = on;
        repaint();
    }

    /** Adds a point to data set {@code set}; it is joined to the previous one if connect is true. */
    public synchronized void addPoint(int set, double x, double y, boolean connect) {
        sets.computeIfAbsent(set, k -> new ArrayList<>()).add(new double[] {x, y, connect ? 1 : 0});
        repaint();
    }

    /** Rescales the axes to cover every point and redraws. */
    public synchronized void fillPlot() {
        boolean first = true;
        for (List<double[]> points : sets.values()) {
            for (double[] p : points) {
                if (first) {
                    xMin = xMax = p[0];
                    yMin = yMax = p[1];
                    first = false;
                }
                xMin = Math.min(xMin, p[0]);
                xMax = Math.max(xMax, p[0]);
                yMin = Math.min(yMin, p[1]);
                yMax = Math.max(yMax, p[1]);
            }
        }
        if (xMax == xMin) { xMin -= 0.5; xMax += 0.5; }
        if (yMax == yMin) { yMin -= 0.5; yMax += 0.5; }
        repaint();
    }

    @Override
    protected synchronized void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        int left = 70, right = getWidth() - 20, top = 30, bottom = getHeight() - 45;
        if (right <= left || bottom <= top) {
            return;
        }
        g.setColor(Color.BLACK);
        g.drawString(title, (left + right - g.getFontMetrics().stringWidth(title)) / 2, 18);
        g.drawRect(left, top, right - left, bottom - top);
        for (int i = 0; i <= 4; i++) {
            double xv = xMin + (xMax - xMin) * i / 4, yv = yMin + (yMax - yMin) * i / 4;
            int xp = left + (right - left) * i / 4, yp = bottom - (bottom - top) * i / 4;
            g.drawLine(xp, bottom, xp, bottom + 4);
            g.drawString(String.format("%.4g", xv), xp - 15, bottom + 17);
            g.drawLine(left - 4, yp, left, yp);
            g.drawString(String.format("%.4g", yv), 2, yp + 4);
        }
        g.drawString(xLabel, (left + right - g.getFontMetrics().stringWidth(xLabel)) / 2, bottom + 35);
        g.drawString(yLabel, 2, top - 8);

        int colour = 0;
        for (Map.Entry<Integer, List<double[]>> set : sets.entrySet()) {
            g.setColor(COLORS[colour++ % COLORS.length]);
            g.setStroke(new BasicStroke(1f));
            int prevX = 0, prevY = 0;
            boolean havePrev = false;
            for (double[] p : set.getValue()) {
                int xp = left + (int) Math.round((p[0] - xMin) / (xMax - xMin) * (right - left));
                int yp = bottom - (int) Math.round((p[1] - yMin) / (yMax - yMin) * (bottom - top));
                if (connected && havePrev && p[2] != 0) {
                    g.drawLine(prevX, prevY, xp, yp);
                }
                if (impulses) {
                    int zero = bottom - (int) Math.round((0 - yMin) / (yMax - yMin) * (bottom - top));
                    g.drawLine(xp, yp, xp, Math.max(top, Math.min(bottom, zero)));
                }
                drawMark(g, set.getKey(), xp, yp);
                prevX = xp;
                prevY = yp;
                havePrev = true;
            }
        }
    }

    private void drawMark(Graphics2D g, int set, int x, int y) {
        if ("none".equals(marksStyle)) {
            return;
        }
        if ("dots".equals(marksStyle)) {
            g.fillOval(x - 1, y - 1, 3, 3);
        } else if ("points".equals(marksStyle)) {
            g.fillOval(x - 2, y - 2, 5, 5);
        } else {
            // "various": a different mark for each data set
            switch (Math.floorMod(set, 4)) {
                case 0: g.fillOval(x - 3, y - 3, 7, 7); break;
                case 1: g.drawRect(x - 3, y - 3, 6, 6); break;
                case 2: g.drawPolygon(new int[] {x, x - 4, x + 4}, new int[] {y - 4, y + 3, y + 3}, 3); break;
                default: g.drawLine(x - 3, y - 3, x + 3, y + 3); g.drawLine(x - 3, y + 3, x + 3, y - 3);
            }
        }
    }
}
