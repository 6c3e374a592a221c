package traitement;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//////////////////////////////////////////////////////////////////////////
//////   Alerte
//////////////////////////////////////////////////////////////////////////

// Fenetre de dialogue pour afficher une alerte (une information).

public class Alerte extends Dialog implements ActionListener {

/**
 * Modal dialog that shows a read-only message and closes on OK or on the window's close box.
 */
public Alerte (Frame parent, String titre, String alerte) {

  super(parent, titre, true); // fenetre modale
  this.setLayout(new BorderLayout());
  // Le message d'alerte
  int nbLines = 5; //nombre de lignes de l'affichage dans la TextArea
  // Messages over 200 characters get 10 rows instead of 5; the width stays at 60 columns, and
  // longer text scrolls vertically.
  if (alerte.length() > 200) nbLines = 10;
  TextArea ta = new TextArea(alerte, nbLines, 60, TextArea.SCROLLBARS_VERTICAL_ONLY); // TextArea non modifiable.
  ta.setEditable(false);
  add("Center", ta);
  // Le bouton de fermeture de l'alerte
  Button b = new Button("OK");
  b.addActionListener(this);
  Container panButton = new Panel();
  panButton.add(b);
  add("South", panButton);
  pack();

  addWindowListener (new WindowAdapter() {
    public void windowClosing(WindowEvent e)
    { setVisible (false); dispose(); }
  });

}

/**
 * Same hide-then-dispose sequence as the close box, so both ways out release the dialog.
 */
public void actionPerformed (ActionEvent e) {
  setVisible(false);
  dispose();
}

}
