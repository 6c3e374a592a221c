package traitement;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import ptolemy.plot.Plot;

/////////////////////////////////////////////////////////////////////
//  FenetreGraphe
/////////////////////////////////////////////////////////////////////

/* Une fenêtre contenant un graphe.
   @see ptolemy.plot.Plot
*/

public class FenetreGraphe extends Frame {

// Le grapheur
Plot plot;
// Les Labels
String labelx, labely; // abscisse, ordonnée.
Label labcoord; // (x,y) du point pointé par la souris.
Label labinfo; // moyenne, écart-type
// données
double[] vx, vy; // tableaux des abcisses, des ordonnées.


/**
 * vy must have at least vx.length entries, because points are added by the indices of vx while the
 * statistics run over vy.
 */
public FenetreGraphe (double[] vx, double[] vy, String labelx, String labely) {

super(Traitement.rb.getString("Graphe")); // titre de la fenêtre.
this.vx = vx; this.vy = vy;
this.labelx = labelx; this.labely = labely;
setLayout(new BorderLayout());

// Création du Plot.
plot = new Plot();
add(plot, "Center");
// Réglages.
plot.setMarksStyle("none");
plot.setConnected(true); 
if (labelx != null) plot.setXLabel(labelx);
else if (labely != null) plot.setXLabel(labely);
// Ajout des points.
for (int i=0; i<vx.length; i++) plot.addPoint(0, vx[i], vy[i], true);
plot.addMouseMotionListener(new MML());

// Labels.
Container panLabel = new Panel(new GridLayout(3, 1)); // juste en-dessous.
labcoord = new Label(); panLabel.add(labcoord);
// calcule la moyenne.
double moy=0;
for (int i=0; i<vy.length; i++) moy += vy[i];
// With empty arrays this is 0/0, so the mean becomes NaN.
moy /= vy.length;
// calcule l'écart absolu moyen.
double sigma=0;
// This sums |vy[i]-moy|, so the value shown is the mean absolute deviation around the mean.
for (int i=0; i<vy.length; i++) sigma += Math.abs(vy[i]-moy);
sigma /= vy.length;
labinfo = new Label(Traitement.rb.getString("moyenne")+" "+joliFormattage(moy, 4)+"   "+Traitement.rb.getString("écart-type")+" "+joliFormattage(sigma, 4));
panLabel.add(labinfo);

// bouton.
Container panButton = new Panel(new FlowLayout());
Button button = new Button(Traitement.rb.getString("Fermer"));
button.addActionListener(new ActionAdapter() {
           public void actionPerformed(ActionEvent e) { dispose(); }});
addWindowListener (new WindowAdapter() {
  public void windowClosing(WindowEvent e)
  { dispose(); }
});
panButton.add(button);
panLabel.add(panButton);
add(panLabel, "South");

// Affichage de la fenêtre, centrée à l'écran.
plot.setVisible(true);
setSize(500, 400);
Dimension dim = getSize();
Dimension dimScreen = getToolkit().getScreenSize();
// Centres the window: on a 1024x768 screen the 500x400 frame goes to (262, 184).
setLocation((dimScreen.width-dim.width)/2, (dimScreen.height-dim.height)/2);
this.validate();

}

/* La classe MouseMotionListener.
 */
class MML implements MouseMotionListener {
  public void mouseDragged (MouseEvent e) {               }
  public void mouseMoved (MouseEvent e) {
    // The mouse position is given in canvas pixels; the returned pair is read as x in xy[0] and y
    // in xy[1].
    double[] xy = plot.getPointCoordinates(e.getX(), e.getY());
    labcoord.setText("x="+joliFormattage(xy[0], 4)+"  y="+joliFormattage(xy[1], 4));
    // Re-layout so that the label fits its new text.
    FenetreGraphe.this.validate(); // mise à jour.
  }
}


/* La classe ActionAdapter.
 */
public abstract class ActionAdapter implements ActionListener {
  public abstract void actionPerformed(ActionEvent e);
}


/* joliFormattage: Retourne un réel arrondi. Ecriture plus simple si c'est un entier.
 */
static public String joliFormattage (double a, int nbcif) {

  String rep;
  double d = Math.pow(10.0, nbcif);
  // ordre de grandeur.
  int n;
  // n is the decimal exponent, floor(log10|a|); zero is forced to 0 because its log is undefined.
  if (a != 0) n = (int)Math.floor(Math.log(Math.abs(a))/Math.log(10.0));
  else n = 0;
  // The mantissa has its magnitude in [1, 10), and it keeps the sign of a.
  double mantisse = a/Math.pow(10.0, n);

  // Only exponents 0 to 2 print as plain numbers, each keeping nbcif significant digits:
  // a=123.456, nbcif=4 gives n=2, round(12345.6)=12346, /100 = "123.46".
  if (n == 0) {
    double b = Math.round(mantisse*d)/d;
    // Values within 1E-8 of an integer print without a decimal part, so 5.0 prints as "5".
    if (Math.abs(b-(int)b) < 1E-8) rep = ""+(int)b;
    else rep = ""+b;
  }
  else if (n == 1) {
    double b = Math.round(mantisse*d)/(d/10.0);
    if (Math.abs(b-(int)b) < 1E-8) rep = ""+(int)b;
    else rep = ""+b;
  }
  else if (n == 2) {
    double b = Math.round(mantisse*d)/(d/100.0);
    if (Math.abs(b-(int)b) < 1E-8) rep = ""+(int)b;
    else rep = ""+b;
  }
  else {
    // Other exponents use mantissa notation: 0.00123 gives n=-3 and "1.23E-3".
    rep = Math.round(mantisse*d)/d +"E"+n;
  }
  return rep;

}

} // classe.
