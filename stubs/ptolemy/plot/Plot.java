/*
 * Remplaçant (stub) du composant de tracé ptolemy.plot.Plot, qu'aucun dépôt ne fournit ici.
 * Ecrit d'après FenetreGraphe seul : il trace les points ajoutés, reliés si on le demande,
 * et rend les coordonnées des données sous un pixel. Ni zoom, ni graduations, ni légende.
 */
package ptolemy.plot;

import java.awt.Canvas;
import java.awt.Graphics;
import java.util.Vector;

public class Plot extends Canvas {

  // marges autour du tracé, en pixels (celle du bas porte le label de l'abscisse)
  static final int GAUCHE = 10, DROITE = 10, HAUT = 10, BAS = 25;

  private Vector points = new Vector(); // {dataset, x, y, relié}
  private boolean marques = true;
  private boolean relie = false;
  private String labelx = "";
  private double xmin, xmax, ymin, ymax;

  public void setMarksStyle(String style) {
    marques = !"none".equals(style);
  }

  public void setConnected(boolean relie) {
    this.relie = relie;
  }

  public void setXLabel(String label) {
    labelx = label;
  }

  public void addPoint(int dataset, double x, double y, boolean connected) {
    if (points.isEmpty()) { xmin = xmax = x; ymin = ymax = y; }
    xmin = Math.min(xmin, x); xmax = Math.max(xmax, x);
    ymin = Math.min(ymin, y); ymax = Math.max(ymax, y);
    points.addElement(new double[] {dataset, x, y, connected ? 1 : 0});
    repaint();
  }

  /* getPointCoordinates: coordonnées {x, y} des données sous le pixel (x, y) du composant,
     par l'inverse exact de l'échelle du tracé.
   */
  public double[] getPointCoordinates(int x, int y) {
    return new double[] {
      xmin + (x - GAUCHE) * etendue(xmin, xmax) / (getSize().width - GAUCHE - DROITE),
      ymin + (getSize().height - BAS - y) * etendue(ymin, ymax) / (getSize().height - HAUT - BAS)
    };
  }

  private static double etendue(double min, double max) {
    return (max > min) ? max - min : 1;
  }

  private int pixelX(double x) {
    return GAUCHE + (int)Math.round((x - xmin) * (getSize().width - GAUCHE - DROITE) / etendue(xmin, xmax));
  }

  private int pixelY(double y) {
    return getSize().height - BAS - (int)Math.round((y - ymin) * (getSize().height - HAUT - BAS) / etendue(ymin, ymax));
  }

  public void paint(Graphics g) {
    for (int i=0; i<points.size(); i++) {
      double[] p = (double[])points.elementAt(i);
      int px = pixelX(p[1]), py = pixelY(p[2]);
      if (marques) g.fillRect(px-1, py-1, 3, 3);
      // relie le point au précédent du même ensemble
      if (relie && p[3]!=0)
        for (int k=i-1; k>=0; k--) {
          double[] q = (double[])points.elementAt(k);
          if (q[0] == p[0]) { g.drawLine(pixelX(q[1]), pixelY(q[2]), px, py); break; }
        }
    }
    g.drawString(labelx, getSize().width/2, getSize().height - 8);
  }

}
