/*
 * Opens an 800 by 300 window that holds a ptolemy Plot and adds points to numbered data sets. The
 * constructor sets the labels, mark style and line joining, then shows the window at once, so plot
 * calls can follow directly. Each plot call adds its points and then calls fillPlot, which
 * rescales the axes to include them.
 */
package bop.util.plot;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ptolemy.plot.Plot;

public class Plotter extends JFrame {
    Plot plt;
    public Plotter(String title, String xAxis, String yAxis, String markStyle, boolean connect) {
        this.setSize(800, 300);
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        plt = new Plot();
        plt.setSize(800, 300);
        plt.setButtons(true);
        plt.setTitle(title);
        plt.setXLabel(xAxis);
        plt.setYLabel(yAxis);
        plt.setMarksStyle(markStyle);
        plt.setImpulses(false);
        plt.setConnected(connect);
        this.getContentPane().add(plt);
        this.show();
    }

    /**
     * Pairs x[i] with y[i] for each index of x, so y must be at least as long as x. The true
     * argument asks addPoint to join each point to the one before it in set iSet.
     */
    public void plot(int iSet, double[] x, double[] y) {
        for (int i=0; i<x.length; i++) {
            plt.addPoint(iSet,x[i],y[i],true);
        }
        plt.fillPlot();
    }
    public void plot(int iSet, double x, double y) {

        plt.addPoint(iSet,x,y,true);
        plt.fillPlot();
    }

    public static void main(String[] args) {
        Runnable doAction = new Runnable() {
            @Override
            public void run() {
                Plotter plt = new Plotter("Plot","x","y","various",true);
                double[] x = new double[] { 1, 2, 3, 4, 5};
                double[] y = new double[] { 1, 4, 9,16,25};
                plt.plot(1,x,y);
                plt.plot(1,6,36);
            }
        };
        // Building the frame inside invokeLater keeps all Swing work on the event dispatch thread.
        SwingUtilities.invokeLater(doAction);
    }
}
