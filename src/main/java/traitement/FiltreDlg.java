package traitement;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 * Une fenetre de dialogue pour configurer un filtre 3x3
 */

public class FiltreDlg extends Dialog implements ActionListener {

/**
 * The grid, the matrix and both loops all assume a square matrix of this size.
 */
static final int dim = 3; // dimension du filtre
int[][] filtre;
private TextField[][] tf;

public FiltreDlg (Frame parent) {

  super(parent, Traitement.rb.getString("Filtre"), true); // fenêtre modale
  this.setLayout(new BorderLayout());
  // La matrice de réglage.
  add(new Label(Traitement.rb.getString("Valeurs_filtre")), "North");
  Container pan = new Panel(new GridLayout(dim,dim));
  filtre = new int[][] {
   {1,2,1},
   {2,4,2},
   {1,2,1}
  };
  tf = new TextField[dim][dim];
  for (int i=0; i<dim; i++)
  for (int j=0; j<dim; j++) {
      // The grid fills row by row while j varies fastest, so the first index is the column shown
      // and the second is the row.
      tf[j][i] = new TextField(""+filtre[j][i], 5);
      pan.add(tf[j][i]);
  }
  add(pan, "Center");
  // Le bouton de validation.
  Button b = new Button(Traitement.rb.getString("OK"));
  b.addActionListener(this);
  add(b, "South");
  pack();

  // Fermeture sans validation : pas de filtre.
  addWindowListener (new WindowAdapter() {
    // Closing without OK leaves getFiltre() returning null, which means no filter.
    public void windowClosing(WindowEvent e)
    { filtre = null; setVisible (false); dispose();
    }
  });

}

/* Fonction actionPerformed
 *   prend en charge le déclenchement du bouton de validation
 */
public void actionPerformed (ActionEvent e) {

// A fresh matrix is built on each attempt; if a cell fails to parse, the dialog stays open with
// that cell selected and the matrix only partly filled.
filtre = new int[dim][dim];
for (int i=0; i<dim; i++)
  for (int j=0; j<dim; j++) {
    try {
      filtre[j][i] = Integer.valueOf(tf[j][i].getText()).intValue();
    }
    catch (NumberFormatException e2) {
      Toolkit tk = Toolkit.getDefaultToolkit();
      tk.beep();
      tf[j][i].requestFocus();
      tf[j][i].selectAll();
      return;
    }
  }
// Fermeture du dialogue.
 setVisible(false);
 dispose();

}

/* getFiltre: renvoie le filtre de réglage
 */
public int[][] getFiltre() {
  // Null if the window was closed; otherwise every cell was parsed.
  return filtre;
}

} // classe.
