/*
 * Modal dialog that lets the user pick between minsel and maxsel images from a list of names. Once
 * the dialog is closed, getIndices gives the chosen positions in the imgs vector, or null if the
 * window was closed without confirming.
 */
package traitement;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class SelectionDlg extends Dialog implements ActionListener {
  
  private int[] indices=null;
  private List imgList;
  int minsel, maxsel;
  
  public SelectionDlg(Frame owner, String message, int minsel, int maxsel, 
         Vector imgs) {
    super(owner, Traitement.rb.getString("Sélection_images"), true);
    this.minsel=minsel;
    this.maxsel=maxsel;
    setLayout(new BorderLayout());
    
    add(new Label(message), BorderLayout.NORTH);
    // Ten visible rows, with multiple selection allowed.
    imgList=new List(10, true);
    for (int i=0; i<imgs.size(); i++)
      imgList.add(((ImageIntf)imgs.elementAt(i)).getNom());
    add(imgList, BorderLayout.CENTER);
    
    Button okButton=new Button("OK");
    okButton.addActionListener(this);
    add(okButton, BorderLayout.SOUTH);

    pack();
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) {
        indices=null;  // fermeture sans validation : pas de sélection
        setVisible(false);
        dispose();
      }
    });
  }


  protected void alerte(String msg) {
    Alerte a=new Alerte((Frame)getOwner(), 
                Traitement.rb.getString("Erreur"), msg);
    // The alert is placed 50 pixels right of and below the dialog's top-left corner.
    Point p=getLocationOnScreen();
    a.setLocation(p.x+50, p.y+50);
    a.setVisible(true);
  }

  //-------------------------------------------------------------
  // actions des boutons
  //-------------------------------------------------------------

  public void actionPerformed(ActionEvent ev) {
    // A selection outside the bounds beeps, shows an alert and keeps the dialog open. For example,
    // with minsel=2, picking one name asks for at least 2 images.
    indices=imgList.getSelectedIndexes();
    if (indices.length<minsel) {
      Toolkit.getDefaultToolkit().beep();
      alerte(Traitement.rb.getString("Sélectionner_au_moins")+" "+minsel+" "+
             Traitement.rb.getString("images"));
      return;
    } else if (indices.length>maxsel) {
      Toolkit.getDefaultToolkit().beep();
      alerte(Traitement.rb.getString("Sélectionner_au_plus")+" "+maxsel+" "+
             Traitement.rb.getString("images"));
      return;
    }
    setVisible(false);
    dispose();
  }
  
  
  public int[] getIndices() {
    return indices;
  }

}
